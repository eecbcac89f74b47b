package com.elvalia.clone;

import java.io.Serializable;

/**
 * The strokes painted on the paint screen, kept to bring them back on edit.
 */
public class PaintData implements Serializable {
	private static final long serialVersionUID = 1L;
}
