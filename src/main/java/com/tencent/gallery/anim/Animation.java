package com.tencent.gallery.anim;

import android.view.animation.Interpolator;

/**
 * Time-based animation driven by its owner: start() arms it, the first calculate(now) takes now as
 * the start time, and each later calculate(now) hands the interpolated progress (0..1) to
 * onCalculate. At the end, or on forceStop() of a running animation, the listener's
 * onAnimationEnd is called.
 */
public abstract class Animation {
    private static final long ANIMATION_START = -1;
    private static final long NO_ANIMATION = -2;

    private long mStartTime = NO_ANIMATION;
    private int mDuration;
    private Interpolator mInterpolator;
    private AnimationListener mListener;

    public interface AnimationListener {
        void onAnimationStart(Animation animation);

        void onAnimationRepeat(Animation animation);

        void onAnimationEnd(Animation animation);
    }

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public void setAnimationListener(AnimationListener listener) {
        mListener = listener;
    }

    public void start() {
        mStartTime = ANIMATION_START;
        if (mListener != null) mListener.onAnimationStart(this);
    }

    /**
     * Stops a running animation at once; its listener is told it ended.
     */
    public void forceStop() {
        if (mStartTime == NO_ANIMATION) return;
        mStartTime = NO_ANIMATION;
        if (mListener != null) mListener.onAnimationEnd(this);
    }

    public boolean isActive() {
        return mStartTime != NO_ANIMATION;
    }

    /**
     * Advances the animation to the given time (e.g. AnimationUtils.currentAnimationTimeMillis()).
     * Returns true while more frames are needed.
     */
    public boolean calculate(long currentTimeMillis) {
        if (mStartTime == NO_ANIMATION) return false;
        if (mStartTime == ANIMATION_START) mStartTime = currentTimeMillis;
        int elapse = (int) (currentTimeMillis - mStartTime);
        float x = mDuration <= 0 ? 1f : Math.max(0f, Math.min(1f, (float) elapse / mDuration));
        onCalculate(mInterpolator != null ? mInterpolator.getInterpolation(x) : x);
        if (elapse >= mDuration) {
            mStartTime = NO_ANIMATION;
            if (mListener != null) mListener.onAnimationEnd(this);
            return false;
        }
        return true;
    }

    protected abstract void onCalculate(float progress);
}
