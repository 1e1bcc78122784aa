package com.android.camera_sdk;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.SystemClock;

import com.micro.filter.BaseFilterTool;

/**
 * The preview renderer. The GL filter library draws nothing here (filters are off), so the camera
 * draws its plain preview itself; this class watches the preview frames (install it with
 * CameraProxy.setPreviewCallback) to count the frame rate and to hand out the last frame as a
 * picture on snapShot().
 */
public class PhotoModuleRender implements Camera.PreviewCallback {
    public interface PhotoModuleRenderListener {
        /** The picture asked for by snapShot(). */
        void onSnapBitmap(Bitmap bitmap);

        /** A picture the filter has been applied to. */
        void onFilterBitmap(Bitmap bitmap);

        /** Preview frames drawn in the last second. */
        void onFps(int fps);

        boolean isFrontCamera();
    }

    private final PhotoModuleRenderListener mListener;
    private BaseFilterTool mFilter;
    private byte[] mFrame;
    private int mFrameWidth;
    private int mFrameHeight;
    private long mFpsStart;
    private int mFpsCount;

    public PhotoModuleRender(PhotoModuleRenderListener listener) {
        mListener = listener;
    }

    /**
     * The filter to draw the preview with; kept for when the filter library renders.
     */
    public void setFilter(BaseFilterTool filter) {
        mFilter = filter;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (data == null) {
            return;
        }
        // Preview frames are NV21, 12 bits a pixel; the size is read again when it changes.
        if (data.length != mFrameWidth * mFrameHeight * 3 / 2) {
            Camera.Size size = camera.getParameters().getPreviewSize();
            mFrameWidth = size.width;
            mFrameHeight = size.height;
        }
        mFrame = data;
        long now = SystemClock.uptimeMillis();
        mFpsCount++;
        if (now - mFpsStart >= 1000) {
            mListener.onFps(mFpsCount);
            mFpsStart = now;
            mFpsCount = 0;
        }
    }

    /**
     * Hands the last preview frame to onSnapBitmap, turned upright for the portrait screen and
     * mirrored for the front camera as the preview shows it. Nothing before the first frame.
     */
    public void snapShot() {
        byte[] frame = mFrame;
        if (frame == null || frame.length < mFrameWidth * mFrameHeight * 3 / 2) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(toArgb(frame, mFrameWidth, mFrameHeight),
                mFrameWidth, mFrameHeight, Bitmap.Config.ARGB_8888);
        boolean front = mListener.isFrontCamera();
        CameraHolder holder = CameraHolder.instance();
        int id = front ? holder.getFrontCameraId() : holder.getBackCameraId();
        Matrix matrix = new Matrix();
        if (id >= 0) {
            matrix.postRotate(holder.getCameraInfo()[id].orientation);
        }
        if (front) {
            matrix.postScale(-1, 1);
        }
        if (!matrix.isIdentity()) {
            Bitmap turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
            if (turned != bitmap) {
                bitmap.recycle();
                bitmap = turned;
            }
        }
        mListener.onSnapBitmap(bitmap);
    }

    /**
     * NV21 (a full Y plane, then V and U interleaved at half resolution) to ARGB pixels, with the
     * integer BT.601 formulas.
     */
    private static int[] toArgb(byte[] nv21, int width, int height) {
        int[] argb = new int[width * height];
        for (int j = 0; j < height; j++) {
            int uvRow = width * height + (j >> 1) * width;
            for (int i = 0; i < width; i++) {
                int y = Math.max((nv21[j * width + i] & 0xff) - 16, 0) * 1192;
                int v = (nv21[uvRow + (i & ~1)] & 0xff) - 128;
                int u = (nv21[uvRow + (i & ~1) + 1] & 0xff) - 128;
                int r = clamp(y + 1634 * v);
                int g = clamp(y - 833 * v - 400 * u);
                int b = clamp(y + 2066 * u);
                argb[j * width + i] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00)
                        | ((b >> 10) & 0xff);
            }
        }
        return argb;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 262143 ? 262143 : value);
    }
}
