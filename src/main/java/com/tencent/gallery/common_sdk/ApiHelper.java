package com.tencent.gallery.common_sdk;

import android.os.Build;

/**
 * Camera features the running platform offers, read once from the API level.
 */
public class ApiHelper {
    /** Camera.getCameraInfo and several cameras: API 9 (Gingerbread). */
    public static final boolean HAS_CAMERAINFO =
            Build.VERSION.SDK_INT >= 9;

    /** Camera face detection: API 14 (Ice Cream Sandwich). */
    public static final boolean HAS_FACE_DETECTION =
            Build.VERSION.SDK_INT >= 14;

    /** Camera.AutoFocusMoveCallback: API 16 (Jelly Bean). */
    public static final boolean HAS_AUTO_FOCUS_MOVE_CALLBACK =
            Build.VERSION.SDK_INT >= 16;

    /**
     * Preview into a SurfaceTexture: API 11 (Honeycomb). Not final: the SDK start-up and the camera
     * screen switch it off to use the plain SurfaceView preview.
     */
    public static boolean HAS_SURFACE_TEXTURE =
            Build.VERSION.SDK_INT >= 11;
}
