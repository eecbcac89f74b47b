/*
 * Draws a semi-transparent overlay photo and a rule-of-thirds grid, both centered in a
 * screen-sized area. setScreenMeasures stores the screen size, setMeasures stores the inner area
 * size and recomputes the grid, and setOverlayBitmap builds a matrix that fits the photo to that
 * inner area. All three read the shared width, height and screen fields, so screen measures must
 * be set first or the centering offsets are computed from a zero screen size. onDraw then draws
 * the overlay and the grid from these fields.
 */
package com.elvalia.clone;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.util.Log;
import android.view.View;

import java.io.IOException;

public class DrawView extends View {

	Paint overlayPaint = new Paint();
	Paint gridPaint = new Paint();
	Bitmap overlayBitmap;
	Bitmap gridBitmap;

	int width, height;
	int intervalX, intervalY;
	int startX, startY, finishX, finishY;
	int gridLeft, gridTop;
	int screenWidth, screenHeight;
	
	Matrix bitmapMatrix = new Matrix();
	Matrix gridMatrix = new Matrix();
	Context mContext;

	boolean showGrid = true;
	final String TAG = "DrawView";

	/**
	 * Paint alpha on the 0 to 255 scale, so about half opacity.
	 */
	private static int alpha = 129;

	public DrawView(Context context, int w, int h)	{
		super(context);

		width = w;
		height = h;

		overlayPaint.setAlpha(alpha);
		setWillNotDraw(false);
		mContext = context;
		setGrid();
		Log.e(TAG, ""+w +""+ h);
	}

	void setGrid() {
		intervalX = width / 3;
		intervalY = height / 3;

		gridPaint = new Paint();
		gridPaint.setStrokeWidth(mContext.getResources().getDimension(R.dimen.grid_stroke_width));
		gridPaint.setColor(Color.GRAY);
		gridPaint.setAntiAlias(true);
		
		// Centers the grid: with screenWidth 1080 and width 900, gridLeft is 90 and finishX is
		// 990.
		gridLeft = (screenWidth - width) / 2;
		gridTop = (screenHeight - height) / 2;
		finishX = gridLeft + width;
		finishY = gridTop + height;
		
		postInvalidate();
	}

	void setMeasures(int w, int h) {
		width = w;
		height = h;
		setGrid();
	}
	
	void setScreenMeasures(int w, int h){
		screenWidth = w;
		screenHeight = h;
	}

	public void setOverlayBitmap(String path, int rotation, boolean isFrontFacing, int resolution) {
		bitmapMatrix.reset();
		int exifRotation = 0;
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inSampleSize = Utility.getInsampleSizeSimpe(resolution);

		try {
			ExifInterface exifInterface = new ExifInterface(path);
			exifRotation = Utility.getExifRotation(exifInterface);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Decodes the file unchanged when its EXIF rotation matches the requested rotation; if
		// EXIF reading failed, exifRotation stays 0.
		if (exifRotation == rotation) {
			overlayBitmap = BitmapFactory.decodeFile(path, option);
		}
		else	{
			overlayBitmap = Utility.decodeBitmapWithRotation(path, option, 360 - rotation);
		}
		
		if (isFrontFacing && overlayBitmap != null) {
			// Mirrors horizontally, then shifts by the bitmap width so the mirrored image lands
			// back in 0..bitmapWidth before scaling.
			bitmapMatrix.preScale(-1.0f, 1.0f);
			bitmapMatrix.postTranslate(overlayBitmap.getWidth(), 0.0f);
		}

		if (overlayBitmap != null) {
			int bitmapWidth = overlayBitmap.getWidth();
			int bitmapHeight = overlayBitmap.getHeight();

			float scaleX = (float) width / bitmapWidth; // scale to fit overlay to camera view.
			float scaleY = (float) height / bitmapHeight;
			// Stretches to width by height without keeping the aspect ratio: a 600x800 bitmap in a
			// 900x1200 area scales by 1.5 on both axes, then gets the same centering offset as the
			// grid.
			bitmapMatrix.postScale(scaleX, scaleY);
			bitmapMatrix.postTranslate((screenWidth - width) / 2, (screenHeight - height) / 2);
		}

	}

	public void resetDrawView() {
		// Clears the field before recycling so onDraw, which also checks isRecycled, never draws
		// the recycled bitmap.
		Bitmap temp = overlayBitmap;
		overlayBitmap = null;
		if (temp != null) {
			temp.recycle();
		}

		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.TRANSPARENT);

		if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
			canvas.drawBitmap(overlayBitmap, bitmapMatrix, overlayPaint);
		}
		
		if (showGrid) {

			startX = (screenWidth - width) / 2;
			startY = (screenHeight - height) / 2;
			
			// Two iterations draw only the interior lines: with gridLeft 90 and intervalX 300, the
			// vertical lines fall at 390 and 690.
			for (int i = 0; i < 2; i++) {
				startX += intervalX;
				startY += intervalY;
				canvas.drawLine(startX, gridTop, startX, finishY, gridPaint);
				canvas.drawLine(gridLeft, startY, finishX, startY, gridPaint);
			}
		}
	}

}
