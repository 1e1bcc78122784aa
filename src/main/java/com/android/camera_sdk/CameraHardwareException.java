/*
 * Checked exception that wraps an underlying cause as a camera hardware failure.
 */
package com.android.camera_sdk;

public class CameraHardwareException extends Exception {
    public CameraHardwareException(Throwable throwable) {
        super(throwable);
    }
}
