package com.android.camera;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

import com.android.camera.ui.RenderOverlay;
import com.android.camera.ui.ZoomRenderer;
import com.tencent.zebraqzonesdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Touches on the preview. The screen's views still get every event (the watermark pager lies over
 * the preview), until a long press or a pinch takes the touch over; a touch that starts on a
 * receiver view, or moves away, is left to the views alone. A still touch released before the
 * long press is a tap: it is reported once the screen has had time to confirm it as a plain tap,
 * and not at all when the screen has marked it as a flip (mIsFlip).
 * Coordinates are the window coordinates of the events.
 */
public class PreviewGestures {
    private static final int MSG_LONG_PRESS = 1;
    private static final int MSG_TAP = 2;

    /** Ignore the rest of the touch. */
    private static final int MODE_NONE = 0;
    /** Undecided: may still become a tap, a long press or a pinch. */
    private static final int MODE_ALL = 1;
    /** The views alone handle the rest of the touch. */
    private static final int MODE_VIEWS = 2;
    private static final int MODE_LONG_PRESS = 3;
    private static final int MODE_ZOOM = 4;

    public interface Listener {
        public void onSingleTapUp(View view, int x, int y);

        /**
         * The touch has stayed down on one place; the event is its down event.
         */
        public void onLongPressed(MotionEvent event);

        /**
         * The long-pressed touch has ended or was cancelled.
         */
        public void onLongPressedUp();
    }

    /**
     * Set by the screen (CameraActivity.setGesturesFlipStatus) when a touch flings between
     * watermarks or is a tap a watermark has taken; cleared when it confirms a plain tap.
     */
    boolean mIsFlip;

    private final CameraActivity mActivity;
    private Listener mListener;
    private final ZoomRenderer mZoom;
    private final ScaleGestureDetector mScale;
    private RenderOverlay mOverlay;
    private final List<View> mReceivers = new ArrayList<View>();
    private final int[] mLocation = new int[2];
    private final int mSlop;
    private int mMode = MODE_NONE;
    private boolean mEnabled = true;
    private MotionEvent mDown;

    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LONG_PRESS:
                    mMode = MODE_LONG_PRESS;
                    cancelActivityTouchHandling(mDown);
                    mListener.onLongPressed(mDown);
                    break;
                case MSG_TAP:
                    if (!mIsFlip) {
                        mListener.onSingleTapUp(mOverlay, msg.arg1, msg.arg2);
                    }
                    break;
            }
        }
    };

    /**
     * zoom may be null: there is no pinch zoom then.
     */
    public PreviewGestures(CameraActivity activity, Listener listener, ZoomRenderer zoom) {
        mActivity = activity;
        mListener = listener;
        mZoom = zoom;
        mScale = zoom == null ? null : new ScaleGestureDetector(activity.getThisActivity(), zoom);
        mSlop = activity.getResources().getDimensionPixelSize(R.dimen.zebra_pie_touch_slop);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void setRenderOverlay(RenderOverlay overlay) {
        mOverlay = overlay;
    }

    /**
     * Touches that start on this view go to the views only.
     */
    public void addTouchReceiver(View v) {
        if (v != null) {
            mReceivers.add(v);
        }
    }

    public void clearTouchReceivers() {
        mReceivers.clear();
    }

    /**
     * While disabled every event goes to the views only, and a pending tap or long press is
     * dropped.
     */
    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
        if (!enabled) {
            cancelPie();
            mHandler.removeMessages(MSG_TAP);
        }
    }

    /**
     * Stops a long press: a pending one does not come, a running one ends (onLongPressedUp).
     */
    public void cancelPie() {
        mHandler.removeMessages(MSG_LONG_PRESS);
        if (mMode == MODE_LONG_PRESS) {
            mMode = MODE_NONE;
            mListener.onLongPressedUp();
        }
    }

    public boolean dispatchTouch(MotionEvent m) {
        if (!mEnabled) {
            return mActivity.superDispatchTouchEvent(m);
        }
        int action = m.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A second touch soon after a tap makes it a double tap, which does not focus.
            mHandler.removeMessages(MSG_TAP);
            mHandler.removeMessages(MSG_LONG_PRESS);
            if (mDown != null) {
                mDown.recycle();
            }
            mDown = MotionEvent.obtain(m);
            if (isOnReceiver(m)) {
                mMode = MODE_VIEWS;
            } else {
                mMode = MODE_ALL;
                mHandler.sendEmptyMessageDelayed(MSG_LONG_PRESS,
                        ViewConfiguration.getLongPressTimeout());
                if (mScale != null) {
                    mScale.onTouchEvent(m);
                }
            }
            return mActivity.superDispatchTouchEvent(m);
        }
        switch (mMode) {
            case MODE_VIEWS:
                return mActivity.superDispatchTouchEvent(m);
            case MODE_LONG_PRESS:
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    mMode = MODE_NONE;
                    mListener.onLongPressedUp();
                }
                return true;
            case MODE_ZOOM:
                mScale.onTouchEvent(m);
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    mMode = MODE_NONE;
                }
                return true;
            case MODE_ALL:
                if (mScale != null) {
                    mScale.onTouchEvent(m);
                    // A second finger starts a pinch even before it has moved.
                    if (mScale.isInProgress() || action == MotionEvent.ACTION_POINTER_DOWN) {
                        mHandler.removeMessages(MSG_LONG_PRESS);
                        cancelActivityTouchHandling(m);
                        mMode = MODE_ZOOM;
                        return true;
                    }
                }
                if (action == MotionEvent.ACTION_UP) {
                    mHandler.removeMessages(MSG_LONG_PRESS);
                    mMode = MODE_NONE;
                    Message tap = mHandler.obtainMessage(MSG_TAP, (int) mDown.getX(),
                            (int) mDown.getY());
                    mHandler.sendMessageDelayed(tap, ViewConfiguration.getDoubleTapTimeout());
                } else if (action == MotionEvent.ACTION_POINTER_DOWN
                        || action == MotionEvent.ACTION_CANCEL
                        || (action == MotionEvent.ACTION_MOVE
                                && (Math.abs(m.getX() - mDown.getX()) > mSlop
                                        || Math.abs(m.getY() - mDown.getY()) > mSlop))) {
                    // A swipe, or a second finger without pinch zoom: no tap, no long press.
                    mHandler.removeMessages(MSG_LONG_PRESS);
                    mMode = MODE_VIEWS;
                }
                return mActivity.superDispatchTouchEvent(m);
            default:
                return true;
        }
    }

    private boolean isOnReceiver(MotionEvent m) {
        for (View receiver : mReceivers) {
            receiver.getLocationInWindow(mLocation);
            if (receiver.getVisibility() == View.VISIBLE
                    && m.getX() >= mLocation[0] && m.getX() < mLocation[0] + receiver.getWidth()
                    && m.getY() >= mLocation[1] && m.getY() < mLocation[1] + receiver.getHeight()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The views get a cancel, so that what they started with this touch (a swipe of the
     * watermark pager, a press) stops when the gestures take it over.
     */
    private void cancelActivityTouchHandling(MotionEvent m) {
        MotionEvent cancel = MotionEvent.obtain(m);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        mActivity.superDispatchTouchEvent(cancel);
        cancel.recycle();
    }
}
