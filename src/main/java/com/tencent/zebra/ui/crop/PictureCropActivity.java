/*
 * Lets the user crop a picture, given by URI in the launching intent, to a 4:3 or 3:4 frame, and
 * returns the saved file's path to the caller. Everything runs through one Handler. onCreate
 * queues a loading dialog and, 200 ms later, a background decode; a successful decode posts
 * message 0, which builds the views and a MyImageView over the bitmap. Pictures whose ratio is
 * already close to either frame are confirmed at once, while others get the crop UI until the user
 * taps confirm. Confirm queues SAVE_ACTION, which asks MyImageView to save and puts the path in
 * the "OutPutCropPhotoPath" result extra; failure paths call cancelResult and finish.
 */
package com.tencent.zebra.ui.crop;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.tencent.watermark.PixDpUtil;
import com.tencent.zebra.logic.datamgr.DataManager;
import com.tencent.zebra.ui.ZebraBaseActivity;
import com.tencent.zebra.ui.camera.CameraMainActivity;
import com.tencent.zebra.util.log.ZebraLog;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebra.util.report.ReportInfo;
import com.tencent.zebraqzonesdk.R;

/**
 * Serves as its own click listener, but the listeners are attached only when message 0 runs
 * initUI, so no button reacts before the decode has finished.
 */
public class PictureCropActivity extends ZebraBaseActivity implements View.OnClickListener{

    private static final String TAG = "PictureCropActivity";

    /**
     * Read from the "image_uri" extra; when it is null, onCreate only logs that and the null is
     * still passed to PixDpUtil.getBitmap.
     */
    private Uri path;

    /**
     * Handler message codes. Code 0 has no constant and means the bitmap has been decoded into
     * mSelBitmap, so the UI can be built.
     */
    private static final int SAVE_ACTION = 4098;
    private static final int SHOW_DLG = 4096;
    private static final int DISMISS_DLG = 4097;
    private static final int CHECK_BMP_EMPTY = 4099;
    private static final int SHOW_TOAST = 4100;
    private static final int SHOW_LOADING_DLG = 4101;

    private Bitmap bitmapContent;
    private static final int MASK_MARGIN = 10;
    ProgressDialog mProgressDialog;

    private Rect innerRect;

    private int scale_src_point_x = 0;
    private int scale_src_point_y = 0;
    private int scale_bmp_src_w = 0;
    private int scale_bmp_src_h = 0;
    private int scale_iv_src_w = 0;
    private int scale_iv_src_h = 0;
    private float scale_w_size = 0;
    private float scale_h_size = 0;

    private int screen_w = 0;
    private int screen_h = 0;

    private int pWidth = 0;
    private int pHeight = 0;

    private ImageView ivMain;

    /**
     * 4:3
     */
    private static final int MASK_FOUR_THREE = 0;
    /**
     * 3:4
     */
    private static final int MASK_THREE_FOUR = 1;

    private int currentMask;

    /**
     * Written by the background thread started for CHECK_BMP_EMPTY and read on the handler thread
     * only after that thread posts message 0.
     */
    private Bitmap mSelBitmap;
    private AbsoluteLayout ivParent;
    private ImageButton ibRotate;
    private ImageButton ibRatio;
    private Button btnCancel;
    private Button btnConfirm;
    private MyImageView myImageView;

    private ScaleGestureDetector mScaleGestureDetector;

    private Handler handler;

    /**
     * Width-to-height ranges, bounds included, that let a picture skip the crop UI: landscape 1.25
     * up to LAND_RATIO_MAX, portrait PORT_RATIO_MIN up to 0.8.
     */
    private static final double LAND_RATIO_MIN = 5d / 4d;
    private static final double LAND_RATIO_MAX = 1.4000000000000001;
    private static final double PORT_RATIO_MIN = 0.7142857142857143;
    private static final double PORT_RATIO_MAX = 0.8d;
    private int bitmapWidth;
    private int bitmapHeight;

    /**
     * Filled from the decode bundle's "org_size" key and left empty when the key is absent; it is
     * added to the confirm report only when non-empty.
     */
    private String picOrgSize = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.zebra_crop_main);

        // The cover is shown from the start and stays up while loading; it is hidden only when the
        // crop UI is actually offered, and it stays up for quick crops.
        final View mCrop_cpver=findViewById(R.id.crop_cover);
        if (mCrop_cpver != null) {
            mCrop_cpver.setVisibility(View.VISIBLE);
        }

        path = getIntent().getParcelableExtra("image_uri");
        initHandler();
        // The loading dialog is handled first; 200 ms later CHECK_BMP_EMPTY starts the decode on a
        // new thread.
        handler.sendEmptyMessage(SHOW_LOADING_DLG);
        handler.sendEmptyMessageDelayed(CHECK_BMP_EMPTY, 200);

        if (path != null) {
            ZebraLog.d(TAG,"PictureCropActivity onCreate path.s="+path.getPath());
        }else {
            ZebraLog.d(TAG,"PictureCropActivity onCreate path==null");
        }
    }

    private void initUI(){
        findView();
        setClick();
    }

    private void findView(){
        btnCancel = (Button) findViewById(R.id.crop_cancel);
        btnConfirm = (Button) findViewById(R.id.crop_confirm);
        ibRotate = (ImageButton) findViewById(R.id.rotate);
        ibRatio = (ImageButton)findViewById(R.id.ratio);
        ivParent = (AbsoluteLayout)findViewById(R.id.image_parent);
    }

    private void setClick(){
        btnCancel.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        ibRotate.setOnClickListener(this);
        ibRatio.setOnClickListener(this);
    }

    private void initHandler() {
        // Built with the no-argument constructor inside onCreate, so it uses the main looper and
        // every branch below runs on the UI thread, including the save.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A toast still shows after finish(), which the failures call right after asking for it.
                if (PictureCropActivity.this.isFinishing() && msg.what != SHOW_TOAST) {
                    return;
                }

                if (PictureCropActivity.this.isDetached()) {
                    return;
                }

                if (msg.what == 0) {
                    try {
                        initUI();
                        // A null bitmap here cancels and finishes, without showing any toast.
                        if(mSelBitmap != null ) {
                            myImageView = new MyImageView(PictureCropActivity.this, mSelBitmap);
                            ivParent.addView(myImageView);
                            // Pictures already near 4:3 or 3:4 are saved right away without showing the crop UI
                            if (canQuickCrop(mSelBitmap.getWidth(),mSelBitmap.getHeight())) {
                                View mCrop_cpver=findViewById(R.id.crop_cover);
                                if (mCrop_cpver != null) {
                                    mCrop_cpver.setVisibility(View.VISIBLE);
                                }
                                View mCrop_bty=findViewById(R.id.crop_confirm);
                                if (mCrop_bty != null) {
                                    // This simulates the confirm tap. Because canQuickCrop is
                                    // true, onClick queues no saving dialog, and the DISMISS_DLG
                                    // it schedules closes the loading dialog that is still open.
                                    mCrop_bty.performClick();
                                }
                            } else {
                                View mCrop_cpver=findViewById(R.id.crop_cover);
                                if (mCrop_cpver != null) {
                                    mCrop_cpver.setVisibility(View.GONE);
                                }
                                // Only this path closes the loading dialog directly; the quick
                                // path relies on the DISMISS_DLG that confirm queues.
                                handler.sendEmptyMessage(DISMISS_DLG);
                            }
                        }else{
                            handler.sendEmptyMessage(DISMISS_DLG);
                            cancelResult();
                            finish();
                        }
                    } catch (OutOfMemoryError error) {
                    	 // An OutOfMemoryError while building the view sets CameraMainActivity's
                    	 // static flag, shows a low-memory toast directly instead of through
                    	 // SHOW_TOAST, and cancels.
                    	 CameraMainActivity.SHOULD_KILL_PROCESS = true;
                    	 if(getThisActivity() != null) {
                             Toast
                                 .makeText(getThisActivity(), "内存不足，无法处理照片", Toast.LENGTH_LONG).show();
                         }
                         error.printStackTrace();
                         cancelResult();
                         finish();
                    } catch (Exception e) {
                        if(getThisActivity() != null) {
                            Toast
                                .makeText(getThisActivity(),
                                    getResources().getString(R.string.zebra_not_find_picture),
                                    Toast.LENGTH_LONG).show();
                        }
                        e.printStackTrace();
                        cancelResult();
                        finish();
                    }
                } else if (msg.what == SHOW_DLG) {
                    try {
                        try {
                            // Any dialog still held is dismissed before the field is overwritten,
                            // because afterwards nothing would hold a reference that could close
                            // it.
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Indeterminate and not cancelable, so the user cannot dismiss it while
                        // the save is pending.
                        mProgressDialog = ProgressDialog.show(getThisActivity(), null, "正在保存", true, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == DISMISS_DLG) {
                    try {
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == SHOW_LOADING_DLG) {
                    try {
                        mProgressDialog = ProgressDialog.show(getThisActivity(), null, "载入中", true, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (msg.what ==SAVE_ACTION) {
                    // The Runnable is called with run() rather than started on a thread, so saving
                    // happens synchronously inside this message on the UI thread.
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String picpath = onSaveClicked();

                                // The view is released right after saving, whether or not a path
                                // came back.
                                if (myImageView != null) {
                                    myImageView.recycleImage();
                                    myImageView = null;
                                }
                                ZebraLog.d(TAG, "PictureCropActivity onClick crop_confirm picpath="+ picpath);
                                // An empty path covers both a missing view, for which
                                // onSaveClicked returns "", and an empty result from saveImage.
                                if (TextUtils.isEmpty(picpath)) {
                                    Message msg = handler.obtainMessage(SHOW_TOAST);
                                    msg.arg1 = R.string.zebra_not_enough_memory;
                                    msg.sendToTarget();

                                    cancelResult();
                                    finish();
                                } else {
                                    Intent it = new Intent();
                                    it.putExtra("OutPutCropPhotoPath", picpath);
                                    setResult(RESULT_OK, it);
                                    finish();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                cancelResult();
                                finish();
                            }
                        }
                    }.run();
                } else if (msg.what == CHECK_BMP_EMPTY) {
                    // Decoding runs off the UI thread. Toasts and the ready signal come back as
                    // handler messages, but cancelResult and finish are called directly from this
                    // thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Bundle bundle = new Bundle();
                                mSelBitmap = PixDpUtil.getBitmap(getThisActivity(), path,bundle);
                                if (mSelBitmap == null) {
                                    Message msg = handler.obtainMessage(SHOW_TOAST);
                                    msg.arg1 = R.string.zebra_file_not_exsit_or_unvalid;
                                    msg.sendToTarget();
                                    // Clears any pending message 0 before cancelling, so the UI is
                                    // not built for a failed load; the loading dialog is left for
                                    // onDestroy to dismiss.
                                    handler.removeMessages(0);

                                    cancelResult();
                                    finish();
                                } else {
                                    if(bundle.containsKey("org_size")){
                                        picOrgSize = bundle.getString("org_size");
                                    }
                                    handler.sendEmptyMessage(0);
                                }
                            } catch (OutOfMemoryError error) {
                                // On OutOfMemoryError the loading dialog is closed here, and the
                                // low-memory toast is queued through SHOW_TOAST.
                                try {
                                    if (mProgressDialog != null) {
                                        mProgressDialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Message msg = handler.obtainMessage(SHOW_TOAST);
                                msg.arg1 = R.string.zebra_not_enough_memory;
                                msg.sendToTarget();

                                cancelResult();
                                finish();
                                ZebraLog.e("zebra", "OOM error.", error);
                            } catch (Exception e) {
                                try {
                                    if (mProgressDialog != null) {
                                        mProgressDialog.dismiss();
                                    }
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                                Message msg = handler.obtainMessage(SHOW_TOAST);
                                msg.arg1 = R.string.zebra_not_find_picture;
                                msg.sendToTarget();

                                cancelResult();
                                finish();
                                ZebraLog.e("zebra", "error.", e);
                            }
                        }
                    }).start();
                }else if (msg.what ==SHOW_TOAST) {
                    // arg1 carries a string resource id chosen by the sender.
                    int resid = msg.arg1;
                    if(getThisActivity() != null) {
                        Toast.makeText(getThisActivity(), resid, Toast.LENGTH_LONG).show();
                    }
                }
            }
        };

    }

    private void init() {
    }

    /**
     * Returns 0 until findView has run, because ivParent is assigned only there;
     * getImageViewHeight follows the same rule.
     */
    public int getImageViewWidth() {
        return ivParent != null? ivParent.getWidth() : 0;
    }

    public int getImageViewHeight() {
        return ivParent != null? ivParent.getHeight() : 0;
    }

    @Override
    public void onDestroy() {
        // A failure path can finish the activity while the loading or saving dialog is still
        // showing, so it is dismissed here before the window goes away.
        try {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        recycleImage();
        super.onDestroy();

    }

    /**
     * The field is nulled after release, so repeated calls from cancel, back and onDestroy only
     * request garbage collection again.
     */
    private void recycleImage(){
        if(myImageView != null){
            myImageView.recycleImage();
            myImageView = null;
        }
        System.gc();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.rotate:
            // No view means no bitmap was ever shown, so rotate, ratio and confirm cancel and
            // finish instead of acting; the same guard repeats below.
            if(myImageView == null){
                cancelResult();
                finish();
                return;
            }
            myImageView.rotate();
            break;
        case R.id.crop_cancel:
            recycleImage();
            cancelResult();
            finish();
            break;
        case R.id.ratio:
            if(myImageView == null){
                cancelResult();
                finish();
                return;
            }
            myImageView.changeMaskType();
            setRatioIcon();
            break;
        case R.id.crop_confirm:
            if (myImageView == null) {
                cancelResult();
                finish();
                return;
            }

            // Nothing happens when MyImageView reports that confirm is not available.
            if(myImageView.isConfirmAvailable()) {
                // Quick crops skip the saving dialog because the loading dialog is still up and
                // the DISMISS_DLG below will close it.
                if(! canQuickCrop(mSelBitmap.getWidth(), mSelBitmap.getHeight())) {
                    handler.sendEmptyMessage(SHOW_DLG);
                }
                try{
                    ReportInfo info =ReportInfo.create(2, 3);
                    // The numeric arguments to ReportInfo.create are passed through as they stand;
                    // the original size is attached only when it is known.
                    if(!TextUtils.isEmpty(picOrgSize)) {
                        info.setInitialsize(picOrgSize);
                    }
                    DataReport.getInstance().report(info);
                }catch(Exception e){
                    e.printStackTrace();
                }
                // Both messages have the same 100 ms delay and are queued in this order, so the
                // save runs first and the dialog closes afterwards. SHOW_DLG was sent with no
                // delay, so it is handled before either of them.
                handler.sendEmptyMessageDelayed(SAVE_ACTION, 100);
                handler.sendEmptyMessageDelayed(DISMISS_DLG, 100);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press recycles the image and then falls through to the default handling;
        // cancelResult is not called on this path.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                recycleImage();
                break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The icon follows the mask that MyImageView reports after changeMaskType has toggled it.
     */
    public void setRatioIcon(){
        if(myImageView != null){
            if(myImageView.beFourAndThree()){
                ibRatio.setImageResource(R.drawable.zebra_four_three);
            } else {
                ibRatio.setImageResource(R.drawable.zebra_three_four);
            }
        }
    }

    /**
     * Returns "" when no view exists, which SAVE_ACTION treats as a failed save.
     */
    private String onSaveClicked() {
        if( myImageView == null ) {
            return "";
        }
        return myImageView.saveImage();
    }

    private void rotate() {
        int width = bitmapContent.getWidth();
        int height = bitmapContent.getHeight();
        // postRotate(90) turns the picture a quarter turn clockwise, which swaps width and height
        // in the new bitmap.
        Matrix matrix = new Matrix();
        matrix.postRotate(90);

        // The old bitmap is recycled only after the rotated copy exists, and the ImageView is then
        // pointed at the new one.
        Bitmap tmpBitmap = bitmapContent;
        bitmapContent = Bitmap.createBitmap(bitmapContent, 0, 0, width, height, matrix, true);
        if (tmpBitmap != null) {
            tmpBitmap.recycle();
        }
        ivMain.setImageBitmap(bitmapContent);
    }

    /**
     * Whether the picture's aspect ratio is already close to 4:3 or 3:4.
     */
    private boolean canQuickCrop(int width, int height) {
        boolean result = false;
        double ratio = 0;
        // Square pictures never qualify. This also covers 0x0, which returns before any division.
        if(width == height){
            return result;
        }
        // For example, 4000x3000 gives 1.333, inside the landscape range, so the result is true;
        // 3000x4000 gives 0.75, inside the portrait range; 1920x1080 gives 1.778, so the result is
        // false. A zero height with a positive width gives Infinity, which fails the landscape
        // check.
        ratio = ((double) width) / (double) height;

        try {
            ZebraLog.e(TAG, "canQuickCrop ratio=" + ratio);
            if (width < height) {
                if ((ratio >= PORT_RATIO_MIN) && (ratio <= PORT_RATIO_MAX)) {
                    result = true;
                }
            } else if (width > height) {
                if ((ratio >= LAND_RATIO_MIN) && (ratio <= LAND_RATIO_MAX)) {
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Clears the picture path held by the DataManager singleton and marks the result
     * RESULT_CANCELED. finish is left to the caller, and every call site invokes it right after.
     */
    private void cancelResult() {
        DataManager.getInstance().setPicPathFromQzone(null);
        setResult(RESULT_CANCELED);
    }
}
