/*
 * Toggles a bottom bar between shown and hidden. start() scrolls the callback's parent view, which
 * must be a BottomBarWrap, by the given height over 200 ms while fading the cover view in or out
 * in step, then flips mHidden. The Callback must be set before start() is called.
 * dispatchTouchEvent consumes nothing. SlideAnimationThread steps the parent's translationY every
 * 10 ms through the Handler while mThreadRunning is true.
 */
package com.tencent.camera;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.android.camera.CameraActivity;
import com.tencent.zebraqzonesdk.R;

public class SlideHelper {
    private static final String TAG = "SlideHelper";
    
    /**
     * user scroll down
     */
    private static final int DOWN = 1;
    
    /**
     * user scroll up
     */
    private static final int UP = 0;
    
    private static int PAGING_TOUCH_SLOP = 20;
    
    private Callback mCallback;
    private View mCurrView;
    private View mCurrAnimView;
    
    private boolean mDragging;
    private int mDirection;
    private float mInitialTouchPosX;
    private float mInitialTouchPosY;
    
    private SlideAnimationThread mAdvanceTicker = new SlideAnimationThread();
    
    private int MAX_DISMISS_VELOCITY = 2000;
    
    private Handler mHandler = new Handler();
    private boolean mThreadRunning = false;
    
    private float mStartTranslation = 0;
    
    /**
     * Starts true, so the first start() call shows the bar.
     */
    private boolean mHidden = true;
    
    private CameraActivity mActivity;
    
    private VelocityTracker mVelocityTracker = VelocityTracker.obtain();

    public SlideHelper(CameraActivity context) {
        mActivity = context;
    }
    
    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public interface Callback {
        public View getParentView();
        public View getCoverView();
        public void onEndDrag();
    }
    
    /**
     * Always returns false, so this helper never consumes touch events.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        
        return false;   
    }
    
    /**
     * height is the scroll distance in pixels: showing scrolls from 0 to height, and hiding
     * scrolls from height back to 0.
     */
    public void start(int height) {
        mCallback.getCoverView().setVisibility(View.VISIBLE);
        if (mHidden) {
            // show
            ((BottomBarWrap) mCallback.getParentView()).startScroll(0, 0, 0, height, 200);

            AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
            alphaAnim.setAnimationListener(new Animation.AnimationListener() {
                
                public void onAnimationStart(Animation animation) {
                    
                }
                
                public void onAnimationRepeat(Animation animation) {
                    
                }
                
                // After fading in, the cover stays visible and its inner image is set to full
                // opacity (alpha 255).
                public void onAnimationEnd(Animation animation) {
                    mCallback.getCoverView().setVisibility(View.VISIBLE);
                    ImageView coverView = (ImageView) mCallback.getCoverView().findViewById(R.id.cover_view);
                    coverView.setAlpha(255);
                }
            });
            alphaAnim.setDuration(200);
            
            mCallback.getCoverView().startAnimation(alphaAnim);

        }else {
            // hide
            ((BottomBarWrap) mCallback.getParentView()).startScroll(0, height, 0, -height, 200);

            AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
            alphaAnim.setAnimationListener(new Animation.AnimationListener() {
                
                public void onAnimationStart(Animation animation) {
                    
                }
                
                public void onAnimationRepeat(Animation animation) {
                    
                }
                
                // The cover is removed from layout only after the fade-out ends, and only then is
                // the callback told that the drag ended.
                public void onAnimationEnd(Animation animation) {
                    mCallback.getCoverView().setVisibility(View.GONE);
                    mCallback.onEndDrag();
                }
            });
            alphaAnim.setDuration(200);
            
            mCallback.getCoverView().startAnimation(alphaAnim);
        }
        // Flipped right after the animations are scheduled, so isHidden reports the target state
        // while they are still running.
        mHidden = !mHidden;
    }
    
    class SlideAnimationThread implements Runnable {
        int mStart;
        int mEnd;
        int mStep;
        int mNSetp;
        int mDirection; // -1 or 1, 

        /**
         * Each tick adds mStep to mNSetp. Multiplying by mDirection lets one test cover both
         * directions: with end -300, step -30 and direction -1, the run stops once 300 is passed,
         * clamps to mEnd and clears mThreadRunning.
         */
        @Override
        public void run() {
            if (mThreadRunning) {
                mNSetp = mNSetp + mStep;
                if (mNSetp * mDirection > (mEnd * mDirection)) {
                    mNSetp = mEnd;
                    mThreadRunning = false;
                    mCallback.getParentView().setTranslationY(mNSetp);
                } else {
                    mCallback.getParentView().setTranslationY(mNSetp);
                    scheduleAdvance (10);
                }
            }
        }
    }
    
    
    /**
     * Posts to the Handler created with this helper, so each tick runs on the looper thread that
     * built it.
     */
    private void scheduleAdvance(int delayTime) {
        mHandler.postDelayed(mAdvanceTicker, delayTime);
    }
    
    public boolean isHidden() {
        return mHidden;
    }
}
