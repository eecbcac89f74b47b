/*
 * Stacks a label and seek bar for the first delay, a label and seek bar for the interval, then an
 * OK button, on a dark, partly see-through panel at least a third of the screen tall. Each label
 * is rewritten from its bar's progress as the bar moves. OK reads both bars when clicked, so the
 * listener gets whole seconds between 0 and MAX_SECONDS.
 */
package com.elvalia.clone;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Lets the user set the delay before the first timer shot and the interval between shots, in
 * seconds. OK hands both to the listener.
 */
public class TimerView extends LinearLayout {

	/**
	 * Top of both bars, in seconds; SeekBar clamps a larger start value passed to the constructor
	 * down to it.
	 */
	static final int MAX_SECONDS = 60;

	SeekBar firstSeekBar, intervalSeekBar;
	TextView firstText, intervalText;

	public TimerView(Context context, final CameraPreviewActivity.OnTimeIntervalChangedListener listener,
			int screenHeight, int first, int interval) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundColor(0xcc222222);
		setMinimumHeight(screenHeight / 3);

		// Each label is added before its bar, so the label sits directly above the bar it
		// describes.
		firstText = addLabel(context);
		firstSeekBar = addSeekBar(context, first, firstText, "首张延时");
		intervalText = addLabel(context);
		intervalSeekBar = addSeekBar(context, interval, intervalText, "拍摄间隔");

		Button ok = new Button(context);
		ok.setId(R.id.timer_ok);
		ok.setText("确定");
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onOk(firstSeekBar.getProgress(), intervalSeekBar.getProgress());
			}
		});
		addView(ok);
	}

	private TextView addLabel(Context context) {
		TextView label = new TextView(context);
		label.setTextColor(Color.WHITE);
		addView(label);
		return label;
	}

	private SeekBar addSeekBar(Context context, int value, final TextView label, final String name) {
		SeekBar seekBar = new SeekBar(context);
		seekBar.setMax(MAX_SECONDS);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				label.setText(name + ": " + progress + "秒");
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		seekBar.setProgress(value);
		// Set directly because setProgress fires no change callback when the value is unchanged: a
		// start value of 0 leaves a new bar at 0, and its label would stay empty.
		label.setText(name + ": " + value + "秒");
		addView(seekBar);
		return seekBar;
	}
}
