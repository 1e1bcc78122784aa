package com.android.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

/**
 * TextView whose text, not its background, turns about the view's centre against the device
 * orientation, like RotateImageView.
 */
public class RotateTextView extends TextView {
    // Rotation speed in degrees per second
    private static final int ANIMATION_SPEED = 270;

    private int mCurrentDegree = 0; // [0, 359]
    private int mStartDegree = 0;
    private int mTargetDegree = 0;
    private boolean mClockwise = false;
    private long mAnimationStartTime = 0;
    private long mAnimationEndTime = 0;

    public RotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The text is drawn turned by -orientation, animated the short way at 270 degrees per second
     * when asked.
     */
    public void setOrientation(int orientation, boolean animation) {
        int degree = orientation >= 0 ? orientation % 360 : orientation % 360 + 360;
        if (degree == mTargetDegree) {
            return;
        }
        mTargetDegree = degree;
        if (animation) {
            mStartDegree = mCurrentDegree;
            mAnimationStartTime = AnimationUtils.currentAnimationTimeMillis();
            int diff = mTargetDegree - mCurrentDegree;
            if (diff < 0) {
                diff += 360;
            }
            if (diff > 180) {
                diff -= 360;
            }
            mClockwise = diff >= 0;
            mAnimationEndTime = mAnimationStartTime + Math.abs(diff) * 1000 / ANIMATION_SPEED;
        } else {
            mCurrentDegree = mTargetDegree;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mCurrentDegree != mTargetDegree) {
            long now = AnimationUtils.currentAnimationTimeMillis();
            if (now < mAnimationEndTime) {
                int time = (int) (now - mAnimationStartTime);
                int degree = mStartDegree + ANIMATION_SPEED * (mClockwise ? time : -time) / 1000;
                mCurrentDegree = degree >= 0 ? degree % 360 : degree % 360 + 360;
                invalidate();
            } else {
                mCurrentDegree = mTargetDegree;
            }
        }
        int saveCount = canvas.save();
        canvas.rotate(-mCurrentDegree, getScrollX() + getWidth() / 2f, getScrollY() + getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
