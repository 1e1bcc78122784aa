package com.android.camera;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;

import com.tencent.zebra.util.log.ZebraLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Where photos go (DCIM/Camera on external storage) and how they get into the MediaStore.
 */
public class Storage {
    private static final String TAG = "CameraStorage";
    private static final int JPEG_QUALITY = 90;

    /** getAvailableSpace: external storage is not mounted or not writable. */
    public static final long UNAVAILABLE = -1L;
    /** getAvailableSpace: external storage is being checked. */
    public static final long PREPARING = -2L;
    /** getAvailableSpace: the free space could not be read. */
    public static final long UNKNOWN_SIZE = -3L;
    /** A photo needs more free space than this (10 MiB). */
    public static final long LOW_STORAGE_THRESHOLD = 10485760L;

    private static String dcim() {
        return Environment.getExternalStorageDirectory().toString() + "/DCIM";
    }

    private static String directory() {
        return dcim() + "/Camera";
    }

    /**
     * The file of the photo with this title: DCIM/Camera/title.jpg.
     */
    public static String generateFilepath(String title) {
        return directory() + '/' + title + ".jpg";
    }

    /**
     * Free bytes in the photo folder (created if missing), or UNAVAILABLE, PREPARING or
     * UNKNOWN_SIZE, which are negative.
     */
    public static long getAvailableSpace() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_CHECKING.equals(state)) {
            return PREPARING;
        }
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return UNAVAILABLE;
        }
        File dir = new File(directory());
        dir.mkdirs();
        if (!dir.isDirectory() || !dir.canWrite()) {
            return UNAVAILABLE;
        }
        try {
            return new StatFs(dir.getPath()).getAvailableBytes();
        } catch (Exception e) {
            ZebraLog.e(TAG, "Fail to access external storage", e);
        }
        return UNKNOWN_SIZE;
    }

    public static boolean hasEnoughSpace() {
        return getAvailableSpace() > LOW_STORAGE_THRESHOLD;
    }

    /**
     * Creates DCIM/100ANDROID: OS X only shows a DCIM folder as a camera when a folder of that
     * NNNAAAAA form exists.
     */
    public static void ensureOSXCompatible() {
        File dir = new File(dcim(), "100ANDROID");
        if (!(dir.exists() || dir.mkdirs())) {
            ZebraLog.e(TAG, "Failed to create " + dir.getPath());
        }
    }

    /**
     * Adds a MediaStore entry for the photo to be written with this title; its file follows with
     * updateImage. Null when the MediaStore refuses it.
     */
    public static Uri newImage(ContentResolver resolver, String title, long date, int width,
            int height) {
        ContentValues values = new ContentValues(5);
        values.put(ImageColumns.DATE_TAKEN, date);
        if (Build.VERSION.SDK_INT >= 29) {
            // _data is read-only from Android 10 on: the folder and name give the same path.
            values.put(ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera");
            values.put(ImageColumns.DISPLAY_NAME, title + ".jpg");
        } else {
            values.put(ImageColumns.DATA, generateFilepath(title));
        }
        values.put(ImageColumns.WIDTH, width);
        values.put(ImageColumns.HEIGHT, height);
        return insert(resolver, values);
    }

    /**
     * Adds a MediaStore entry for a JPEG file that is already written.
     */
    public static Uri newImage(ContentResolver resolver, String path) {
        File file = new File(path);
        String name = file.getName();
        ContentValues values = new ContentValues(6);
        values.put(ImageColumns.TITLE, name.replaceFirst("\\.jpe?g$", ""));
        values.put(ImageColumns.DISPLAY_NAME, name);
        values.put(ImageColumns.MIME_TYPE, "image/jpeg");
        values.put(ImageColumns.DATE_TAKEN, file.lastModified());
        values.put(ImageColumns.DATA, path);
        values.put(ImageColumns.SIZE, file.length());
        return insert(resolver, values);
    }

    private static Uri insert(ContentResolver resolver, ContentValues values) {
        try {
            return resolver.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Throwable th) {
            ZebraLog.e(TAG, "Failed to add image " + values, th);
            return null;
        }
    }

    /**
     * Writes the photo to generateFilepath(title): the JPEG bytes if given, or else the bitmap as
     * JPEG; then fills in the MediaStore entry uri (from newImage). False when either fails.
     */
    public static boolean updateImage(ContentResolver resolver, Uri uri, String title,
            Location location, int orientation, byte[] jpeg, Bitmap bitmap, int width,
            int height) {
        if (jpeg == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            jpeg = out.toByteArray();
        }
        String path = generateFilepath(title);
        // Written under a temporary name and renamed, so no one reads half a file.
        File tmp = new File(path + ".tmp");
        FileOutputStream out = null;
        try {
            new File(directory()).mkdirs();
            out = new FileOutputStream(tmp);
            out.write(jpeg);
            out.close();
            out = null;
            if (!tmp.renameTo(new File(path))) {
                ZebraLog.e(TAG, "Failed to rename " + tmp);
                return false;
            }
        } catch (Exception e) {
            ZebraLog.e(TAG, "Failed to write image", e);
            return false;
        } finally {
            Util.closeSilently(out);
        }

        ContentValues values = new ContentValues(9);
        values.put(ImageColumns.TITLE, title);
        values.put(ImageColumns.DISPLAY_NAME, title + ".jpg");
        values.put(ImageColumns.MIME_TYPE, "image/jpeg");
        // Clockwise rotation in degrees: 0, 90, 180 or 270.
        values.put(ImageColumns.ORIENTATION, orientation);
        values.put(ImageColumns.DATA, path);
        values.put(ImageColumns.SIZE, jpeg.length);
        values.put(ImageColumns.WIDTH, width);
        values.put(ImageColumns.HEIGHT, height);
        if (location != null) {
            values.put(ImageColumns.LATITUDE, location.getLatitude());
            values.put(ImageColumns.LONGITUDE, location.getLongitude());
        }
        try {
            resolver.update(uri, values, null, null);
        } catch (Throwable th) {
            // The file is written; the media scanner still finds it later.
            ZebraLog.e(TAG, "Failed to update image " + uri, th);
            return false;
        }
        return true;
    }

    public static void deleteImage(ContentResolver resolver, Uri uri) {
        try {
            resolver.delete(uri, null, null);
        } catch (Throwable th) {
            ZebraLog.e(TAG, "Failed to delete image: " + uri, th);
        }
    }
}
