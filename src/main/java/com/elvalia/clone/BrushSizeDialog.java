/*
 * Shows a seek bar whose value is drawn live as a filled circle. onCreate inflates the layout,
 * sets the bar's maximum to MAX_SIZE and adds a SizePickerView just before the layout's last
 * child. Each progress change copies the value into currentSize and the picker view, which redraws
 * a circle scaled by mScale. getSize and getSeekBarValue read views that exist only after onCreate
 * has run.
 */
package com.elvalia.clone;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class BrushSizeDialog extends Dialog{

	/**
	 * Every constructor overwrites this; it becomes the seek bar maximum and, times mScale, the
	 * side of the square preview.
	 */
	int MAX_SIZE = 40;
	final float MIN_SIZE = 12f;

	Context mContext;

	float currentSize = 20f;
	
	
	private SeekBar seekBar;
	private float mInitialSize = 20;
	
	public BrushSizeDialog(Context context, View.OnClickListener l, float prevSize, int maxSize) {
		super(context);	
		mContext = context;
		mInitialSize = prevSize;
		MAX_SIZE = maxSize;
	}
	
	/**
	 * Set only by the translucent-theme constructor; the other constructors keep 1, so the preview
	 * is drawn at raw pixel size.
	 */
	float mScale = 1;

	/**
	 * Constructor using the translucent dialog theme
	 */
	public BrushSizeDialog(Context context, float prevSize,int maxSize, float scale) {		
		super(context, R.style.Theme_Dialog_Translucent);	
		mContext = context;
		mInitialSize = prevSize;
		MAX_SIZE = maxSize;
		
		mScale = scale;
	}
	
	public BrushSizeDialog(Context context, float prevSize,int maxSize, float underExpo[], int w, int h) {		
		super(context);		
		mContext = context;
		mInitialSize = prevSize;
		MAX_SIZE = maxSize;
	}

	/**
	 * Returns the picker view's size, which is clamped to at least 2, while getSeekBarValue
	 * returns the raw progress, which can be 0.
	 */
	public float getSize(){
		return mySizePickerView.getSize();
	}
	
	public float getSeekBarValue() {
		return seekBar.getProgress();
	}

	@Override
	public void onDetachedFromWindow(){
		super.onDetachedFromWindow();
		// onCreate inflates through mContext, so it has to run before the window is detached.
		mContext = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);	
		LinearLayout mLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.brush_size_dialog_layout, null);
		setContentView(mLayout);

		SeekBar.OnSeekBarChangeListener mListener = new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				// Reads the seekBar field rather than the listener's parameter; the field is
				// assigned before the listener is registered, so it is set by the time this runs.
				currentSize = getSeekBarValue();

				//set size to the picker view
				mySizePickerView.updateSize(currentSize);
				
				//redraw the circle
				mySizePickerView.invalidate();

			}
		};

		//Setting up seekbar
		seekBar = (SeekBar)findViewById(R.id.brush_size_seekbar);
		// The maximum is set before the progress, so an initial size above the SeekBar default
		// maximum of 100 is not clipped.
		seekBar.setMax(MAX_SIZE);
		seekBar.setOnSeekBarChangeListener(mListener);

		// The view has to exist before setProgress, because a change from 0 fires
		// onProgressChanged, which calls updateSize on it; with an initial size of 0 no callback
		// fires and the view keeps its default of 20.
		mySizePickerView = new SizePickerView(getContext(), currentSize);

		// The cast truncates, so a previous size of 20.7 starts the bar at 20.
		seekBar.setProgress((int) mInitialSize);
		
		//Add SizePickerView to the layout
		int buttonsIndex = mLayout.getChildCount();
		// The picker goes in at index childCount-1, just above the last child; with an empty
		// layout it goes in at index 0.
		if (buttonsIndex > 0)
			buttonsIndex--;
		// With MAX_SIZE 40 and mScale 1.5 the square is 60x60 px, and a full-size circle just
		// fills it.
		ViewGroup.LayoutParams pickerLayoutParams = new ViewGroup.LayoutParams(
				(int)(MAX_SIZE * mScale), (int)(MAX_SIZE * mScale));
		mLayout.addView(mySizePickerView, buttonsIndex, pickerLayoutParams);

		setContentView(mLayout);
	}


	public class SizePickerView extends View {

		private BrushSizeDialog mCallback;

		public void setCallback(BrushSizeDialog c){
			mCallback = c;
		}

		SizePickerView(Context context, float currentSize)
		{
			super(context); // Constructor of the View, need Context.

			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(0xFFFFB90F);
		}

		private float mSize = 20;

		public void updateSize(float newSize){			
			mSize = newSize;
			// Keeps the radius at least 1 before scaling, so progress 0 still draws a dot.
			if (mSize < 2)
				mSize = 2;
		}		

		public float getSize(){
			return mSize;
		}

		private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		float radius = 10;

		public BrushSizeDialog getCallback(){
			return mCallback;
		}

		@Override protected void onDraw(Canvas canvas)
		{
			super.onDraw(canvas);        	

			// Calculating radius and drawing circle
			radius = mSize / 2f;
			// Uses the outer dialog's mScale; size 40 at scale 1.5 gives radius 30, centered in
			// the view.
			canvas.drawCircle(getWidth()/2, getHeight()/2, radius * mScale, mPaint);
		}
	}	     

	/**
	 * Interface which will be used to set the chosen size to the caller
	 */
	public interface OnBrushSizeChangeListener{
		public void onBrushSizeChange(float size);
	}

	public interface mClickListener{
		public void onClick();		
	}

	private SizePickerView mySizePickerView;
}
