package com.android.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.camera.ui.LayoutChangeNotifier;
import com.tencent.watermark.WatermarkShow;
import com.tencent.zebra.ui.ZebraBaseActivity;
import com.tencent.zebraqzonesdk.R;

/**
 * Base of the camera screen: storage space and its hint, the secure-camera mode, results for the
 * caller and the hooks the screen forwards to its module. Like every screen it is a fragment of
 * the host activity, so "the activity" below is the host one.
 */
public abstract class ActivityBase extends ZebraBaseActivity
        implements LayoutChangeNotifier.Listener {
    private static final String INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE =
            "android.media.action.STILL_IMAGE_CAMERA_SECURE";
    private static final String ACTION_IMAGE_CAPTURE_SECURE =
            "android.media.action.IMAGE_CAPTURE_SECURE";
    /**
     * Intent extra: true when the camera runs from the secure lock screen.
     */
    private static final String SECURE_CAMERA_EXTRA = "secure_camera";
    private static final int UPDATE_STORAGE_HINT = 0;

    /**
     * The screen is paused. Subclasses set it first thing in onResume/onPause.
     */
    protected boolean mPaused;
    /**
     * Whether the camera widgets are shown (true) or the screen shows something else full screen.
     */
    protected boolean mShowCameraAppView = true;
    /** True if the camera was started from the secure lock screen. */
    private boolean mSecureCamera;
    private static boolean sFirstStartAfterScreenOn = true;
    private static BroadcastReceiver sScreenOffReceiver;

    private long mStorageSpace = Storage.LOW_STORAGE_THRESHOLD;
    private Toast mStorageHint;

    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == UPDATE_STORAGE_HINT) {
                updateStorageHint(mStorageSpace);
            }
        }
    };

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_MEDIA_MOUNTED.equals(action)
                    || Intent.ACTION_MEDIA_UNMOUNTED.equals(action)
                    || Intent.ACTION_MEDIA_CHECKING.equals(action)
                    || Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
                updateStorageSpaceAndHint();
            }
        }
    };

    /**
     * A secure camera must not outlive the lock screen: it closes when the screen goes off.
     */
    private final BroadcastReceiver mScreenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    private static class ScreenOffReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            sFirstStartAfterScreenOn = true;
        }
    }

    /**
     * True until reset after the screen last went off; the module then keeps the camera open a
     * little longer on pause.
     */
    public static boolean isFirstStartAfterScreenOn() {
        return sFirstStartAfterScreenOn;
    }

    public static void resetFirstStartAfterScreenOn() {
        sFirstStartAfterScreenOn = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String action = intent.getAction();
        mSecureCamera = INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE.equals(action)
                || ACTION_IMAGE_CAPTURE_SECURE.equals(action)
                || intent.getBooleanExtra(SECURE_CAMERA_EXTRA, false);
        if (mSecureCamera) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            registerReceiver(mScreenOffReceiver, filter);
            if (sScreenOffReceiver == null) {
                sScreenOffReceiver = new ScreenOffReceiver();
                getApplicationContext().registerReceiver(sScreenOffReceiver, filter);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        installIntentFilter();
        if (updateStorageHintOnResume()) {
            mStorageSpace = Storage.getAvailableSpace();
            mHandler.sendEmptyMessageDelayed(UPDATE_STORAGE_HINT, 200);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mHandler.removeMessages(UPDATE_STORAGE_HINT);
        if (mStorageHint != null) {
            mStorageHint.cancel();
            mStorageHint = null;
        }
        unregisterReceiver(mReceiver);
    }

    @Override
    public void onDestroy() {
        if (mSecureCamera) {
            unregisterReceiver(mScreenOffReceiver);
        }
        super.onDestroy();
    }

    /**
     * Listens for storage being mounted, removed or scanned while resumed; onPause removes it.
     */
    protected void installIntentFilter() {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        intentFilter.addAction(Intent.ACTION_MEDIA_CHECKING);
        intentFilter.addDataScheme("file");
        registerReceiver(mReceiver, intentFilter);
    }

    /**
     * Whether onResume reads the free space and shows the hint for it.
     */
    protected boolean updateStorageHintOnResume() {
        return true;
    }

    /**
     * Free bytes for photos as last read, or one of Storage's negative states.
     */
    protected long getStorageSpace() {
        return mStorageSpace;
    }

    protected void updateStorageSpaceAndHint() {
        mStorageSpace = Storage.getAvailableSpace();
        updateStorageHint(mStorageSpace);
    }

    /**
     * Shows a hint while there is no storage or too little room for a photo, and takes it away
     * once there is.
     */
    private void updateStorageHint(long storageSpace) {
        String message = null;
        if (storageSpace == Storage.PREPARING) {
            message = "SD卡正在准备中";
        } else if (storageSpace == Storage.UNKNOWN_SIZE) {
            message = "无法访问SD卡";
        } else if (storageSpace < 0) {
            message = "SD卡不存在";
        } else if (storageSpace <= Storage.LOW_STORAGE_THRESHOLD) {
            message = "SD卡空间不足";
        }
        if (mStorageHint != null) {
            mStorageHint.cancel();
            mStorageHint = null;
        }
        if (message != null && getThisActivity() != null) {
            mStorageHint = Toast.makeText(getThisActivity(), message, Toast.LENGTH_LONG);
            mStorageHint.show();
        }
    }

    public boolean isSecureCamera() {
        return mSecureCamera;
    }

    protected void setResultEx(int resultCode) {
        setResult(resultCode);
    }

    protected void setResultEx(int resultCode, Intent data) {
        setResult(resultCode, data);
    }

    public Context getAndroidContext() {
        return getThisActivity();
    }

    /**
     * Swiping away from the camera (AOSP swiped to the filmstrip) has no counterpart here: the
     * camera screen is a single page, so there is nothing to lock during a capture.
     */
    public void setSwipingEnabled(boolean enabled) {
    }

    /**
     * Taps on the preview reach the module through PreviewGestures, so the tap area needs no
     * listener of the screen.
     */
    protected void setSingleTapUpListener(View singleTapArea) {
    }

    /**
     * The preview frame has been laid out. The preview draws itself inside the frame (a
     * SurfaceView), so nothing follows its size here.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom) {
    }

    protected void onFullScreenChanged(boolean full) {
        if (mShowCameraAppView == full) {
            return;
        }
        mShowCameraAppView = full;
        if (mPaused || isFinishing()) {
            return;
        }
        updateCameraAppView();
    }

    /**
     * Called when mShowCameraAppView changes while resumed. The screen and its module show or
     * hide their own widgets; the base has none.
     */
    protected void updateCameraAppView() {
    }

    public boolean isPanoramaActivity() {
        return false;
    }

    protected void onPreviewTextureCopied() {
    }

    protected void onCaptureTextureCopied() {
    }

    protected void onPictureCentered() {
    }

    protected void onCameraCentered() {
    }

}
