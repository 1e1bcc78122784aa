package com.tencent.common;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Helpers of the camera screen: picture titles, screen size, clipboard, editor switch.
 */
public class CommonUtils {
    /** Boolean launch extra by which a caller asks for the editor path instead of a saved file. */
    private static final String EXTRA_SHOW_EDITOR = "showEditor";

    /**
     * Picture title (without extension) from the time it was taken, e.g. IMG_20130521_143005.
     */
    public static String generateName(long dateTaken) {
        return new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss").format(new Date(dateTaken));
    }

    public static int getScreenWidth(Activity activity) {
        return getMetrics(activity).widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return getMetrics(activity).heightPixels;
    }

    private static DisplayMetrics getMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    /**
     * Puts the saved picture's Uri on the clipboard as text, so the caller can paste it.
     */
    public static void saveURItoClipText(Activity activity, Uri uri) {
        ClipboardManager clipboard = (ClipboardManager) activity
                .getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null && uri != null) {
            clipboard.setText(uri.toString());
        }
    }

    /**
     * Whether the launching intent asked for the editor (extra "showEditor"); off by default.
     */
    public static boolean isShowEditor(Activity activity) {
        Intent intent = activity.getIntent();
        return intent != null && intent.getBooleanExtra(EXTRA_SHOW_EDITOR, false);
    }
}
