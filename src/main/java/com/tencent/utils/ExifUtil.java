package com.tencent.utils;

import android.media.ExifInterface;

import com.tencent.zebra.util.data.database.LocationInfoItem;

import java.io.File;
import java.io.IOException;

/**
 * Carries the camera's EXIF data over to a picture saved from a re-drawn bitmap.
 */
public class ExifUtil {
    /**
     * Shooting data copied from the source. Orientation and image size are left out: the saved
     * picture is drawn upright and has its own size.
     */
    private static final String[] TAGS = {
            ExifInterface.TAG_DATETIME, ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL,
            ExifInterface.TAG_FLASH, ExifInterface.TAG_FOCAL_LENGTH,
            ExifInterface.TAG_WHITE_BALANCE, ExifInterface.TAG_EXPOSURE_TIME,
            ExifInterface.TAG_APERTURE, ExifInterface.TAG_ISO,
            ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
            ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF,
            ExifInterface.TAG_GPS_ALTITUDE, ExifInterface.TAG_GPS_ALTITUDE_REF,
            ExifInterface.TAG_GPS_TIMESTAMP, ExifInterface.TAG_GPS_DATESTAMP,
            ExifInterface.TAG_GPS_PROCESSING_METHOD
    };

    /**
     * Copies the shooting tags of srcPath (when it exists) into dstPath, then writes the location
     * of item as GPS tags unless both of its coordinates are 0 (no fix).
     */
    public static void copyExif(String srcPath, String dstPath, LocationInfoItem item)
            throws IOException {
        ExifInterface dst = new ExifInterface(dstPath);
        if (srcPath != null && new File(srcPath).exists()) {
            ExifInterface src = new ExifInterface(srcPath);
            for (String tag : TAGS) {
                String value = src.getAttribute(tag);
                if (value != null) {
                    dst.setAttribute(tag, value);
                }
            }
        }
        if (item != null && (item.getLatitude() != 0 || item.getLongitude() != 0)) {
            double lat = item.getLatitude();
            double lon = item.getLongitude();
            dst.setAttribute(ExifInterface.TAG_GPS_LATITUDE, toRational(lat));
            dst.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, lat >= 0 ? "N" : "S");
            dst.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, toRational(lon));
            dst.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, lon >= 0 ? "E" : "W");
        }
        dst.saveAttributes();
    }

    /** Degrees as EXIF "d/1,m/1,s/1000", e.g. 39.9 -> "39/1,54/1,0/1000". */
    private static String toRational(double degrees) {
        long millis = Math.round(Math.abs(degrees) * 3600000); // thousandths of a second of arc
        return millis / 3600000 + "/1," + millis / 60000 % 60 + "/1," + millis % 60000 + "/1000";
    }
}
