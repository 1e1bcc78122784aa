package com.android.camera;

import android.content.SharedPreferences;

import com.android.camera_sdk.CameraHolder;
import com.tencent.zebra.util.log.ZebraLog;

/**
 * Static helpers over the camera preferences (ComboPreferences and its two files).
 */
public class CameraSettings {
    private static final String TAG = "CameraSettings";

    /** Global: the camera to open. */
    static final String KEY_CAMERA_ID = "pref_camera_id_key";
    /** Global: whether photos get the location. */
    static final String KEY_RECORD_LOCATION = "pref_camera_recordlocation_key";
    private static final String KEY_EXPOSURE = "pref_camera_exposure_key";
    static final String KEY_FOCUS_MODE = "pref_camera_focusmode_key";
    private static final String KEY_VERSION = "pref_version_key";
    private static final String KEY_LOCAL_VERSION = "pref_local_version_key";
    private static final int CURRENT_VERSION = 1;
    private static final int CURRENT_LOCAL_VERSION = 1;

    public static void applyPreferencesEditor(SharedPreferences.Editor editor) {
        editor.apply();
    }

    /**
     * The stored camera id; 0 when none is stored.
     */
    public static int readPreferredCameraId(SharedPreferences pref) {
        return Integer.parseInt(pref.getString(KEY_CAMERA_ID, "0"));
    }

    public static void writePreferredCameraId(SharedPreferences pref, int cameraId) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_CAMERA_ID, Integer.toString(cameraId));
        applyPreferencesEditor(editor);
    }

    /**
     * The exposure compensation index stored for the current camera; 0 when none or unreadable.
     */
    public static int readExposure(ComboPreferences preferences) {
        String exposure = preferences.getString(KEY_EXPOSURE, "0");
        try {
            return Integer.parseInt(exposure);
        } catch (NumberFormatException e) {
            ZebraLog.e(TAG, "Invalid exposure: " + exposure);
        }
        return 0;
    }

    /**
     * Brings the global file up to the current version: a file stamped with another version starts
     * over, and a stored camera id that no longer exists (a camera removed) goes back to 0.
     */
    public static void upgradeGlobalPreferences(SharedPreferences pref) {
        upgrade(pref, KEY_VERSION, CURRENT_VERSION);
        int cameraId = readPreferredCameraId(pref);
        if (cameraId != 0 && (cameraId < 0
                || cameraId >= CameraHolder.instance().getNumberOfCameras())) {
            writePreferredCameraId(pref, 0);
        }
    }

    /**
     * Brings a per-camera file up to the current version; a file stamped with another version
     * starts over.
     */
    public static void upgradeLocalPreferences(SharedPreferences pref) {
        upgrade(pref, KEY_LOCAL_VERSION, CURRENT_LOCAL_VERSION);
    }

    private static void upgrade(SharedPreferences pref, String versionKey, int current) {
        int version;
        try {
            version = pref.getInt(versionKey, 0);
        } catch (ClassCastException e) {
            version = 0;
        }
        if (version == current) {
            return;
        }
        SharedPreferences.Editor editor = pref.edit();
        if (version != 0) {
            editor.clear();
        }
        editor.putInt(versionKey, current);
        applyPreferencesEditor(editor);
    }
}
