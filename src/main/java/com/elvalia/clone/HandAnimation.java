/*
 * Loops a tracing tutorial on a surface. Each onDraw call paints a figure on black, extends a
 * smoothed path to the next point of Utility.animationPointArray with a stroke textured by the
 * green figure, and places a hand bitmap at that point. pointIndex, mX, mY and mPath persist
 * between calls, so the path grows by one point per call; past the last point they are reset to
 * the first point. A TutorialThread is created and started with the holder when the surface is
 * created, and stopped and joined when it is destroyed.
 */
package com.elvalia.clone;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class HandAnimation extends SurfaceView implements SurfaceHolder.Callback {
	private TutorialThread myThread;

	float density = 1.0f;
	int pointIndex = 0;
	int handOffsetX = 40;
	int handOffsetY = 6;
	private SurfaceHolder holder;
	private Paint paint;
	Paint mPaint;
	Bitmap infoMan;
	Bitmap hand, infoManGreen;
	Matrix matrix;
	private float mX, mY;
	Path mPath;

	public HandAnimation(Context context, AttributeSet attrs) {
		super(context, attrs);
		holder = getHolder();
		holder.addCallback(this);
		paint = new Paint();
		paint.setDither(true);
		paint.setAntiAlias(true);
		infoMan = BitmapFactory.decodeResource(context.getResources(),R.drawable.iman);
		hand = BitmapFactory.decodeResource(context.getResources(),R.drawable.hand);
		infoManGreen = BitmapFactory.decodeResource(context.getResources(),R.drawable.iman_green);
		matrix = new Matrix();
		// Scales everything drawn by 0.9 on both axes; onDraw applies this matrix to each canvas.
		matrix.postScale(0.9f, 0.9f);
		
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(Color.RED);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(18);
		BitmapShader bitmapShader = new BitmapShader(infoManGreen,
				Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		mPaint.setShader(bitmapShader);

		mPath = new Path();
		density = getResources().getDisplayMetrics().density;
		density = density/2;
		// Point coordinates are scaled by 0.375 times the display density, so density 2.0 gives
		// 0.75.
		density = density * 0.75f;
		mPath.moveTo(density*Utility.animationPointArray[0].x,density* Utility.animationPointArray[0].y);
		// mX and mY keep unscaled coordinates; density is applied only when drawing.
		mX = Utility.animationPointArray[0].x;
		mY = Utility.animationPointArray[0].y;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		myThread = new TutorialThread(holder, this);
		myThread.setRunning(true);
		myThread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The drawing thread ends with its surface; surfaceCreated starts a new one.
		myThread.setRunning(false);
		try {
			myThread.join();
		} catch (InterruptedException e) {
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are never consumed.
		return false;
	}

	@Override
	public void onDraw(Canvas canvas) {

		if (canvas != null) {

			canvas.setMatrix(matrix);
			super.onDraw(canvas);
			canvas.drawColor(Color.BLACK);
			canvas.drawBitmap(infoMan, 0, 0, paint);

			if (pointIndex < Utility.animationPointArray.length) {
				
				// Uses the previous point as the control point and the midpoint to the current
				// point as the end, which smooths the polyline: previous (100,200) and current
				// (140,220) end the curve at (120,210) before density scaling.
				mPath.quadTo(density*mX, density*mY,
						density*(Utility.animationPointArray[pointIndex].x + mX) / 2,
						density*(Utility.animationPointArray[pointIndex].y + mY) / 2);
				mX = Utility.animationPointArray[pointIndex].x;
				mY = Utility.animationPointArray[pointIndex].y;
				
				canvas.drawPath(mPath, mPaint);
				// The hand is offset left by handOffsetX and up by handOffsetY, in unscaled units,
				// from the current point.
				canvas.drawBitmap(hand, density*(Utility.animationPointArray[pointIndex].x - handOffsetX),
						density*(Utility.animationPointArray[pointIndex].y - handOffsetY), paint);
				pointIndex++;
			}

			else {
				// After the last point the path restarts at the first point and only the hand is
				// drawn this frame; the next frame's quadTo runs from point 0 to itself.
				mPath.reset();
				pointIndex = 0;
				mX = Utility.animationPointArray[pointIndex].x;
				mY = Utility.animationPointArray[pointIndex].y;
				mPath.moveTo(density*mX, density*mY);
				canvas.drawBitmap(hand, density*(Utility.animationPointArray[pointIndex].x - handOffsetX),
						density*(Utility.animationPointArray[pointIndex].y - handOffsetY), paint);
			}

		}
	}

}
