package com.tencent.zebra.start;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * The camera device under Robolectric: ShadowCamera, whose pictures are empty, with a sensor
 * that takes the JPEG the run supplies.
 */
@Implements(Camera.class)
public class ShadowJpegCamera extends ShadowCamera {

    /** The bytes the next pictures are taken as. */
    public static byte[] sJpeg = new byte[0];

    @RealObject
    private Camera mCamera;

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
            Camera.PictureCallback jpeg) {
        if (shutter != null) {
            shutter.onShutter();
        }
        if (raw != null) {
            raw.onPictureTaken(null, mCamera);
        }
        if (jpeg != null) {
            jpeg.onPictureTaken(sJpeg, mCamera);
        }
    }
}
