package com.android.camera;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * The capture mode CameraActivity runs (PhotoModule). The screen forwards its lifecycle, input
 * and result events here; the "before/after super" pairs run around the screen's own handling.
 */
public interface CameraModule {

    /**
     * Sets the module up inside root, the screen's preview container.
     */
    public void init(CameraActivity activity, View root, boolean reuseNail);

    public void onFullScreenChanged(boolean full);

    public void onPauseBeforeSuper();

    public void onPauseAfterSuper();

    public void onResumeBeforeSuper();

    public void onResumeAfterSuper();

    public void onConfigurationChanged(Configuration config);

    public void onStop();

    public void installIntentFilter();

    public void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Returns true when the module handled back.
     */
    public boolean onBackPressed();

    public boolean onKeyDown(int keyCode, KeyEvent event);

    public boolean onKeyUp(int keyCode, KeyEvent event);

    public void onCameraPickerClicked(int cameraId);

    public void onSwitchCamera();

    public void onShowSwitcherPopup();

    public boolean dispatchTouchEvent(MotionEvent m);

    public void onPreviewTextureCopied();

    public void onCaptureTextureCopied();

    public void onUserInteraction();

    public boolean updateStorageHintOnResume();

    public void updateCameraAppView();

    public void onOrientationChanged(int orientation);

    public void onPictureCentered();

    public void onCameraCentered();

    /**
     * Adds degrees to the preview's display orientation, for devices whose camera is mounted
     * turned.
     */
    public void rotateCamera(int addDegree);
}
