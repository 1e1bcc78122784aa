/*
 * Receives fixes from SOSOMapLBSApi and keeps the latest one in a lazily created singleton. init
 * has to run first: it stores the context and the request parameters that startLocListener passes
 * to a new LocListener once the registration check passes. Each update flagged isMars overwrites
 * the public coordinate fields. While hasLocation or hasWeather is false, each such update also
 * starts a LocInfo or WeatherInfo lookup that reads those fields. stopLocListener removes the
 * updates again.
 */
package com.tencent.zebra.util;

import android.content.Context;
import android.location.LocationManager;

import com.tencent.map.lbsapi.api.SOSOMapLBSApi;
import com.tencent.map.lbsapi.api.SOSOMapLBSApiListener;
import com.tencent.map.lbsapi.api.SOSOMapLBSApiResult;
import com.tencent.zebra.util.log.ZebraLog;

/**
 * Process-wide holder of the latest fix, read by LocInfo. The coordinate fields stay 0 until the
 * host's fix (CameraMainActivity) or the first isMars update arrives.
 */
public class LocationInfo {
    /**
     * Created on the first getInstance call, then returned for every later call.
     */
    private static LocationInfo instance = null;
    private Context mContext;

    public double longitude;
    public double latitude;
    public double altitude;
    public double accuracy;

    public String city = null; /* 给地址接口用的市 */
    /**
     * Only read in this file. While either flag stays false, every Mars update starts another
     * lookup.
     */
    public boolean hasLocation = false; /* 地址接口进行过联网操作 */
    public boolean hasWeather = false; /* 天气接口进行过联网操作 */

    private int mReqType;
    private int mReqGeoType;
    private int mReqLevel;
    private int mReqDelay;
    private LocListener mListener;

    private LocationInfo() {

    };

    public static LocationInfo getInstance() {
        if (instance == null) {
            instance = new LocationInfo();
        }
        return instance;
    }

    /**
     * Fixed request type, geo type, level and delay for the listener's constructor; it also drops
     * any earlier listener reference.
     */
    public void init(Context context) {
        this.mContext = context;
        mReqType = 1;
        mReqGeoType = 1;
        mReqLevel = 4;
        mReqDelay = 8;
        mListener = null;
    }

    /**
     * Needs init first, because mContext supplies the application context. Updates are requested
     * only when verifyRegCode returns true; otherwise the failure is only logged and no fixes
     * arrive.
     */
    public void startLocListener() {
        ZebraLog.d("zebra", "LocationInfo>>> startLocListener.");
        mListener = new LocListener(mReqType, mReqGeoType, mReqLevel, mReqDelay);
        boolean res = SOSOMapLBSApi.getInstance().verifyRegCode("Zebra_LOC",
                "YOUR_LBS_REG_KEY");
        if (res) {
            ZebraLog.d("zebra", "LocationInfo>>> location register success.");
            SOSOMapLBSApi.getInstance().requestLocationUpdate(mContext.getApplicationContext(),
                    mListener);
        } else {
            ZebraLog.i("dev", "dev:\u3000register fail!");
            ZebraLog.d("zebra", "LocationInfo>>> location register fail.");
        }
    }

    public void stopLocListener() {
        ZebraLog.d("zebra", "LocationInfo>>> stopLocListener.");
        SOSOMapLBSApi.getInstance().removeLocationUpdate();
    }

    /**
     * True when either the GPS or the network provider is enabled; any exception, such as a
     * missing service, yields false.
     */
    public static boolean isLocationEnabled(Context context) {
        try {
            LocationManager locationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            return false;
        }
    }

    private class LocListener extends SOSOMapLBSApiListener {

        public LocListener(int mType, int mGeoType, int mLevel, int mTime) {
            super(mType, mGeoType, mLevel, mTime);
        }

        @Override
        public void onLocationUpdate(SOSOMapLBSApiResult locRes) {
            ZebraLog.d("zebra", "LocationInfo>>> onLocationUpdate.");
            ZebraLog.d("zebra", "LocationInfo>>> locRes == null ? " + (locRes == null));
            if (locRes != null) {
                ZebraLog.d("zebra", "LocationInfo>>> locRes = " + locRes.toString());
                // Results not flagged isMars are ignored, so the fields only hold Mars
                // coordinates, the type LocInfo sends.
                if (locRes.isMars) {
                    longitude = locRes.Longitude;
                    latitude = locRes.Latitude;
                    altitude = locRes.Altitude;
                    accuracy = locRes.Accuracy;
                    // Exceptions from starting either lookup are caught and logged, so the update
                    // callback returns normally.
                    try {
                        if (!hasLocation){
                            new LocInfo(mContext, null);
                        }
                        if (!hasWeather) {
                            new WeatherInfo(mContext);
                        }
                    } catch (Exception e) {
                        ZebraLog.e("zebra", "LocationInfo>>> Loc Info Get Fail!!! ", e);
                        ZebraLog.i("dev", "dev Loc Info Get Fail!!!");
                    }
                }
            }
        }

        @Override
        public void onLocationDataUpdate(byte[] arg0) {
        }

        @Override
        public void onStatusUpdate(int iStatusCode) {
            // Codes other than 1 to 4 leave strState null, and "null" is logged.
            String strState = null;
            switch (iStatusCode) {
                case 1:
                    strState = "Gps Disabled";
                    break;
                case 2:
                    strState = "Gps Enabled";
                    break;
                case 3:
                    strState = "Wifi Disabled";
                    break;
                case 4:
                    strState = "Wifi Enabled";
                    break;
            }

            ZebraLog.i("dev", "***dev***: strState=" + strState);
            ZebraLog.d("zebra", "LocationInfo>>> onStatusUpdate strState = " + strState);
        }

    }

}
