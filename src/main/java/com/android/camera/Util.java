package com.android.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.OrientationEventListener;
import android.view.Surface;

import com.android.camera_sdk.CameraHardwareException;
import com.android.camera_sdk.CameraHolder;
import com.android.camera_sdk.CameraManager;
import com.tencent.camera_sdk.PhoneProperty;
import com.tencent.common.Exif;
import com.tencent.zebra.util.log.ZebraLog;
import com.tencent.zebraqzonesdk.R;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Camera helpers: orientation math, JPEG orientation and mirroring, preview size choice, opening
 * the camera, capability checks and the new-picture broadcast.
 */
public class Util {
    private static final String TAG = "Util";
    /** Extra of a camera intent naming the camera facing to start with. */
    private static final String EXTRAS_CAMERA_FACING = "android.intent.extras.CAMERA_FACING";
    /** Degrees the device must turn past a 45 degree boundary before the orientation changes. */
    private static final int ORIENTATION_HYSTERESIS = 5;
    private static final int JPEG_QUALITY = 95;

    private static ImageFileNamer sImageFileNamer;

    private Util() {
    }

    /**
     * Reads the photo file name pattern; must run before createJpegName.
     */
    public static void initialize(Context context) {
        sImageFileNamer = new ImageFileNamer(
                context.getString(R.string.zebra_image_file_name_format));
    }

    /**
     * The photo title for a date: the name pattern, with _1, _2... for more photos in the same
     * second.
     */
    public static String createJpegName(long dateTaken) {
        synchronized (sImageFileNamer) {
            return sImageFileNamer.generateName(dateTaken);
        }
    }

    /** The display rotation in degrees: 0, 90, 180 or 270. */
    public static int getDisplayRotation(Activity activity) {
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * The preview rotation for Camera.setDisplayOrientation at this display rotation; the front
     * camera's preview is mirrored, so its turn is counted the other way.
     */
    public static int getDisplayOrientation(int degrees, int cameraId) {
        CameraInfo info = new CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * A preview rotation configured for this device and camera; 0 when the computed one applies.
     * Such values exist for platforms before Android 4.0 only.
     */
    public static int getPreviewDegree(int cameraId) {
        if (Build.VERSION.SDK_INT >= 14) {
            return 0;
        }
        PhoneProperty property = PhoneProperty.instance();
        return CameraHolder.isFrontCamera(cameraId) ? property.getFrontPreviewOrientation23()
                : property.getPreviewOrientation23();
    }

    /**
     * The rotation the picture must get for a device held at orientation degrees (clockwise
     * from its natural position), as for Camera.Parameters.setRotation. 0 when unknown.
     */
    public static int getJpegRotation(int cameraId, int orientation) {
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return 0;
        }
        CameraInfo info = CameraHolder.instance().getCameraInfo()[cameraId];
        if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
            return (info.orientation - orientation + 360) % 360;
        }
        return (info.orientation + orientation) % 360;
    }

    /**
     * The EXIF orientation configured for this device and camera at a device orientation of 0,
     * 90, 180 or 270; 0 when the camera's own orientation stands.
     */
    public static int getJpegDegree(int cameraId, int orientation) {
        PhoneProperty p = PhoneProperty.instance();
        boolean front = CameraHolder.isFrontCamera(cameraId);
        int[] degrees;
        if (Build.VERSION.SDK_INT >= 14) {
            degrees = front
                    ? new int[] {p.getFrontPhotoRotateDegree_40_0(), p.getFrontPhotoRotateDegree_40_90(),
                            p.getFrontPhotoRotateDegree_40_180(), p.getFrontPhotoRotateDegree_40_270()}
                    : new int[] {p.getBackPhotoRotateDegree_40_0(), p.getBackPhotoRotateDegree_40_90(),
                            p.getBackPhotoRotateDegree_40_180(), p.getBackPhotoRotateDegree_40_270()};
        } else {
            degrees = front
                    ? new int[] {p.getFrontPhotoRotateDegree_23_0(), p.getFrontPhotoRotateDegree_23_90(),
                            p.getFrontPhotoRotateDegree_23_180(), p.getFrontPhotoRotateDegree_23_270()}
                    : new int[] {p.getBackPhotoRotateDegree_23_0(), p.getBackPhotoRotateDegree_23_90(),
                            p.getBackPhotoRotateDegree_23_180(), p.getBackPhotoRotateDegree_23_270()};
        }
        return degrees[((orientation % 360 + 360) % 360) / 90];
    }

    /**
     * Rounds a sensor orientation to 0, 90, 180 or 270, keeping the previous one until the device
     * is clearly past the 45 degree boundary.
     */
    public static int roundOrientation(int orientation, int orientationHistory) {
        boolean changeOrientation;
        if (orientationHistory == OrientationEventListener.ORIENTATION_UNKNOWN) {
            changeOrientation = true;
        } else {
            int dist = Math.abs(orientation - orientationHistory);
            dist = Math.min(dist, 360 - dist);
            changeOrientation = (dist >= 45 + ORIENTATION_HYSTERESIS);
        }
        if (changeOrientation) {
            return ((orientation + 45) / 90 * 90) % 360;
        }
        return orientationHistory;
    }

    /**
     * The JPEG with its EXIF orientation set to degrees; null when it cannot be rewritten.
     */
    public static byte[] writeOrientation(byte[] jpeg, int degrees) {
        File file = null;
        try {
            file = File.createTempFile("orientation", ".jpg");
            writeFile(file, jpeg);
            Exif.setOrientation(degrees, file.getPath());
            return readFile(file);
        } catch (IOException e) {
            ZebraLog.e(TAG, "writeOrientation failed", e);
            return null;
        } finally {
            if (file != null) {
                file.delete();
            }
        }
    }

    /**
     * Mirrors a front camera picture as the preview showed it: left and right are swapped as the
     * picture is seen at its EXIF orientation, which the result keeps. A picture that does not
     * decode is returned as is; null when the result cannot be written.
     */
    public static byte[] setFrontCameraJpeg(byte[] jpeg, int orientation) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (bitmap == null) {
            return jpeg;
        }
        Matrix matrix = new Matrix();
        if (orientation % 180 == 0) {
            matrix.setScale(-1, 1);
        } else {
            matrix.setScale(1, -1);
        }
        Bitmap mirrored = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);
        bitmap.recycle();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        mirrored.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        mirrored.recycle();
        return orientation == 0 ? out.toByteArray() : writeOrientation(out.toByteArray(), orientation);
    }

    /**
     * Writes the bitmap as JPEG to name.jpg on external storage and returns its path.
     */
    public static String saveBitmap(String name, Bitmap bitmap) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), name + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
                throw new IOException("cannot encode " + file);
            }
        } finally {
            out.close();
        }
        return file.getPath();
    }

    public static void closeSilently(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            // Nothing to do.
        }
    }

    /**
     * Of the preview sizes with the target aspect ratio, the one whose height is closest to the
     * screen's short side; of all sizes if none has that ratio. Null without sizes.
     */
    public static Size getOptimalPreviewSize(Activity activity, List<Size> sizes,
            double targetRatio) {
        // Use a very small tolerance because we want an exact match.
        final double ASPECT_TOLERANCE = 0.001;
        if (sizes == null) {
            return null;
        }
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        int targetHeight = Math.min(point.x, point.y);
        Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        for (Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
                continue;
            }
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }
        if (optimalSize == null) {
            ZebraLog.w(TAG, "No preview size match the aspect ratio");
            for (Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }

    public static boolean isSupported(String value, List<String> supported) {
        return supported != null && supported.indexOf(value) >= 0;
    }

    /**
     * The flash modes the camera offers; empty when it has no flash (none, or "off" only), null
     * without parameters.
     */
    public static List<String> getSupportFlashModes(Context context, Parameters parameters) {
        if (parameters == null) {
            return null;
        }
        List<String> modes = parameters.getSupportedFlashModes();
        if (modes == null || (modes.size() == 1 && Parameters.FLASH_MODE_OFF.equals(modes.get(0)))) {
            return new ArrayList<String>();
        }
        return modes;
    }

    public static boolean isFocusAreaSupported(Parameters params) {
        return params.getMaxNumFocusAreas() > 0
                && isSupported(Parameters.FOCUS_MODE_AUTO, params.getSupportedFocusModes());
    }

    public static boolean isMeteringAreaSupported(Parameters params) {
        return params.getMaxNumMeteringAreas() > 0;
    }

    public static boolean isAutoExposureLockSupported(Parameters params) {
        return params.isAutoExposureLockSupported();
    }

    public static boolean isAutoWhiteBalanceLockSupported(Parameters params) {
        return params.isAutoWhiteBalanceLockSupported();
    }

    public static boolean isContinousFocusSupported(Parameters params) {
        return isSupported(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE,
                params.getSupportedFocusModes());
    }

    /**
     * The camera id a camera intent asks for with its facing extra, or -1.
     */
    public static int getCameraFacingIntentExtras(Activity activity) {
        int facing = activity.getIntent().getIntExtra(EXTRAS_CAMERA_FACING, -1);
        if (facing == CameraInfo.CAMERA_FACING_FRONT) {
            return CameraHolder.instance().getFrontCameraId();
        } else if (facing == CameraInfo.CAMERA_FACING_BACK) {
            return CameraHolder.instance().getBackCameraId();
        }
        return -1;
    }

    /**
     * Opens the camera; a camera disabled by device policy counts as a hardware failure.
     */
    public static CameraManager.CameraProxy openCamera(Activity activity, int cameraId)
            throws CameraHardwareException {
        DevicePolicyManager dpm = (DevicePolicyManager) activity.getSystemService(
                Context.DEVICE_POLICY_SERVICE);
        if (dpm != null && dpm.getCameraDisabled(null)) {
            throw new CameraHardwareException(new RuntimeException("camera disabled by policy"));
        }
        return CameraHolder.instance().open(cameraId);
    }

    public static void broadcastNewPicture(Context context, Uri uri) {
        context.sendBroadcast(new Intent(Camera.ACTION_NEW_PICTURE, uri));
        // Keep compatibility
        context.sendBroadcast(new Intent("com.android.camera.NEW_PICTURE", uri));
    }

    /**
     * Shows the error in a dialog whose button finishes the activity.
     */
    public static void showErrorAndFinish(final Activity activity, int msgId) {
        new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle(R.string.zebra_camera_error_title)
                .setMessage(msgId)
                .setNeutralButton(R.string.zebra_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .show();
    }

    private static void writeFile(File file, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    private static byte[] readFile(File file) throws IOException {
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            int n = 0;
            while (n < data.length) {
                int read = in.read(data, n, data.length - n);
                if (read < 0) {
                    throw new IOException("short read " + file);
                }
                n += read;
            }
        } finally {
            in.close();
        }
        return data;
    }

    /**
     * Names photos by date with a SimpleDateFormat pattern.
     */
    private static class ImageFileNamer {
        private final SimpleDateFormat mFormat;
        private long mLastDate;
        private int mSameSecondCount;

        ImageFileNamer(String format) {
            mFormat = new SimpleDateFormat(format);
        }

        String generateName(long dateTaken) {
            String result = mFormat.format(new Date(dateTaken));
            // If the last name was generated for the same second, _1, _2, etc. are appended.
            if (dateTaken / 1000 == mLastDate / 1000) {
                mSameSecondCount++;
                result += "_" + mSameSecondCount;
            } else {
                mLastDate = dateTaken;
                mSameSecondCount = 0;
            }
            return result;
        }
    }
}
