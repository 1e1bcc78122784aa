package com.tencent.gallery.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen metrics shared by the gallery code, taken once at start-up.
 */
public class GalleryUtils {
    private static float sPixelDensity = -1f;
    private static int sScreenWidth;
    private static int sScreenHeight;

    public static void initialize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        sPixelDensity = metrics.density;
        sScreenWidth = metrics.widthPixels;
        sScreenHeight = metrics.heightPixels;
    }
}
