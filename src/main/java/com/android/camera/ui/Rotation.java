package com.android.camera.ui;

import android.view.View;
import android.view.animation.AnimationUtils;

/**
 * The turn of a rotatable view (RotateImageView, RotateTextView): the angle it is drawn at, and
 * the animation toward a new one, the short way at 270 degrees per second: from 0 to 270 it
 * turns 90 degrees clockwise in 333 ms.
 */
class Rotation {
    // Rotation speed in degrees per second
    private static final int ANIMATION_SPEED = 270;

    private int mCurrentDegree = 0; // [0, 359]
    private int mStartDegree = 0;
    private int mTargetDegree = 0;
    private boolean mClockwise = false;
    private long mAnimationStartTime = 0;
    private long mAnimationEndTime = 0;

    /**
     * Aims at -orientation; returns false when that is the angle already aimed at.
     */
    boolean setOrientation(int orientation, boolean animation) {
        int degree = orientation >= 0 ? orientation % 360 : orientation % 360 + 360;
        if (degree == mTargetDegree) {
            return false;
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
        return true;
    }

    /**
     * The angle to draw the view at now; while turning, the view is asked to draw again.
     */
    int currentDegree(View view) {
        if (mCurrentDegree != mTargetDegree) {
            long now = AnimationUtils.currentAnimationTimeMillis();
            if (now < mAnimationEndTime) {
                int time = (int) (now - mAnimationStartTime);
                int degree = mStartDegree + ANIMATION_SPEED * (mClockwise ? time : -time) / 1000;
                mCurrentDegree = degree >= 0 ? degree % 360 : degree % 360 + 360;
                view.invalidate();
            } else {
                mCurrentDegree = mTargetDegree;
            }
        }
        return mCurrentDegree;
    }
}
