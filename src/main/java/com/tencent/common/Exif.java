package com.tencent.common;

import android.media.ExifInterface;

import com.tencent.zebra.util.log.ZebraLog;

import java.io.IOException;

/**
 * Reads and writes the EXIF orientation of JPEG pictures, in degrees clockwise (0, 90, 180, 270).
 */
public class Exif {
    private static final String TAG = "CameraExif";

    /**
     * Orientation from the EXIF block of JPEG bytes in memory: the APP1 "Exif" segment is found,
     * and IFD0 is searched for tag 0x0112. 0 when there is none.
     */
    public static int getOrientation(byte[] jpeg) {
        if (jpeg == null) {
            return 0;
        }
        int offset = 0;
        int length = 0;
        // Walk the markers up to the APP1 Exif segment; each segment carries its own length.
        while (offset + 3 < jpeg.length && (jpeg[offset++] & 0xFF) == 0xFF) {
            int marker = jpeg[offset] & 0xFF;
            if (marker == 0xFF) {
                continue; // padding
            }
            offset++;
            if (marker == 0xD8 || marker == 0x01) {
                continue; // SOI and TEM have no length
            }
            if (marker == 0xD9 || marker == 0xDA) {
                break; // EOI or start of the image data
            }
            length = pack(jpeg, offset, 2, false);
            if (length < 2 || offset + length > jpeg.length) {
                ZebraLog.e(TAG, "Invalid length");
                return 0;
            }
            if (marker == 0xE1 && length >= 8 && pack(jpeg, offset + 2, 4, false) == 0x45786966
                    && pack(jpeg, offset + 6, 2, false) == 0) {
                offset += 8; // the TIFF header follows "Exif\0\0"
                length -= 8;
                break;
            }
            offset += length;
            length = 0;
        }
        if (length <= 8) {
            return 0;
        }
        // TIFF header: byte order "II" (little endian) or "MM", 42, offset of IFD0.
        int tag = pack(jpeg, offset, 4, false);
        if (tag != 0x49492A00 && tag != 0x4D4D002A) {
            ZebraLog.e(TAG, "Invalid byte order");
            return 0;
        }
        boolean littleEndian = tag == 0x49492A00;
        int ifd = pack(jpeg, offset + 4, 4, littleEndian) + 2;
        if (ifd < 10 || ifd > length) {
            ZebraLog.e(TAG, "Invalid offset");
            return 0;
        }
        int count = pack(jpeg, offset + ifd - 2, 2, littleEndian);
        for (int i = 0; i < count && ifd + 12 <= length; i++, ifd += 12) {
            if (pack(jpeg, offset + ifd, 2, littleEndian) == 0x0112) {
                return toDegrees(pack(jpeg, offset + ifd + 8, 2, littleEndian));
            }
        }
        return 0;
    }

    /**
     * Orientation stored in a JPEG file; 0 when it has none or cannot be read.
     */
    public static int getOrientation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            return toDegrees(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL));
        } catch (IOException e) {
            ZebraLog.e(TAG, "getOrientation failed: " + path, e);
            return 0;
        }
    }

    /**
     * Writes the orientation (any multiple of 90, e.g. 450 counts as 90) into the file's EXIF.
     */
    public static void setOrientation(int degrees, String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            exif.setAttribute(ExifInterface.TAG_ORIENTATION,
                    String.valueOf(toExifValue(degrees)));
            exif.saveAttributes();
        } catch (IOException e) {
            ZebraLog.e(TAG, "setOrientation failed: " + path, e);
        }
    }

    private static int toDegrees(int exifValue) {
        switch (exifValue) {
        case ExifInterface.ORIENTATION_ROTATE_90:
            return 90;
        case ExifInterface.ORIENTATION_ROTATE_180:
            return 180;
        case ExifInterface.ORIENTATION_ROTATE_270:
            return 270;
        default:
            return 0;
        }
    }

    private static int toExifValue(int degrees) {
        switch (((degrees % 360) + 360) % 360) {
        case 90:
            return ExifInterface.ORIENTATION_ROTATE_90;
        case 180:
            return ExifInterface.ORIENTATION_ROTATE_180;
        case 270:
            return ExifInterface.ORIENTATION_ROTATE_270;
        default:
            return ExifInterface.ORIENTATION_NORMAL;
        }
    }

    private static int pack(byte[] bytes, int offset, int length, boolean littleEndian) {
        int step = 1;
        if (littleEndian) {
            offset += length - 1;
            step = -1;
        }
        int value = 0;
        while (length-- > 0) {
            value = (value << 8) | (bytes[offset] & 0xFF);
            offset += step;
        }
        return value;
    }
}
