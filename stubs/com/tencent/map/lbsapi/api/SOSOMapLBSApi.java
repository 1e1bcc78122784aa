package com.tencent.map.lbsapi.api;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Stand-in for the location client of the outside map/LBS SDK, which can't be had. It hands on
 * to Android's LocationManager (GPS and network providers): the last known fix is delivered at
 * once, then every update. Coordinates are passed on as Android gives them; no conversion to the
 * "Mars" system is done, the result is only flagged as the listener asked (geoType 1). The SDK's
 * registration check can't be had either: it always refuses.
 */
public class SOSOMapLBSApi {
    private static SOSOMapLBSApi instance;

    private LocationManager locationManager;
    private LocationListener androidListener;

    public static synchronized SOSOMapLBSApi getInstance() {
        if (instance == null) {
            instance = new SOSOMapLBSApi();
        }
        return instance;
    }

    /**
     * Always false: the SDK's registration (licence) server can't be had, and no key exists, so
     * the check refuses and location updates are not requested through the SDK.
     */
    public boolean verifyRegCode(String appName, String key) {
        return false;
    }

    /**
     * Replaces any earlier request. Callbacks come on the main thread.
     */
    public synchronized void requestLocationUpdate(Context context,
            final SOSOMapLBSApiListener listener) {
        removeLocationUpdate();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        androidListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationUpdate(toResult(location, listener));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
                listener.onStatusUpdate(LocationManager.GPS_PROVIDER.equals(provider) ? 2 : 4);
            }

            @Override
            public void onProviderDisabled(String provider) {
                listener.onStatusUpdate(LocationManager.GPS_PROVIDER.equals(provider) ? 1 : 3);
            }
        };
        Location last = null;
        for (String provider : new String[] {
                LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
            if (!locationManager.getAllProviders().contains(provider)) {
                continue;
            }
            locationManager.requestLocationUpdates(provider, listener.reqDelay * 1000L, 0,
                    androidListener, Looper.getMainLooper());
            Location known = locationManager.getLastKnownLocation(provider);
            if (known != null && (last == null || known.getTime() > last.getTime())) {
                last = known;
            }
        }
        if (last != null) {
            listener.onLocationUpdate(toResult(last, listener));
        }
    }

    public synchronized void removeLocationUpdate() {
        if (locationManager != null && androidListener != null) {
            locationManager.removeUpdates(androidListener);
        }
        androidListener = null;
    }

    private static SOSOMapLBSApiResult toResult(Location location, SOSOMapLBSApiListener listener) {
        SOSOMapLBSApiResult result = new SOSOMapLBSApiResult();
        result.Latitude = location.getLatitude();
        result.Longitude = location.getLongitude();
        result.Altitude = location.getAltitude();
        result.Accuracy = location.getAccuracy();
        result.isMars = listener.reqGeoType == 1;
        return result;
    }
}
