/*
 * Draws a vertical zoom bar with a knob on a camera overlay, and turns drags on the bar and pinch
 * gestures into integer zoom levels reported to an OnZoomChangedListener. layout sizes the bar and
 * its touch area, setZoom places the knob from a level the caller applies, and onDraw paints both
 * with an alpha taken from whichever fade is running. Drags and scale gestures call showZoom,
 * which fades the bar in and schedules a handler message that fades it out through hiddenZoom two
 * seconds later. setZoomMax must be called first; while the maximum is zero the bar never fades
 * in.
 */
package com.android.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.animation.LinearInterpolator;

import com.tencent.gallery.anim.Animation;
import com.tencent.gallery.common.Utils;

public class ZoomRenderer extends OverlayRenderer
        implements ScaleGestureDetector.OnScaleGestureListener {
    /**
     * Knob position as a fraction of the bar, 0 at the bottom; only setZoom writes it, and onDraw
     * and onScale read it.
     */
    double mCurrentPos = 0;
    private Paint mPaint;

    /**
     * In window coordinates after layout, while mZoomBarRect stays in overlay coordinates.
     */
    Rect mZoomBarTouchRect;
    Rect mZoomBarRect;

    private OnZoomChangedListener mListener;
    private int mMinZoom;
    private int mMaxZoom;
    private static final String TAG = "CAM_Zoom";
    AlphaAnimation mShowAnimation;
    AlphaAnimation mHiddenAnimation;
    public static final int ANI_DURATION = 400;
    /**
     * Set by an ACTION_DOWN inside the touch area and cleared by ACTION_UP or ACTION_CANCEL; while
     * set, every event is claimed, even outside the bar.
     */
    boolean mPressed;
    public static final int MSG_CANCELSCALE = 1;
    public static final int MSG_HIDDENZOOM = 2;
    /**
     * Delivers the delayed fade-out that showZoom schedules.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDDENZOOM:
                    hiddenZoom();
                    break;
            }
        }
    };

    public interface OnZoomChangedListener {
        public void onZoomValueChanged(int index);

        public void onZoomStart();

        public void onZoomEnd();
    }

    public ZoomRenderer(Context context) {
        context.getResources();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mZoomBarRect = new Rect();
        mZoomBarTouchRect = new Rect();
        setVisible(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {

        int x = (int) e.getX();
        int y = (int) e.getY();
        boolean ret = false;
        if (mVisible && e.getAction() == MotionEvent.ACTION_DOWN
                && mZoomBarTouchRect.contains(x, y)) {
            ret = true;
            mPressed = true;
            if (mListener != null) {
                // Maps the touch's height above the area's bottom onto the zoom range, multiplying
                // before the integer division; e.g. top 100, height 400, range 0..10, y 200 gives
                // 10 * 300 / 400 = 7. The clamps keep touches above or below the area in range.
                int zoomLevel = mMinZoom
                        + (mMaxZoom - mMinZoom)
                        * (mZoomBarTouchRect.height() - y + mZoomBarTouchRect.top)
                        / mZoomBarTouchRect.height();
                if (zoomLevel > mMaxZoom) {
                    zoomLevel = mMaxZoom;
                }
                if (zoomLevel < mMinZoom) {
                    zoomLevel = mMinZoom;
                }
                mListener.onZoomValueChanged(zoomLevel);
            }
            mOverlay.invalidate();
        } else if (mPressed) {
            ret = true;
            showZoom();
            int level = mMinZoom + (mMaxZoom - mMinZoom)
                    * (mZoomBarTouchRect.height() - y + mZoomBarTouchRect.top)
                    / mZoomBarTouchRect.height();
            if (level > mMaxZoom) {
                level = mMaxZoom;
            }
            if (level < mMinZoom) {
                level = mMinZoom;
            }
            // Only MOVE and UP report a level; CANCEL releases the press without reporting.
            if (e.getAction() == MotionEvent.ACTION_MOVE) {
                if (mListener != null) {
                    mListener.onZoomValueChanged(level);
                }
            } else if (e.getAction() == MotionEvent.ACTION_UP) {
                mPressed = false;
                if (mListener != null) {
                    mListener.onZoomValueChanged(level);
                }
            } else if (e.getAction() == MotionEvent.ACTION_CANCEL) {
                mPressed = false;
            }
            mOverlay.invalidate();
        }
        return ret;
    }

    public void setZoomMax(int zoomMax) {
        mMaxZoom = zoomMax;
        // Levels therefore run from 0 to zoomMax.
        mMinZoom = 0;
    }

    public void setOnZoomChangeListener(OnZoomChangedListener listener) {
        mListener = listener;
    }

    /**
     * The bar stands along the right edge of the overlay: its touch area is the right eighth of
     * the overlay, the drawn bar a line in its middle with a twelfth of the height left free at
     * both ends. The bar is drawn in the overlay's coordinates, but the touches come in window
     * coordinates (PhotoModule hands on the window's events), so the touch area is moved to where
     * the overlay lies in the window.
     */
    @Override
    public void layout(int left, int top, int right, int bottom) {
        super.layout(left, top, right, bottom);
        int w = right - left;
        int h = bottom - top;
        // For an 800x480 overlay this gives a touch area of (700, 40, 800, 440) and a bar of (749,
        // 40, 751, 440).
        mZoomBarTouchRect.set(w - w / 8, h / 12, w, h - h / 12);
        mZoomBarRect.set(mZoomBarTouchRect.centerX() - 1, mZoomBarTouchRect.top,
                mZoomBarTouchRect.centerX() + 1, mZoomBarTouchRect.bottom);
        int[] at = new int[2];
        mOverlay.getLocationInWindow(at);
        // The offset comes after the bar is derived, so the drawn bar keeps overlay coordinates.
        mZoomBarTouchRect.offset(at[0], at[1]);
    }

    public int getZoomRenderWidth() {
        return mZoomBarTouchRect.width();
    }

    public void setZoom(int index) {
        // The tiny addend avoids dividing by zero when the range is empty; e.g. index 5 of 10
        // gives about 0.5, and index 10 gives just under 1.
        mCurrentPos = (float) index / (mMaxZoom - mMinZoom + 0.000001);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Full opacity when neither fade is running.
        int opaque = 255;
        int alpha = opaque;
        if (mShowAnimation != null && mShowAnimation.isActive()) {
            alpha = (int) (opaque * mShowAnimation.getAlpha());
        } else if (mHiddenAnimation != null && mHiddenAnimation.isActive()) {
            alpha = (int) (opaque * mHiddenAnimation.getAlpha());
        }
        // The bar, and a knob at the current zoom (the bottom is no zoom).
        mPaint.setColor(Color.WHITE);
        mPaint.setAlpha(alpha);
        canvas.drawRect(mZoomBarRect, mPaint);
        // E.g. bar bottom 440, height 400 and position 0.5 put the knob at y 240; its radius is a
        // quarter of the touch area's width.
        float y = mZoomBarRect.bottom - (float) mCurrentPos * mZoomBarRect.height();
        canvas.drawCircle(mZoomBarRect.centerX(), y, mZoomBarTouchRect.width() / 4f, mPaint);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Turns the knob fraction into pixels on the touch area, adds twice the change in finger
        // span, clamps and maps back; e.g. height 400, position 0.5 and a 30 px spread give 200 +
        // 60 = 260, level 10 * 260 / 400 = 6. The height check skips this before layout has run.
        if (mListener != null && mZoomBarTouchRect.height() > 0) {
            int pos = (int) ((mCurrentPos * mZoomBarTouchRect.height()) + (detector
                    .getCurrentSpan() - detector.getPreviousSpan()) * 2.0f);
            if (pos < 0) {
                pos = 0;
            }
            if (pos > mZoomBarTouchRect.height()) {
                pos = mZoomBarTouchRect.height();
            }
            mListener.onZoomValueChanged(mMinZoom + (mMaxZoom - mMinZoom)
                    * pos / mZoomBarTouchRect.height());

        }
        showZoom();
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Shows the bar and reports the start before the detector's first onScale.
        showZoom();
        if (mListener != null) {
            mListener.onZoomStart();
        }
        update();
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        if (mListener != null) {
            mListener.onZoomEnd();
        }
    }

    /**
     * Returns the running fade, the fade-in winning if both are active, or null when neither is.
     */
    @Override
    public Animation getAnimation() {
        if (mShowAnimation != null && mShowAnimation.isActive()) {
            return mShowAnimation;
        } else if (mHiddenAnimation != null && mHiddenAnimation.isActive()) {
            return mHiddenAnimation;
        } else {
            return null;
        }
    }

    public void showZoom() {
        // With no zoom range the bar never appears and no fade-out is scheduled.
        if (mMaxZoom == 0) {
            return;
        }
        if (mShowAnimation == null) {
            mShowAnimation = new AlphaAnimation(0f, 1f);
            mShowAnimation.setDuration(ANI_DURATION);
            mShowAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Visibility turns on only when the fade-in starts, so mVisible stays false
                    // until start() has run.
                    setVisible(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }
            });
        }
        // Fades in only from hidden or fading out, so repeated calls during a gesture do not
        // restart the fade.
        boolean fadingOut = mHiddenAnimation != null && mHiddenAnimation.isActive();
        if (fadingOut) {
            mHiddenAnimation.forceStop();
        }
        if (!mVisible || fadingOut) {
            mShowAnimation.forceStop();
            mShowAnimation.start();
            update();
        }
        // Each call pushes the fade-out back to 2000 ms after the latest call.
        mHandler.removeMessages(MSG_HIDDENZOOM);
        mHandler.sendEmptyMessageDelayed(MSG_HIDDENZOOM, 2000);
    }

    /**
     * Fades out only while visible; the end listener clears visibility, which lets the next
     * showZoom fade in again.
     */
    public void hiddenZoom() {
        if (mHiddenAnimation == null) {
            mHiddenAnimation = new AlphaAnimation(1f, 0f);
            mHiddenAnimation.setDuration(ANI_DURATION);
            mHiddenAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setVisible(false);
                }
            });
        }
        if (mVisible) {
            mHiddenAnimation.forceStop();
            mHiddenAnimation.start();
            update();
        }
    }

    /**
     * Linear fade between two alphas, clamped to 0..1; onDraw reads it through getAlpha.
     */
    private class AlphaAnimation extends Animation {
        private final float mStartAlpha;
        private final float mEndAlpha;
        private float mCurrentAlpha = 0;

        public AlphaAnimation(float startAlpha, float endAlpha) {
            mStartAlpha = startAlpha;
            mEndAlpha = endAlpha;
            mCurrentAlpha = startAlpha;
            setInterpolator(new LinearInterpolator());
        }

        public float getAlpha() {
            return mCurrentAlpha;
        }

        @Override
        protected void onCalculate(float progress) {
            // E.g. a 0-to-1 fade at progress 0.25 gives 0.25, which onDraw turns into alpha 63.
            mCurrentAlpha = Utils.clamp(mStartAlpha + (mEndAlpha - mStartAlpha)
                    * progress, 0f, 1f);
        }
    }
}
