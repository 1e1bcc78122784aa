package com.tencent.common_sdk;

import android.graphics.Bitmap;

import com.tencent.watermark.PixDpUtil;

/**
 * Bitmap helpers of the camera SDK; the work is done by PixDpUtil.
 */
public class BitmapUtils {
    /** Shorter side the picture is decoded down to, as for the preview picture. */
    private static final int FIT_SIDE = 1200;

    /**
     * Scales to cover dstWidth x dstHeight and crops the centre; the source is recycled. Null in,
     * null out.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int dstWidth, int dstHeight) {
        if (bitmap == null) {
            return null;
        }
        return PixDpUtil.resizeBitmap(bitmap, dstWidth, dstHeight);
    }

    /**
     * Decodes the JPEG sampled down towards FIT_SIDE and rotated by orientation degrees; null when
     * the bytes do not decode or memory runs out.
     */
    public static Bitmap makeFitBitmap(byte[] jpegData, int orientation, boolean small) {
        return PixDpUtil.makeFitBitmap(jpegData, FIT_SIDE, orientation, small);
    }
}
