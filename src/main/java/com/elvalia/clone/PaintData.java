package com.elvalia.clone;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The strokes painted on the paint screen, kept to bring them back on edit: for each later shot,
 * the strokes that mark where it shows through. Points are in the first shot's decoded pixels.
 */
public class PaintData implements Serializable {
	private static final long serialVersionUID = 1L;

	static final int PAINTED = 0xFFFFFFFF;
	static final int UNPAINTED = 0xFF000000;

	public static class Stroke implements Serializable {
		private static final long serialVersionUID = 1L;

		final float width;
		final ArrayList<float[]> points = new ArrayList<float[]>();

		Stroke(float width) {
			this.width = width;
		}
	}

	/** Entry i holds the strokes of shot i + 1. */
	final ArrayList<ArrayList<Stroke>> strokes = new ArrayList<ArrayList<Stroke>>();

	PaintData(int laterShots) {
		for (int i = 0; i < laterShots; i++) {
			strokes.add(new ArrayList<Stroke>());
		}
	}

	/**
	 * The mask of one later shot, w x h pixels: PAINTED under its strokes, UNPAINTED elsewhere.
	 * Each stroke is stamped as discs of its width along its segments.
	 */
	int[] getMask(int laterShot, int w, int h) {
		int[] mask = new int[w * h];
		Arrays.fill(mask, UNPAINTED);
		for (Stroke stroke : strokes.get(laterShot)) {
			float r = stroke.width / 2;
			float[] last = stroke.points.get(0);
			for (float[] p : stroke.points) {
				float dx = p[0] - last[0], dy = p[1] - last[1];
				int steps = (int) (Math.sqrt(dx * dx + dy * dy) / Math.max(1, r / 2)) + 1;
				for (int k = 0; k <= steps; k++) {
					stamp(mask, w, h, last[0] + dx * k / steps, last[1] + dy * k / steps, r);
				}
				last = p;
			}
		}
		return mask;
	}

	private static void stamp(int[] mask, int w, int h, float cx, float cy, float r) {
		for (int y = Math.max(0, (int) (cy - r)); y <= Math.min(h - 1, (int) (cy + r)); y++) {
			float d2 = r * r - (y - cy) * (y - cy);
			if (d2 < 0)
				continue;
			float d = (float) Math.sqrt(d2);
			for (int x = Math.max(0, Math.round(cx - d)); x <= Math.min(w - 1, Math.round(cx + d)); x++) {
				mask[y * w + x] = PAINTED;
			}
		}
	}
}
