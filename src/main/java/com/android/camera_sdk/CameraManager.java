package com.android.camera_sdk;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.tencent.zebra.util.log.ZebraLog;

import java.io.IOException;

/**
 * Holds the camera device wrapper the module talks to. CameraHolder opens the device and hands
 * out its CameraProxy.
 */
public class CameraManager {
    private static final String TAG = "CameraManager";

    /**
     * Told when a preview start asked for by CameraProxy.startPreviewSync/Async has been done.
     */
    public interface StartPreviewCallback {
        void startPreviewEnd();
    }

    /**
     * Wrapper over android.hardware.Camera. Calls go straight to the device on the calling thread;
     * the device delivers its callbacks on the main thread when it was opened off a looper thread.
     */
    public static class CameraProxy {
        private final Camera mCamera;
        private final Handler mMainHandler = new Handler(Looper.getMainLooper());
        private volatile boolean mReleased;

        CameraProxy(Camera camera) {
            mCamera = camera;
        }

        public Camera getCamera() {
            return mCamera;
        }

        void release() {
            mReleased = true;
            mCamera.release();
        }

        void reconnect() throws IOException {
            mCamera.reconnect();
        }

        public Camera.Parameters getParameters() {
            return mCamera.getParameters();
        }

        public void setParameters(Camera.Parameters params) {
            mCamera.setParameters(params);
        }

        /**
         * Attaches the display surface; with no surface texture the preview is drawn into it.
         */
        public void setPreviewDisplayAsync(SurfaceHolder holder) throws IOException {
            mCamera.setPreviewDisplay(holder);
        }

        /**
         * Starts the preview and tells the callback at once, on the calling thread.
         */
        public void startPreviewSync(StartPreviewCallback callback) {
            mCamera.startPreview();
            if (callback != null) {
                callback.startPreviewEnd();
            }
        }

        /**
         * Starts the preview; the callback is told later on the main thread, unless the device
         * has been released by then.
         */
        public void startPreviewAsync(final StartPreviewCallback callback) {
            mCamera.startPreview();
            if (callback != null) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mReleased) {
                            callback.startPreviewEnd();
                        }
                    }
                });
            }
        }

        public void stopPreview() {
            mCamera.stopPreview();
        }

        public void autoFocus(Camera.AutoFocusCallback callback) {
            mCamera.autoFocus(callback);
        }

        public void cancelAutoFocus() {
            mCamera.cancelAutoFocus();
        }

        public void setAutoFocusMoveCallback(Camera.AutoFocusMoveCallback callback) {
            mCamera.setAutoFocusMoveCallback(callback);
        }

        public void setPreviewCallback(Camera.PreviewCallback callback) {
            mCamera.setPreviewCallback(callback);
        }

        public void setZoomChangeListener(Camera.OnZoomChangeListener listener) {
            mCamera.setZoomChangeListener(listener);
        }

        public void setFaceDetectionListener(Camera.FaceDetectionListener listener) {
            mCamera.setFaceDetectionListener(listener);
        }

        public void setErrorCallback(Camera.ErrorCallback callback) {
            mCamera.setErrorCallback(callback);
        }

        /**
         * Takes a picture. The postview picture is not asked for: the module only times it and
         * falls back to the raw callback's time without it. cameraState and focusState are the
         * module's camera and focus states at the shot, logged with it.
         */
        public void takePicture2(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                Camera.PictureCallback postview, Camera.PictureCallback jpeg, int cameraState,
                int focusState) {
            ZebraLog.d(TAG, "takePicture cameraState=" + cameraState + " focusState=" + focusState);
            mCamera.takePicture(shutter, raw, jpeg);
        }
    }
}
