package com.android.camera;

import android.content.ContentResolver;

/**
 * The "record location" switch of the camera preferences, stored as "on", "off" or not at all.
 */
public class RecordLocationPreference {
    private static final String VALUE_NONE = "none";
    private static final String VALUE_ON = "on";

    /**
     * Whether photos get the location.
     */
    public static boolean get(ComboPreferences pref, ContentResolver resolver) {
        return VALUE_ON.equals(pref.getString(CameraSettings.KEY_RECORD_LOCATION, VALUE_NONE));
    }

    /**
     * Whether the switch has been set at all (the first start sets it).
     */
    public static boolean isSet(ComboPreferences pref) {
        return !VALUE_NONE.equals(pref.getString(CameraSettings.KEY_RECORD_LOCATION, VALUE_NONE));
    }
}
