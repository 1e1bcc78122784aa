package com.android.camera;

import android.view.SurfaceHolder;
import android.view.View;

import com.android.camera.ui.PreviewSurfaceView;
import com.tencent.zebra.util.log.ZebraLog;
import com.tencent.zebraqzonesdk.R;

import java.io.IOException;

/**
 * The photo module of the camera screen. The GL filter path (PhotoModuleRender) is off in this
 * build: WMCProperty.IsUseFilter is false, init clears mUseFilter, and CameraActivity clears
 * ApiHelper.HAS_SURFACE_TEXTURE before creating the module. So the camera draws its preview
 * straight into the PreviewSurfaceView (R.id.preview_surface_view) of layoutID(), whose holder
 * reaches PhotoModule through its SurfaceHolder.Callback.
 */
public class PhotoModuleFilter extends PhotoModule {
    private static final String TAG = "PhotoModuleFilter";

    @Override
    int layoutID() {
        return R.layout.zebra_photo_module;
    }

    @Override
    public void init(CameraActivity activity, View root, boolean reuseNail) {
        super.init(activity, root, reuseNail);
        // The surface is created only once the screen is laid out, after init, so no callback is
        // missed.
        mPreviewSurfaceView = (PreviewSurfaceView) root.findViewById(R.id.preview_surface_view);
        mPreviewSurfaceView.getHolder().addCallback(this);
    }

    /**
     * Runs in startPreview, before the preview starts: turns the preview to the display (plus
     * the device's extra degrees, rotateCamera) and gives the camera the surface when there is one
     * already. Otherwise the surface is set when it comes (surfaceChanged, or START_PREVIEW_DONE
     * after the first start).
     */
    @Override
    void initialRenderPreview() {
        int degrees = (mDisplayOrientation + mAddDisplayOrientation) % 360;
        mCameraDevice.getCamera().setDisplayOrientation(degrees);
        if (mFocusManager != null) {
            mFocusManager.setDisplayOrientation(degrees);
        }
        SurfaceHolder holder = mCameraSurfaceHolder;
        if (holder != null) {
            try {
                mCameraDevice.setPreviewDisplayAsync(holder);
            } catch (IOException e) {
                // The surface is going away; the next surfaceChanged gives the camera the new one.
                ZebraLog.e(TAG, "setPreviewDisplay failed", e);
            }
        }
    }

    /**
     * Nothing is held for the preview besides the camera, which PhotoModule has closed: the
     * surface belongs to the surface view and outlives the pause while the screen stays visible.
     */
    @Override
    void releaseRenderPreview() {
    }

    /**
     * Shows or hides the composition lines over the preview (the render overlay's background).
     */
    @Override
    void setDrawAssistLine(boolean isAssist) {
        View overlay = mRootView.findViewById(R.id.render_overlay);
        if (overlay != null) {
            overlay.setBackgroundResource(isAssist ? R.drawable.zebra_compositionline_bg : 0);
        }
    }
}
