package com.android.camera;

/**
 * A camera setting. Only its change callback is used here: the flash selector calls it after it
 * has written the new flash mode.
 */
public abstract class CameraPreference {

    public interface OnPreferenceChangedListener {
        public void onSharedPreferenceChanged();
    }
}
