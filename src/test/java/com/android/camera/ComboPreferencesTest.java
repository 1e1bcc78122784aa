/*
 * Checks that ComboPreferences splits keys between a per-camera store and a shared one. With local
 * id 0, the flash mode written through its editor lands only in the local store, while the camera
 * id lands in the global store. Switching the local id hides the flash mode but keeps the camera
 * id.
 */
package com.android.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ComboPreferencesTest {

    @Test
    public void cameraSettingsStayWithTheirCameraAndTheCameraIdIsGlobal() {
        Context context = RuntimeEnvironment.getApplication();
        ComboPreferences prefs = new ComboPreferences(context);
        prefs.setLocalId(context, 0);
        prefs.edit()
                .putString("pref_camera_flashmode_key", "on")
                .putString("pref_camera_id_key", "1")
                .commit();
        assertEquals("on", prefs.getLocal().getString("pref_camera_flashmode_key", null));
        assertNull(prefs.getGlobal().getString("pref_camera_flashmode_key", null));
        assertEquals("1", prefs.getGlobal().getString("pref_camera_id_key", null));

        // The other camera has its own flash mode, and the same camera id.
        prefs.setLocalId(context, 1);
        // Camera 1 has no flash mode stored, so the default "off" comes back; switching back to
        // camera 0 finds "on" again, so the first write survived the switch.
        assertEquals("off", prefs.getString("pref_camera_flashmode_key", "off"));
        assertEquals(1, CameraSettings.readPreferredCameraId(prefs));
        prefs.setLocalId(context, 0);
        assertEquals("on", prefs.getString("pref_camera_flashmode_key", "off"));
    }
}
