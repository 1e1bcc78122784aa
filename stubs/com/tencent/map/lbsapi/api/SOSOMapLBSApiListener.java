package com.tencent.map.lbsapi.api;

/**
 * Stand-in for the listener class of the outside map/LBS SDK, which can't be had. The request
 * parameters are kept for SOSOMapLBSApi: geoType 1 asks for "Mars" coordinates, delay is the
 * update interval in seconds; type and level are taken as given.
 */
public abstract class SOSOMapLBSApiListener {
    final int reqType;
    final int reqGeoType;
    final int reqLevel;
    final int reqDelay;

    public SOSOMapLBSApiListener(int reqType, int reqGeoType, int reqLevel, int reqDelay) {
        this.reqType = reqType;
        this.reqGeoType = reqGeoType;
        this.reqLevel = reqLevel;
        this.reqDelay = reqDelay;
    }

    public abstract void onLocationUpdate(SOSOMapLBSApiResult result);

    /** Raw location data; this stand-in has none to hand on. */
    public abstract void onLocationDataUpdate(byte[] data);

    /** 1 GPS disabled, 2 GPS enabled, 3 Wi-Fi/network disabled, 4 Wi-Fi/network enabled. */
    public abstract void onStatusUpdate(int status);
}
