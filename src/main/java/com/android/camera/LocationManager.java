package com.android.camera;

/**
 * Location recording for the photos' EXIF. Only its listener is used here.
 */
public class LocationManager {

    public interface Listener {
        /**
         * Shows whether a GPS fix is there.
         */
        public void showGpsOnScreenIndicator(boolean hasSignal);
    }
}
