package com.android.camera.ui;

/**
 * The focus states a focus UI shows: focusing started, then success or failure, or cleared.
 */
public interface FocusIndicator {
    public void showStart();

    public void showSuccess(boolean timeout);

    public void showFail(boolean timeout);

    public void clear();
}
