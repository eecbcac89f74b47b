package com.elvalia.clone;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

/**
 * An image view which can be rotated, turning like CountDownView turns its text.
 */
public class RotateImageView extends ImageView {

    private int mCurrentDegree = 0 ; // [0, 359]
    private int mStartDegree = 0 ;
    private int mTargetDegree = 0 ;
    private boolean mClockwise = false ;
    private long mAnimationStartTime = 0 ;
    private long mAnimationEndTime = 0 ;

    // degrees per second
    private static final int ANIMATION_SPEED = 540;

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotateImageView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // When rotation animation is happening.
        if( mCurrentDegree != mTargetDegree ) {
            long time = AnimationUtils.currentAnimationTimeMillis();
            if( time < mAnimationEndTime ) {
                int deltaTime = (int)( time - mAnimationStartTime );
                int degree = mStartDegree + ( mClockwise ? deltaTime : -deltaTime ) *
                ANIMATION_SPEED / 1000 ;
                degree = degree >= 0 ? degree % 360 : degree % 360 + 360 ;
                mCurrentDegree = degree;
                invalidate() ;
            } else {
                mCurrentDegree = mTargetDegree ;
            }
        }

        int saveCount = canvas.getSaveCount() ;
        // Rotate the canvas around the view's centre.
        canvas.rotate(-mCurrentDegree, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    public void setDegree(int degree) {
        setDegree(degree, true);
    }

    public void setDegreeInstant(int degree) {
        setDegree(degree, false);
    }

    private void setDegree(int degree, boolean animation) {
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
            // Without animation the end time equals the start, so the next onDraw jumps there.
            mAnimationEndTime = animation ? mAnimationStartTime + Math.abs(diff) * 1000 / ANIMATION_SPEED : mAnimationStartTime;
            invalidate();
        }
    }
}
