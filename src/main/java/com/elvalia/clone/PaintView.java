package com.elvalia.clone;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The paint surface: shows the first shot fitted to the view and records the touch strokes of the
 * later shot being painted. Painted areas show that shot's aligned copy once alignment is done,
 * a translucent colour before.
 */
public class PaintView extends View {

	Bitmap bitmap;
	Bitmap[] aligned;
	PaintData paintData;
	int shot = 0; // the later shot being painted, 0 for the second shot
	float brushSize = 20; // as BrushSizeDialog gives it: view pixels over the density

	// picture to view: view = picture * scale + (left, top)
	float scale = 1, left, top;
	final Matrix matrix = new Matrix();
	PaintData.Stroke stroke;

	Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PaintView(Context context, AttributeSet attrs) {
		super(context, attrs);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
	}

	void setPicture(Bitmap bitmap, PaintData paintData) {
		this.bitmap = bitmap;
		this.paintData = paintData;
		aligned = new Bitmap[paintData.strokes.size()];
		fit();
	}

	void setAligned(int laterShot, Bitmap alignedBitmap) {
		aligned[laterShot] = alignedBitmap;
		invalidate();
	}

	private void fit() {
		if (bitmap == null || getWidth() == 0)
			return;
		scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
		left = (getWidth() - bitmap.getWidth() * scale) / 2;
		top = (getHeight() - bitmap.getHeight() * scale) / 2;
		matrix.setScale(scale, scale);
		matrix.postTranslate(left, top);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap == null)
			return;
		canvas.drawBitmap(bitmap, matrix, null);
		canvas.save();
		canvas.concat(matrix);
		for (int i = 0; i < aligned.length; i++) {
			if (aligned[i] != null) {
				strokePaint.setColor(0xFF000000);
				strokePaint.setShader(new BitmapShader(aligned[i], Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
			} else {
				strokePaint.setColor(i == shot ? 0x80FF4040 : 0x804040FF);
				strokePaint.setShader(null);
			}
			for (PaintData.Stroke s : paintData.strokes.get(i)) {
				Path path = new Path();
				float[] p = s.points.get(0);
				path.moveTo(p[0], p[1]);
				for (float[] q : s.points) {
					path.lineTo(q[0], q[1]);
				}
				strokePaint.setStrokeWidth(s.width);
				canvas.drawPath(path, strokePaint);
			}
		}
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null)
			return false;
		float x = (event.getX() - left) / scale;
		float y = (event.getY() - top) / scale;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			stroke = new PaintData.Stroke(brushSize * getResources().getDisplayMetrics().density / scale);
			paintData.strokes.get(shot).add(stroke);
		}
		if (stroke != null) {
			stroke.points.add(new float[] { x, y });
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			stroke = null;
		}
		invalidate();
		return true;
	}
}
