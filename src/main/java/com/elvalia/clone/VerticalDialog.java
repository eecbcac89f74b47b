/*
 * Shows a full-window, transparent dialog holding a message and yes and no buttons, with the inner
 * layout turned to match the device orientation given to the constructor. A click on either button
 * calls the listener's matching method and then dismisses the dialog. setListner must be called
 * before the dialog is shown, because onClick calls the listener without checking it.
 */
package com.elvalia.clone;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

/**
 * Asks a yes/no question, turned to the device orientation it is given.
 */
public class VerticalDialog extends Dialog implements View.OnClickListener {

	Context activity;
	String message;
	int orientation;
	VerticalDialogListener listener;

	public VerticalDialog(Context context, String message, int orientation) {
		super(context);
		activity = context;
		this.message = message;
		this.orientation = orientation;
	}

	public void setListner(VerticalDialogListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This has to come before setContentView; Android refuses window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vertical_dialog);
		((TextView) findViewById(R.id.vertical_dialog_message)).setText(message);
		findViewById(R.id.vertical_dialog_yes).setOnClickListener(this);
		findViewById(R.id.vertical_dialog_no).setOnClickListener(this);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The box turns against the device as the rotating buttons do, by the device orientation
		// plus the display rotation.
		int degree = orientation + CameraPreviewActivity.getDisplayRotation(activity);
		// For example, orientation 90 on an unrotated display gives setRotation(-90), a quarter
		// turn counter-clockwise.
		findViewById(R.id.vertical_dialog_layout).setRotation(-degree);
	}

	@Override
	public void onClick(View v) {
		// Only the yes and no buttons have this listener, so any click that isn't yes counts as
		// no.
		if (v.getId() == R.id.vertical_dialog_yes) {
			listener.onYesButton();
		} else {
			listener.onNoButton();
		}
		dismiss();
	}
}
