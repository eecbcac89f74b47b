/*
 * Draws text along the view's height: it measures with width and height swapped and paints its
 * text layout onto a rotated canvas. The direction is fixed once, from the vertical gravity, when
 * the view is constructed.
 */
package com.elvalia.clone;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A TextView drawn turned by 90 degrees: top to bottom, or bottom to top when its gravity is
 * BOTTOM.
 */
public class VerticalTextView extends TextView {

	final boolean topDown;

	public VerticalTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		topDown = !isBottom(getGravity());
	}

	public VerticalTextView(Context context, int gravity) {
		super(context);
		setGravity(gravity);
		topDown = !isBottom(gravity);
	}

	private static boolean isBottom(int gravity) {
		return (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measuring with the specs swapped lays the text out as if it were horizontal, and
		// swapping the measured size back gives the narrow, tall box the turned text fills.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		TextPaint textPaint = getPaint();
		textPaint.setColor(getCurrentTextColor());
		textPaint.drawableState = getDrawableState();

		canvas.save();
		if (topDown) {
			canvas.translate(getWidth(), 0);
			canvas.rotate(90);
		} else {
			canvas.translate(0, getHeight());
			canvas.rotate(-90);
		}
		// The paddings are applied after the turn, so they sit on the text's own left and top.
		canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
		getLayout().draw(canvas);
		canvas.restore();
	}
}
