/*
 * Callback that InfoDialog invokes when its dismiss button is clicked.
 */
package com.elvalia.clone;

public interface InfoDialogListener {
	public void onInfoDialogDismiss();
}
