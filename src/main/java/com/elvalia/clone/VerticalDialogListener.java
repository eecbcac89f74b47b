/*
 * Two callbacks a caller implements to hear the yes and the no answer.
 */
package com.elvalia.clone;

public interface VerticalDialogListener {
	public void onYesButton();
	public void onNoButton();
}
