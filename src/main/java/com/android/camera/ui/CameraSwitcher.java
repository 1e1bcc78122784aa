package com.android.camera.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Front/back camera switch button. The camera screen implements its listener.
 */
public class CameraSwitcher extends RotateImageView {

    public interface CameraSwitchListener {
        public void onCameraSelected(int cameraId);

        public void onShowSwitcherPopup();
    }

    public CameraSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
