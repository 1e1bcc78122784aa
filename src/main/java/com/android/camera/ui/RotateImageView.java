package com.android.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

/**
 * ImageView whose image, not its background, turns against the device orientation so it stays
 * upright. The image is drawn centred; FIT_CENTER and CENTER_INSIDE shrink it to fit the padded
 * view.
 */
public class RotateImageView extends ImageView {
    // Rotation speed in degrees per second
    private static final int ANIMATION_SPEED = 270;

    private int mCurrentDegree = 0; // [0, 359]
    private int mStartDegree = 0;
    private int mTargetDegree = 0;
    private boolean mClockwise = false;
    private long mAnimationStartTime = 0;
    private long mAnimationEndTime = 0;

    public RotateImageView(Context context) {
        super(context);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The image is drawn turned by -orientation. With animation it turns the short way at 270
     * degrees per second: from 0 to 270 it turns 90 degrees clockwise in 333 ms.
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
            // make it in range [-179, 180]; clockwise is positive.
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
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        Rect bounds = drawable.getBounds();
        int w = bounds.width();
        int h = bounds.height();
        if (w == 0 || h == 0) {
            return;
        }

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

        int left = getPaddingLeft();
        int top = getPaddingTop();
        int width = getWidth() - left - getPaddingRight();
        int height = getHeight() - top - getPaddingBottom();

        int saveCount = canvas.save();
        canvas.translate(left + width / 2f, top + height / 2f);
        ScaleType scaleType = getScaleType();
        if ((scaleType == ScaleType.FIT_CENTER || scaleType == ScaleType.CENTER_INSIDE)
                && (width < w || height < h)) {
            float ratio = Math.min((float) width / w, (float) height / h);
            canvas.scale(ratio, ratio);
        }
        canvas.rotate(-mCurrentDegree);
        canvas.translate(-bounds.exactCenterX(), -bounds.exactCenterY());
        drawable.draw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
