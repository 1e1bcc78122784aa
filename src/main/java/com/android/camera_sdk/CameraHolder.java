package com.android.camera_sdk;

import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;

/**
 * Opens, keeps and releases the one camera device of the process. The device may be kept open
 * for a while after release() (see keep), so that reopening the same camera is quick.
 */
public class CameraHolder {
    private static final int RELEASE_CAMERA = 1;
    private static CameraHolder sHolder;

    private CameraManager.CameraProxy mCameraDevice;
    private Camera.Parameters mParameters;
    private int mCameraId = -1;
    /** True between open() and release(); a second open() in between fails its assertion. */
    private boolean mCameraOpened;
    /** release() before this time only stops the preview; the device is released then. */
    private long mKeepBeforeTime;

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == RELEASE_CAMERA) {
                synchronized (CameraHolder.this) {
                    // A camera opened again meanwhile stays open.
                    if (!mCameraOpened) {
                        release();
                    }
                }
            }
        }
    };

    public static synchronized CameraHolder instance() {
        if (sHolder == null) {
            sHolder = new CameraHolder();
        }
        return sHolder;
    }

    private CameraHolder() {
    }

    /**
     * A camera opened twice without release() throws AssertionError, which the module reports as
     * a double open; a device that cannot be opened throws CameraHardwareException.
     */
    public synchronized CameraManager.CameraProxy open(int cameraId)
            throws CameraHardwareException {
        if (mCameraOpened) {
            throw new AssertionError("camera " + mCameraId + " is already open");
        }
        if (mCameraDevice != null && mCameraId != cameraId) {
            mCameraDevice.release();
            mCameraDevice = null;
            mCameraId = -1;
        }
        if (mCameraDevice == null) {
            try {
                Camera camera = Camera.open(cameraId);
                if (camera == null) {
                    throw new RuntimeException("no camera " + cameraId);
                }
                mCameraDevice = new CameraManager.CameraProxy(camera);
                mCameraId = cameraId;
            } catch (RuntimeException e) {
                throw new CameraHardwareException(e);
            }
            mParameters = mCameraDevice.getParameters();
        } else {
            // The kept device: take it back and restore its parameters.
            try {
                mCameraDevice.reconnect();
            } catch (IOException e) {
                throw new CameraHardwareException(e);
            }
            mCameraDevice.setParameters(mParameters);
        }
        mCameraOpened = true;
        mHandler.removeMessages(RELEASE_CAMERA);
        mKeepBeforeTime = 0;
        return mCameraDevice;
    }

    public synchronized void release() {
        if (mCameraDevice == null) {
            return;
        }
        long now = System.currentTimeMillis();
        if (now < mKeepBeforeTime) {
            if (mCameraOpened) {
                mCameraOpened = false;
                mCameraDevice.stopPreview();
            }
            mHandler.sendEmptyMessageDelayed(RELEASE_CAMERA, mKeepBeforeTime - now);
            return;
        }
        mCameraOpened = false;
        mCameraDevice.release();
        mCameraDevice = null;
        mParameters = null;
        mCameraId = -1;
    }

    /**
     * The next release() within time ms keeps the device open until then.
     */
    public synchronized void keep(int time) {
        mKeepBeforeTime = System.currentTimeMillis() + time;
    }

    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    /**
     * The information of every camera, indexed by camera id.
     */
    public CameraInfo[] getCameraInfo() {
        CameraInfo[] info = new CameraInfo[getNumberOfCameras()];
        for (int i = 0; i < info.length; i++) {
            info[i] = new CameraInfo();
            Camera.getCameraInfo(i, info[i]);
        }
        return info;
    }

    /** The first back-facing camera, or -1. */
    public int getBackCameraId() {
        return findCamera(CameraInfo.CAMERA_FACING_BACK);
    }

    /** The first front-facing camera, or -1. */
    public int getFrontCameraId() {
        return findCamera(CameraInfo.CAMERA_FACING_FRONT);
    }

    public static boolean isFrontCamera(int cameraId) {
        CameraInfo[] info = instance().getCameraInfo();
        return cameraId >= 0 && cameraId < info.length
                && info[cameraId].facing == CameraInfo.CAMERA_FACING_FRONT;
    }

    private int findCamera(int facing) {
        CameraInfo[] info = getCameraInfo();
        for (int i = 0; i < info.length; i++) {
            if (info[i].facing == facing) {
                return i;
            }
        }
        return -1;
    }
}
