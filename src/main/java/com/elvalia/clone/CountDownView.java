/*
 * Draws a line of text centered in the view and rotates it toward a target angle along the shorter
 * way around. setText stores the text, measures half its width for centering and schedules a
 * redraw. setDegree records start time, direction and end time. onDraw then advances the angle at
 * ANIMATION_SPEED and keeps invalidating until the end time passes. setDegreeInstant sets the end
 * time to the start time, so the next draw jumps straight to the target.
 */
package com.elvalia.clone;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AnimationUtils;

/**
 * Displays a countdown text which can be rotated.
 */
public class CountDownView extends View {

    @SuppressWarnings("unused")
    private static final String TAG = "RotateImageView";

    /**
     * Angle currently drawn; onDraw moves it toward mTargetDegree.
     */
    private int mCurrentDegree = 0 ; // [0, 359]
    private int mStartDegree = 0 ;
    private int mTargetDegree = 0 ;
    /**
     * True when the shortest turn increases the angle.
     */
    private boolean mClockwise = false ;
    private long mAnimationStartTime = 0 ;
    private long mAnimationEndTime = 0 ;

    // degrees per second
    private static final int ANIMATION_SPEED = 540;

	public CountDownView(Context context, int screenWidth, int screenHeight) { 
        super(context);
        
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        
    	textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setDither(true);
		textPaint.setColor(Color.WHITE);
		
		// Converts 34 dp to pixels; at density 2 that is 68 px.
		int textSizePx = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 34, getResources()
						.getDisplayMetrics());
		textPaint.setTextSize(textSizePx);
	}

    int screenWidth = 0, screenHeight = 0;
    /**
     * Used for centering until the first setText measures real text.
     */
    float halfSizeOfText = 90;
    String drawText = "";
    Paint textPaint;
    
    void setText(String text) {
    	
    	drawText = text;
    	
    	setHalfSizeOfText(text);
    	
    	//invalidate view
    	postInvalidate();
    }

    void setHalfSizeOfText(String text) {
    	// Subtracting half the measured width from the center x centers the text horizontally.
    	halfSizeOfText = textPaint.measureText(text) / 2f;
    }

    public void onDraw(Canvas canvas) {
        // When rotation animation is happening.
        if( mCurrentDegree != mTargetDegree ) {
            long time = AnimationUtils.currentAnimationTimeMillis();
            if( time < mAnimationEndTime ) {
                int deltaTime = (int)( time - mAnimationStartTime );
                // With start 0 after 100 ms, clockwise gives 54; counterclockwise gives -54, which
                // the next line wraps to 306.
                int degree = mStartDegree + ( mClockwise ? deltaTime : -deltaTime ) *
                ANIMATION_SPEED / 1000 ;
                degree = degree >= 0 ? degree % 360 : degree % 360 + 360 ;
                mCurrentDegree = degree;
                // Requests another frame so the animation keeps going until the end time.
                invalidate() ;
            } else {
                mCurrentDegree = mTargetDegree ;
            }
        }

        int left = getPaddingLeft() ;
        int top = getPaddingTop() ;
        int right = getPaddingRight() ;
        int bottom = getPaddingBottom() ;

        int width = getWidth() - left - right ;
        int height = getHeight() - top - bottom ;

        int saveCount = canvas.getSaveCount() ;

        // Rotate the canvas if needed.
        canvas.translate(left + width / 2, top + height / 2);
        // Negated because Canvas.rotate turns clockwise for positive angles.
        canvas.rotate(-mCurrentDegree);
        canvas.translate(-getWidth() / 2, -getHeight() / 2);

        // Draw the text centered.
		canvas.drawText(drawText, getWidth()/2 - halfSizeOfText, getHeight()/2, textPaint);
        
        canvas.restoreToCount(saveCount);
    }

    

    public void setDegree(int degree) {
        // Brings negative input into range: -90 becomes 270.
        degree = degree >= 0 ? degree % 360 : degree % 360 + 360 ;
        if( degree != mTargetDegree ) {
            mTargetDegree = degree;
            mStartDegree = mCurrentDegree ;
            mAnimationStartTime = AnimationUtils.currentAnimationTimeMillis();
            // From 350 to 10: diff -340 becomes 20, so the turn is clockwise and lasts 20*1000/540
            // = 37 ms.
            int diff = mTargetDegree - mCurrentDegree ;
            diff = diff >= 0 ? diff : 360 + diff ; // make it in range [0, 359]
            // Make it in range [-179, 180]. That's the shorted distance between the
            // two angles
            diff = diff > 180 ? diff - 360 : diff ;
            mClockwise = diff >= 0 ;
            mAnimationEndTime = mAnimationStartTime +
                    Math.abs(diff) * 1000 / ANIMATION_SPEED ;
            invalidate();
        }
    }
    
    public void setDegreeInstant(int degree) {
        degree = degree >= 0 ? degree % 360 : degree % 360 + 360 ;
        if( degree != mTargetDegree ) {
            mTargetDegree = degree;
            mStartDegree = mCurrentDegree ;
            mAnimationStartTime = AnimationUtils.currentAnimationTimeMillis();
            int diff = mTargetDegree - mCurrentDegree ;
            diff = diff >= 0 ? diff : 360 + diff ; // make it in range [0, 359]
            // Make it in range [-179, 180]. That's the shorted distance between the
            // two angles
            diff = diff > 180 ? diff - 360 : diff ;
            mClockwise = diff >= 0 ;
            // With the end time equal to the start time, the next onDraw snaps straight to the
            // target without animating.
            mAnimationEndTime = mAnimationStartTime;
            invalidate();
        }
    }

}
