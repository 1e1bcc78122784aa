package com.tencent.cameraui;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.android.camera.CameraActivity;
import com.android.camera.ui.RotateImageView;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.zebra.logic.datamgr.DataManager;
import com.tencent.zebra.util.log.ZebraLog;
import com.tencent.zebraqzonesdk.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * The camera screen as the watermark camera opens it (CameraMainActivity): CameraActivity with
 * the QZone camera bars, their back and cancel buttons wired to cancel, and the photo the host
 * handed over (pic_path) loaded straight into the preview.
 */
public class QzoneCameraActivity extends CameraActivity {
    private static final String TAG = "QzoneCameraActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        // The host's photo, when it exists, is edited instead of taking one (in the down strategy
        // instead of opening the system camera); it is shown once the screen is up.
        final String path = DataManager.getInstance().getPicPathFromQzone();
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadPictureToPreview(new File(path));
                }
            });
        }
    }

    /**
     * The back button (top bar) and the cancel button (bottom bar) both cancel: from the camera
     * they leave it, from the preview they drop the photo.
     */
    @Override
    protected void specialInit() {
        super.specialInit();
        mLeftTopButton = (RotateImageView) findViewById(R.id.back_button);
        mLeftTopButton.setOnClickListener(mOnCancelClickListener);
        mCancelButton = (Button) findViewById(R.id.cancel);
        mCancelButton.setOnClickListener(mOnCancelClickListener);
    }

    @Override
    public int getTopBarLayoutId() {
        return R.layout.zebra_qzone_camera_top_bar;
    }

    @Override
    public int getBottomBarLayoutId() {
        return R.layout.zebra_qzone_camera_bottom_bar;
    }

    /**
     * A capture request returns the photo it takes, so the album (R.id.albumbg, which holds the
     * album buttons) goes.
     */
    @Override
    public void hidePictureButton() {
        View album = findViewById(R.id.albumbg);
        if (album != null) {
            album.setVisibility(View.GONE);
        }
    }

    /**
     * Turned off once a photo is taken: the photo is on its way to the preview, which has its own
     * cancel (the back button).
     */
    @Override
    public void setEnableedCancelBtn(boolean enable) {
        if (mCancelButton != null) {
            mCancelButton.setEnabled(enable);
        }
    }

    /**
     * Shows the photo file in the preview, as a photo from the system camera is shown.
     */
    private void loadPictureToPreview(File photo) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(photo);
            byte[] data = new byte[(int) photo.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            WatermarkDataManager.getInstance().PHOTO_JPEG_DATA = data;
            mChosenFilePath = photo.getPath();
            JumpToPreviewPhotoActivity(Uri.fromFile(photo));
        } catch (IOException e) {
            ZebraLog.e(TAG, "Failed to read " + photo, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
