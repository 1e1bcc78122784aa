/*
 * A demo entry screen for the camera. It prepares the SDK and watermark state, then on a button
 * tap checks the device, external storage and free space before it launches CameraActivity for a
 * result. When the camera returns, the picture it reports is shown in the ImageView. The view is
 * blanked each time a capture starts, so an old picture does not stay on screen.
 */
package com.tencent.camera;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.camera.CameraActivity;
import com.android.camera.Storage;
import com.tencent.camera_sdk.DeviceMatchParse;
import com.tencent.watermark.WatermarkShow;
import com.tencent.zebra.ui.ZebraBaseActivity;
import com.tencent.zebra.ui.camera.CameraMainActivity;
import com.tencent.zebra.util.SdkUtils;
import com.tencent.zebra.util.log.ZebraLog;
import com.tencent.zebraqzonesdk.R;

import java.io.File;

public class StartActivity extends ZebraBaseActivity {
    public static final String TAG = "StartActivity";
    public static final int TAKE_PICTURE_CODE = 1;
    public static final int CAMERA_OK = 10001;
    /**
     * Equals 10002. onActivityResult handles only CAMERA_OK and CAMERA_SAVED, so a result with
     * this code leaves the view as it is.
     */
    public static final int CAMERA_ERROR = CAMERA_OK + 1;
    /** CameraActivity's result after a save (or a cancel from preview, without IMAGEPATH). */
    public static final int CAMERA_SAVED = 10007;
    private Button mButtonTakePicture;
    private ImageView mImageViewShow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zebra_start);
        // The set-up the plug-in's entry (CameraMainActivity) does before it opens the camera.
        SdkUtils.initForSdk(getThisActivity());
        WatermarkShow.getInstance().InitWithContext(getThisActivity());
        WatermarkShow.getInstance().setCameraSize(0);
        CameraMainActivity.initWatermarkData(0, 0);
        mButtonTakePicture = (Button) findViewById(R.id.take_picture);
        mImageViewShow = (ImageView) findViewById(R.id.show_picture);
        mButtonTakePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int nFunciton = Build.VERSION.SDK_INT;
                boolean bSupported = false;
                // Below API level 8 the device check is skipped and bSupported stays false, so
                // such devices always get the "not support" toast.
                if (nFunciton >= 8) {
                     bSupported = DeviceMatchParse.isDeviceSupport(getThisActivity(),
                            Build.MANUFACTURER, Build.MODEL,
                            getWindowManager().getDefaultDisplay().getWidth(),
                            getWindowManager().getDefaultDisplay().getHeight());
                }
                if (bSupported == false) {
                    // A duration of 1 is Toast.LENGTH_LONG. Each check shows its message and
                    // returns, so the checks run in order and the first failure stops the launch.
                    Toast.makeText(getThisActivity(), "not support", 1).show();
                    return;
                }
                if (!Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    Toast.makeText(getThisActivity(), "no sdcard", 1).show();
                    return;
                }

                // Needs a figure of at least 20000000 from Storage.getAvailableSpace(). For
                // example, 15000000 shows the toast and stops here, while 20000000 passes.
                if (Storage.getAvailableSpace() < 20000000L) {
                    Toast.makeText(getThisActivity(), "no enough space", 1)
                            .show();
                    return;
                }

                Intent intent = new Intent(getThisActivity(),
                        CameraActivity.class);
                // 根据需要传入照片大小
                intent.putExtra("PicHeight", 800);
                intent.putExtra("PicWidth", 600);
                startActivityForResult(CameraActivity.class, intent,
                        TAKE_PICTURE_CODE);
                // Runs right after the launch call, so the previous picture is cleared while the
                // camera is in front.
                mImageViewShow.setImageURI(null);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultcode, Intent data) {
        // Only the result code is checked, not requestCode. The view is updated for CAMERA_OK with a
        // SaveURI extra, or for the camera's CAMERA_SAVED with the saved file's IMAGEPATH.
        if (resultcode == CAMERA_OK || resultcode == CAMERA_SAVED) {
            if (data != null) {
                // A SaveURI extra wins. IMAGEPATH is turned into a file URI only when SaveURI is
                // missing. If both are missing, the view stays blank from the clear done at
                // launch.
                Uri picUri = data.getParcelableExtra("SaveURI");
                if (picUri == null && data.getStringExtra("IMAGEPATH") != null) {
                    picUri = Uri.fromFile(new File(data.getStringExtra("IMAGEPATH")));
                }
                if (picUri != null) {
                    ZebraLog.d(TAG, picUri.toString());
                    mImageViewShow.setImageURI(picUri);
                }
            }
        }
    }
    

}
