package com.tencent.gallery.common;

import android.view.OrientationEventListener;

/**
 * Small math helpers of the gallery and camera code.
 */
public class Utils {
    /** A new orientation is taken only this many degrees past the 45 degree boundary. */
    private static final int ORIENTATION_HYSTERESIS = 5;

    /**
     * Returns x limited to the range [min, max].
     */
    public static float clamp(float x, float min, float max) {
        if (x > max) return max;
        if (x < min) return min;
        return x;
    }

    /**
     * Rounds a sensor orientation (0-359) to 0, 90, 180 or 270. The previous rounded value is kept
     * until the reading moves clearly into the next quadrant, so the UI does not flicker near 45
     * degree boundaries. An unknown history always takes the new value.
     */
    public static int roundOrientation(int orientation, int orientationHistory) {
        boolean change;
        if (orientationHistory == OrientationEventListener.ORIENTATION_UNKNOWN) {
            change = true;
        } else {
            int dist = Math.abs(orientation - orientationHistory);
            dist = Math.min(dist, 360 - dist);
            change = dist >= 45 + ORIENTATION_HYSTERESIS;
        }
        if (change) {
            return ((orientation + 45) / 90 * 90) % 360;
        }
        return orientationHistory;
    }
}
