package com.android.camera;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera.Area;
import android.hardware.Camera.Parameters;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.android.camera.ui.FocusRenderer;
import com.tencent.camera_sdk.PhoneProperty;
import com.tencent.zebra.util.log.ZebraLog;
import com.tencent.zebraqzonesdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The focus state machine. A tap (or the module's automatic centre focus) sets focus and metering
 * areas around the point and runs an autofocus; the result is shown by the FocusRenderer and, 3 s
 * later, the areas are dropped so the camera returns to its default (continuous) focus mode. A
 * shot asked for while focusing waits for the result (snap on finish). With continuous focus the
 * renderer follows the lens moves; without it the module asks for a centre focus through
 * startNoneCAFAutoFocus.
 *
 * State changes:
 * IDLE -> FOCUSING (tap), FOCUSING -> SUCCESS/FAIL (result), FOCUSING -> FOCUSING_SNAP_ON_FINISH
 * (doSnap), FOCUSING_SNAP_ON_FINISH -> capture, SUCCESS/FAIL -> IDLE (reset, capture).
 */
public class FocusOverlayManager {
    private static final String TAG = "FocusOverlayManager";

    private static final int RESET_TOUCH_FOCUS = 0;
    private static final int RESET_TOUCH_FOCUS_DELAY = 3000;

    private static final int STATE_IDLE = 0; // Focus is not active.
    private static final int STATE_FOCUSING = 1; // Focus is in progress.
    // Focus is in progress and the camera should take a picture after focus finishes.
    private static final int STATE_FOCUSING_SNAP_ON_FINISH = 2;
    private static final int STATE_SUCCESS = 3; // Focus finishes and succeeds.
    private static final int STATE_FAIL = 4; // Focus finishes and fails.

    public interface Listener {
        void autoFocus();

        void cancelAutoFocus();

        boolean capture();

        void setFocusParameters();

        /** Back to idle with the current parameters, without touching the device's focus. */
        void resetToIdle();

        /** A centre autofocus after mills ms, or at once for -1. */
        void startAutoFocus(int mills);

        boolean isSupportContinousFocus();

        /** The focus indicator goes back to the centre. */
        void centerFocusUI();
    }

    private int mState = STATE_IDLE;
    private boolean mInitialized;
    private boolean mFocusAreaSupported;
    private boolean mMeteringAreaSupported;
    private boolean mLockAeAwbNeeded;
    private boolean mAeAwbLock;
    /** Set after a picture is taken; the next preview start clears it. */
    private boolean mDisableFocus;
    /** The current focus area was tapped by the user (not the automatic centre focus). */
    private boolean mTouchFocus;
    /** False while the camera view is slid away from the centre of the screen. */
    private boolean mCameraCenter = true;
    private boolean mMirror;
    private int mDisplayOrientation;
    private int mPreviewWidth;
    private int mPreviewHeight;
    /** Size of the focus area around a tap, in preview pixels: the focus indicator's size. */
    private final int mAreaWidth;
    private final int mAreaHeight;
    /** Maps preview coordinates to the driver's (-1000..1000) ones. */
    private final Matrix mMatrix = new Matrix();
    private List<Area> mFocusArea; // focus area in driver format
    private List<Area> mMeteringArea; // metering area in driver format
    private String mFocusMode;
    private final String[] mDefaultFocusModes;
    private String mOverrideFocusMode;
    private Parameters mParameters;
    private final ComboPreferences mPreferences;
    private final Listener mListener;
    private final Handler mHandler;
    private FocusRenderer mFocusRenderer;
    private final int[] mLocation = new int[2];

    public FocusOverlayManager(ComboPreferences preferences, String[] defaultFocusModes,
            Parameters parameters, Listener listener, boolean mirror, Looper looper,
            Context context) {
        mPreferences = preferences;
        mDefaultFocusModes = defaultFocusModes;
        mListener = listener;
        mHandler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == RESET_TOUCH_FOCUS) {
                    cancelAutoFocus();
                }
            }
        };
        Resources res = context.getResources();
        mAreaWidth = res.getDimensionPixelSize(R.dimen.zebra_focus_view_end_width);
        mAreaHeight = res.getDimensionPixelSize(R.dimen.zebra_focus_view_end_height);
        setParameters(parameters);
        setMirror(mirror);
    }

    public void setFocusRenderer(FocusRenderer renderer) {
        mFocusRenderer = renderer;
        renderer.setFocusedView(isSupportAutoFocus());
    }

    public void setParameters(Parameters parameters) {
        if (parameters == null) {
            return;
        }
        mParameters = parameters;
        mFocusAreaSupported = Util.isFocusAreaSupported(parameters);
        mMeteringAreaSupported = Util.isMeteringAreaSupported(parameters);
        mLockAeAwbNeeded = Util.isAutoExposureLockSupported(parameters)
                || Util.isAutoWhiteBalanceLockSupported(parameters);
    }

    /**
     * The preview's size on screen and the camera's preview size. The camera's size does not
     * enter, the driver's area space being fixed. PhotoModule gives the size a preview as wide as
     * the screen would have; once the focus renderer's overlay is laid out over the preview, a tap
     * is mapped over the overlay instead (onSingleTapUp).
     */
    public void setPreviewSize(int previewWidth, int previewHeight, int cameraWidth,
            int cameraHeight) {
        if (mPreviewWidth != previewWidth || mPreviewHeight != previewHeight) {
            mPreviewWidth = previewWidth;
            mPreviewHeight = previewHeight;
            setMatrix();
        }
    }

    public void setMirror(boolean mirror) {
        mMirror = mirror;
        setMatrix();
    }

    public void setDisplayOrientation(int displayOrientation) {
        mDisplayOrientation = displayOrientation;
        setMatrix();
    }

    private void setMatrix() {
        if (mPreviewWidth != 0 && mPreviewHeight != 0) {
            Matrix matrix = new Matrix();
            // Need mirror for front camera.
            matrix.setScale(mMirror ? -1 : 1, 1);
            // This is the value for android.hardware.Camera.setDisplayOrientation.
            matrix.postRotate(mDisplayOrientation);
            // Driver coordinates run from (-1000, -1000) to (1000, 1000), preview ones from
            // (0, 0) to (width, height).
            matrix.postScale(mPreviewWidth / 2000f, mPreviewHeight / 2000f);
            matrix.postTranslate(mPreviewWidth / 2f, mPreviewHeight / 2f);
            matrix.invert(mMatrix);
            mInitialized = true;
        }
    }

    /**
     * Whether the device focuses on request: allowed for this model and "auto" is a mode of the
     * camera.
     */
    public boolean isSupportAutoFocus() {
        return PhoneProperty.instance().isSupportAutoFocus() && mParameters != null
                && Util.isSupported(Parameters.FOCUS_MODE_AUTO,
                        mParameters.getSupportedFocusModes());
    }

    /**
     * x, y: the tap in window coordinates, as PhotoModule has them, less the offsets. The focus
     * renderer's overlay lies exactly over the preview frame, so the preview is where the overlay
     * is in the window, and as large.
     */
    public void onSingleTapUp(int x, int y, int offsetX, int offsetY) {
        mTouchFocus = false;
        if (!mInitialized || mDisableFocus || !mCameraCenter
                || mState == STATE_FOCUSING_SNAP_ON_FINISH) {
            return;
        }
        // Let users be able to cancel previous touch focus.
        if (mFocusArea != null && (mState == STATE_FOCUSING || mState == STATE_SUCCESS
                || mState == STATE_FAIL)) {
            cancelAutoFocus();
        }
        // The tap in preview coordinates.
        int px = x - offsetX;
        int py = y - offsetY;
        if (mFocusRenderer != null && mFocusRenderer.getOverlay().getWidth() > 0) {
            View preview = mFocusRenderer.getOverlay();
            preview.getLocationInWindow(mLocation);
            px -= mLocation[0];
            py -= mLocation[1];
            setPreviewSize(preview.getWidth(), preview.getHeight(), 0, 0);
        }
        if (mFocusAreaSupported) {
            mFocusArea = tapArea(px, py, 1f);
        }
        if (mMeteringAreaSupported) {
            mMeteringArea = tapArea(px, py, 1.5f);
        }
        if (mFocusRenderer != null) {
            mFocusRenderer.setFocus(px, py);
        }
        // Set the focus area and metering area.
        mListener.setFocusParameters();
        if (mFocusAreaSupported) {
            autoFocus();
        } else {
            // Just show the indicator; the metering area is reset in 3 seconds.
            updateFocusUI();
            mHandler.removeMessages(RESET_TOUCH_FOCUS);
            mHandler.sendEmptyMessageDelayed(RESET_TOUCH_FOCUS, RESET_TOUCH_FOCUS_DELAY);
        }
    }

    /**
     * Marks the area just set by onSingleTapUp as the user's; ignored when the tap set none.
     */
    public void setTouchFoucus(boolean touchFocus) {
        mTouchFocus = touchFocus && (mFocusArea != null || mMeteringArea != null);
    }

    /**
     * A centre autofocus after delay ms, for cameras without continuous focus. Skipped while a
     * tapped area holds, while focus is off, and when the camera is not in view.
     */
    public void startNoneCAFAutoFocus(int delay) {
        if (mDisableFocus || mTouchFocus || !mCameraCenter
                || mListener.isSupportContinousFocus() || !isSupportAutoFocus()) {
            return;
        }
        mListener.startAutoFocus(delay);
    }

    public void onAutoFocus(boolean focused, boolean shutterButtonPressed) {
        if (mState == STATE_FOCUSING_SNAP_ON_FINISH) {
            // Take the picture no matter focus succeeds or fails.
            mState = focused ? STATE_SUCCESS : STATE_FAIL;
            updateFocusUI();
            capture();
        } else if (mState == STATE_FOCUSING) {
            mState = focused ? STATE_SUCCESS : STATE_FAIL;
            updateFocusUI();
            // A focus at a tapped point is let go after a while.
            if (mFocusArea != null && PhoneProperty.instance().isCancelAutoFocusAfterTaptoFocus()) {
                mHandler.sendEmptyMessageDelayed(RESET_TOUCH_FOCUS, RESET_TOUCH_FOCUS_DELAY);
            }
            if (shutterButtonPressed && mLockAeAwbNeeded && !mAeAwbLock) {
                // Lock AE & AWB so users can half-press shutter and recompose.
                mAeAwbLock = true;
                mListener.setFocusParameters();
            }
        }
        // In IDLE the focus has been cancelled meanwhile: nothing to do.
    }

    /**
     * Continuous focus moves the lens: the indicator shows focusing while it moves. Ignored
     * during a requested focus.
     */
    public void onAutoFocusMoving(boolean moving) {
        if (mFocusRenderer == null || mState != STATE_IDLE || mDisableFocus) {
            return;
        }
        if (moving) {
            mFocusRenderer.showStart();
        } else {
            mFocusRenderer.showSuccess(true);
        }
    }

    /**
     * The shutter: takes the picture now, or when the running focus finishes. longPressed is
     * true for the shot that ends a long press, whose centre focus the long press started; it
     * waits for that focus like any other shot.
     */
    public void doSnap(boolean longPressed) {
        if (!mInitialized) {
            return;
        }
        if (mState == STATE_FOCUSING && needAutoFocusCall()) {
            mState = STATE_FOCUSING_SNAP_ON_FINISH;
        } else if (mState != STATE_FOCUSING_SNAP_ON_FINISH) {
            capture();
        }
    }

    public boolean isFocusingSnapOnFinish() {
        return mState == STATE_FOCUSING_SNAP_ON_FINISH;
    }

    public boolean isFocusCompleted() {
        return mState == STATE_SUCCESS || mState == STATE_FAIL;
    }

    public int getFocusState() {
        return mState;
    }

    /** No focusing after a picture until the preview starts again. */
    public void setDisableFocus(boolean disable) {
        mDisableFocus = disable;
    }

    public void setCameraCenter(boolean center) {
        mCameraCenter = center;
    }

    public void onPreviewStarted() {
        mState = STATE_IDLE;
        mDisableFocus = false;
    }

    public void onPreviewStopped() {
        // If auto focus was in progress, it would have been stopped.
        mState = STATE_IDLE;
        resetTouchFocus();
        updateFocusUI();
    }

    public void onCameraReleased() {
        onPreviewStopped();
    }

    /**
     * Drops the tapped areas; the next parameters go back to the default focus mode.
     */
    public void resetTouchFocus() {
        mTouchFocus = false;
        if (!mInitialized) {
            return;
        }
        if (mFocusRenderer != null) {
            mFocusRenderer.clear();
        }
        mFocusArea = null;
        mMeteringArea = null;
        mListener.centerFocusUI();
    }

    public void removeMessages() {
        mHandler.removeMessages(RESET_TOUCH_FOCUS);
    }

    public void overrideFocusMode(String focusMode) {
        mOverrideFocusMode = focusMode;
    }

    public void setAeAwbLock(boolean lock) {
        mAeAwbLock = lock;
    }

    public boolean getAeAwbLock() {
        return mAeAwbLock;
    }

    /**
     * The overridden mode if any; "auto" while a tapped area holds; else the stored preference
     * or the first default mode the camera supports; "auto" or the camera's mode as fallback.
     */
    public String getFocusMode() {
        if (mOverrideFocusMode != null) {
            return mOverrideFocusMode;
        }
        List<String> supportedFocusModes = mParameters.getSupportedFocusModes();
        if (mFocusAreaSupported && mFocusArea != null) {
            // Always use autofocus in tap-to-focus.
            mFocusMode = Parameters.FOCUS_MODE_AUTO;
        } else {
            mFocusMode = mPreferences.getString(CameraSettings.KEY_FOCUS_MODE, null);
            if (mFocusMode == null) {
                for (String mode : mDefaultFocusModes) {
                    if (Util.isSupported(mode, supportedFocusModes)) {
                        mFocusMode = mode;
                        break;
                    }
                }
            }
        }
        if (!Util.isSupported(mFocusMode, supportedFocusModes)) {
            // The driver does not support the mode: fall back to auto.
            if (Util.isSupported(Parameters.FOCUS_MODE_AUTO, supportedFocusModes)) {
                mFocusMode = Parameters.FOCUS_MODE_AUTO;
            } else {
                mFocusMode = mParameters.getFocusMode();
            }
        }
        return mFocusMode;
    }

    /** Null means the driver's default areas. */
    public List<Area> getFocusAreas() {
        return mFocusArea;
    }

    public List<Area> getMeteringAreas() {
        return mMeteringArea;
    }

    private void autoFocus() {
        ZebraLog.v(TAG, "Start autofocus.");
        mListener.autoFocus();
        mState = STATE_FOCUSING;
        updateFocusUI();
        mHandler.removeMessages(RESET_TOUCH_FOCUS);
    }

    private void cancelAutoFocus() {
        ZebraLog.v(TAG, "Cancel autofocus.");
        // Reset the tap area before the listener call, so that the focus mode and areas it
        // passes to the driver are the default ones again.
        resetTouchFocus();
        // Some devices must not have a running focus cancelled; they only go back to idle.
        if (PhoneProperty.instance().isDisenableCancelAutoFocus()) {
            mListener.resetToIdle();
        } else {
            mListener.cancelAutoFocus();
        }
        mState = STATE_IDLE;
        updateFocusUI();
        mHandler.removeMessages(RESET_TOUCH_FOCUS);
    }

    private void capture() {
        if (mListener.capture()) {
            mState = STATE_IDLE;
            mHandler.removeMessages(RESET_TOUCH_FOCUS);
        }
    }

    /** Fixed, infinity and EDOF modes have nothing to focus. */
    private boolean needAutoFocusCall() {
        String focusMode = getFocusMode();
        return !(Parameters.FOCUS_MODE_INFINITY.equals(focusMode)
                || Parameters.FOCUS_MODE_FIXED.equals(focusMode)
                || Parameters.FOCUS_MODE_EDOF.equals(focusMode));
    }

    private void updateFocusUI() {
        if (!mInitialized || mFocusRenderer == null) {
            return;
        }
        if (mState == STATE_IDLE) {
            if (mFocusArea == null && mMeteringArea == null) {
                mFocusRenderer.clear();
            } else {
                // The tapped area is only a metering area (no focus areas, or no focus call).
                mFocusRenderer.showStart();
            }
        } else if (mState == STATE_FOCUSING || mState == STATE_FOCUSING_SNAP_ON_FINISH) {
            mFocusRenderer.showStart();
        } else if (mState == STATE_SUCCESS
                || Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(mFocusMode)) {
            mFocusRenderer.showSuccess(false);
        } else {
            mFocusRenderer.showFail(false);
        }
    }

    /**
     * A one-area list of the area around (x, y), multiple times the indicator's size, kept inside
     * the preview and mapped to driver coordinates.
     */
    private List<Area> tapArea(int x, int y, float multiple) {
        int areaWidth = Math.min((int) (mAreaWidth * multiple), mPreviewWidth);
        int areaHeight = Math.min((int) (mAreaHeight * multiple), mPreviewHeight);
        int left = clamp(x - areaWidth / 2, 0, mPreviewWidth - areaWidth);
        int top = clamp(y - areaHeight / 2, 0, mPreviewHeight - areaHeight);
        RectF rectF = new RectF(left, top, left + areaWidth, top + areaHeight);
        mMatrix.mapRect(rectF);
        Rect rect = new Rect(clamp(Math.round(rectF.left), -1000, 1000),
                clamp(Math.round(rectF.top), -1000, 1000),
                clamp(Math.round(rectF.right), -1000, 1000),
                clamp(Math.round(rectF.bottom), -1000, 1000));
        List<Area> areas = new ArrayList<Area>();
        areas.add(new Area(rect, 1));
        return areas;
    }

    private static int clamp(int x, int min, int max) {
        return x > max ? max : (x < min ? min : x);
    }
}
