package com.android.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FocusOverlayManagerTest {

    /** Counts what the focus manager asks of the module. */
    private static class Module implements FocusOverlayManager.Listener {
        int autoFocusCalls;
        int captures;

        @Override
        public void autoFocus() {
            autoFocusCalls++;
        }

        @Override
        public boolean capture() {
            captures++;
            return true;
        }

        @Override
        public void cancelAutoFocus() {
        }

        @Override
        public void setFocusParameters() {
        }

        @Override
        public void resetToIdle() {
        }

        @Override
        public void startAutoFocus(int mills) {
        }

        @Override
        public boolean isSupportContinousFocus() {
            return true;
        }

        @Override
        public void centerFocusUI() {
        }
    }

    @Test
    public void aTapFocusesThereAndTheShotWaitsForTheFocus() {
        Context context = RuntimeEnvironment.getApplication();
        Camera camera = Camera.open(0);
        Camera.Parameters params = camera.getParameters();
        params.set("focus-mode-values", "continuous-picture,auto");
        ComboPreferences prefs = new ComboPreferences(context);
        prefs.setLocalId(context, 0);
        Module module = new Module();
        FocusOverlayManager focus = new FocusOverlayManager(prefs,
                new String[] {"continuous-picture", "auto"}, params, module, false,
                Looper.getMainLooper(), context);
        // A portrait preview of a landscape back camera.
        focus.setPreviewSize(1080, 1440, 1280, 960);
        focus.setDisplayOrientation(90);
        assertEquals("continuous-picture", focus.getFocusMode());

        // A tap near the top left of the screen focuses there, in auto mode.
        focus.onSingleTapUp(100, 100, 0, 0);
        assertEquals(1, module.autoFocusCalls);
        assertEquals("auto", focus.getFocusMode());
        // The screen's top left is the sensor's bottom left (driver y grows downwards).
        Rect area = focus.getFocusAreas().get(0).rect;
        assertTrue(area.toShortString(), area.right < 0 && area.top > 0);

        // The shutter while focusing waits; the result takes the picture.
        focus.doSnap(false);
        assertTrue(focus.isFocusingSnapOnFinish());
        assertEquals(0, module.captures);
        focus.onAutoFocus(true, false);
        assertEquals(1, module.captures);
        assertFalse(focus.isFocusingSnapOnFinish());

        // Once focused, the shutter takes the picture at once.
        focus.onSingleTapUp(100, 100, 0, 0);
        focus.onAutoFocus(true, false);
        assertTrue(focus.isFocusCompleted());
        focus.doSnap(false);
        assertEquals(2, module.captures);
        camera.release();
    }
}
