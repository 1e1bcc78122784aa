package com.tencent.map.lbsapi.api;

/**
 * Stand-in for the result class of the outside map/LBS SDK, which can't be had: one location fix.
 */
public class SOSOMapLBSApiResult {
    public double Latitude;
    public double Longitude;
    public double Altitude;
    /** Metres. */
    public double Accuracy;
    /** True when the coordinates are given in China's offset ("Mars") system. */
    public boolean isMars;

    @Override
    public String toString() {
        return "SOSOMapLBSApiResult[" + Latitude + "," + Longitude + " alt=" + Altitude
                + " acc=" + Accuracy + " mars=" + isMars + "]";
    }
}
