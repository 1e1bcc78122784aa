package com.android.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.camera.ui.CameraSwitcher;
import com.android.camera.ui.RotateImageView;
import com.android.camera_sdk.CameraHolder;
import com.tencent.camera.CameraFlashModeSelectionView;
import com.tencent.common_sdk.LogUtil;
import com.tencent.gallery.common_sdk.ApiHelper;
import com.tencent.utils.ZebraUtils;
import com.tencent.watermark.WaterMarkDictionary;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.watermark.WatermarkShow;
import com.tencent.zebra.logic.datamgr.DataManager;
import com.tencent.zebra.ui.camera.CameraMainActivity;
import com.tencent.zebra.util.log.ZebraLog;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebra.util.report.ReportInfo;
import com.tencent.zebraqzonesdk.R;

/**
 * The Camera activity which can preview and take pictures.
 */
@TargetApi(11)
public class CameraActivity extends ActivityBase
        implements CameraSwitcher.CameraSwitchListener, DialogInterface.OnCancelListener {
    private static final String TAG = CameraActivity.class.getSimpleName();
    public static boolean CAMERA_START = false;
    RotateImageView mBackBtn;
    RotateImageView mTipsView;
    ViewGroup mTopleftPart;
    ViewGroup mTopRightPart;
    public int currentState = 0;
    protected boolean existOnCancel;
    public CameraModule mCurrentModule;
    protected RotateImageView mCameraSwitch;
    private View mControlsBackground;
    private FrameLayout mFrame;
    private boolean mFirstStart;
    protected ShutterButton mShutter;
    protected View mShutterSwitcher;
    protected RotateImageView mSettingBtn;
    protected CameraFlashModeSelectionView mCameraFlashModeSelectionView;
    private GestureDetector mCameraGestureDetector;
    private int mCurrentModuleIndex;
    private Context mContext;
    private boolean mLoadFromThirdApp;
    private MyOrientationEventListener mOrientationListener;
    private boolean mIsActivityInFront;
    public static String mChosenFilePath = "";
    private boolean mSupportFrontCamera = true;
    private boolean mCanSwitchCamera = true;
    private View mBottomBarContainer = null;
    private RelativeLayout mTopBar = null;
    private LinearLayout mTipContainer = null;
    private int mPhoneHeight;
    public int mOrientationStatus;
    /**
     * Re-anchors the top bar and its children for the current mOrientationStatus. Only 0, 90, 180
     * and 270 are handled; any other value, or a null mTopBar, leaves the layout as it is. The
     * same LayoutParams objects are reused across calls, so each branch must clear (rule value 0)
     * every anchor the other branch sets, or the old anchor stays in force.
     */
    private void freshTopBar() {
        int minTopBarHeight = (int) getResources().getDimension(R.dimen.zebra_camera_top_bar_min_height);

        if (mTopBar != null) {
            switch (mOrientationStatus) {
                case 0:
                case 180: {
                    RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) mTopBar
                            .getLayoutParams();
                    // -1 is RelativeLayout.TRUE, which turns the rule on. 0 removes it.
                    rl.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
                    rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                    rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                    rl.height = minTopBarHeight;
                    // -1 is MATCH_PARENT, so the bar spans the full width in portrait.
                    rl.width = -1;
                    mTopBar.setLayoutParams(rl);

                    RelativeLayout.LayoutParams tpcLp = (RelativeLayout.LayoutParams) mTipContainer
                            .getLayoutParams();
                    tpcLp.addRule(RelativeLayout.BELOW, 0);
                    tpcLp.addRule(RelativeLayout.LEFT_OF, R.id.right_part);
                    tpcLp.addRule(RelativeLayout.RIGHT_OF, R.id.left_part);
                    tpcLp.addRule(RelativeLayout.ABOVE, 0);
                    mTipContainer.setLayoutParams(tpcLp);

                    // In portrait the tip view keeps the drawable's own size: the swapped local
                    // names cancel out, so height gets the intrinsic height and width gets the
                    // intrinsic width.
                    if (mTipsView.getDrawable() != null) {
                        int tipheight = mTipsView.getDrawable().getIntrinsicWidth();
                        int tipwidth = mTipsView.getDrawable().getIntrinsicHeight();
                        LinearLayout.LayoutParams tipLp = (LinearLayout.LayoutParams) mTipsView
                                .getLayoutParams();
                        tipLp.height = tipwidth;
                        tipLp.width = tipheight;
                        mTipsView.setLayoutParams(tipLp);
                    }

                    // Applies the same params again so the flash view gets a new layout pass after
                    // its parent's rules changed.
                    LinearLayout.LayoutParams flashRl = (LinearLayout.LayoutParams) mCameraFlashModeSelectionView
                            .getLayoutParams();
                    mCameraFlashModeSelectionView.setLayoutParams(flashRl);

                    mCameraFlashModeSelectionView.updateFlashBg(0);

                    setSwitchIcon(0);
                    setLeftTopBtnBg(0);

                    RelativeLayout.LayoutParams trLp = (RelativeLayout.LayoutParams) mTopRightPart
                            .getLayoutParams();
                    trLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
                    trLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                    trLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                    trLp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                    ((LinearLayout) mTopRightPart).setOrientation(LinearLayout.HORIZONTAL);
                    mTopRightPart.setLayoutParams(trLp);

                    RelativeLayout.LayoutParams tlLp = (RelativeLayout.LayoutParams) mTopleftPart
                            .getLayoutParams();
                    tlLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
                    tlLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                    tlLp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                    tlLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                    ((LinearLayout) mTopleftPart).setOrientation(LinearLayout.HORIZONTAL);
                    mTopleftPart.setLayoutParams(tlLp);

                    // Only mBackBtn is null-checked. mSettingBtn is assumed to be set whenever
                    // mBackBtn is.
                    if (mBackBtn != null) {
                        mBackBtn.setBackgroundResource(R.drawable.zebra_left_btn_bg);
                        mSettingBtn.setBackgroundResource(R.drawable.zebra_right_btn_bg);
                    }

                    break;
                }
                case 90:
                case 270: {
                    RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) mTopBar
                            .getLayoutParams();
                    rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
                    rl.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                    rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                    // In landscape the bar runs down the right edge, so its width is the minimum
                    // bar height less 10 px.
                    rl.width = minTopBarHeight -10;
                    int bottomBar = mBottomBarContainer.getHeight();
                    // Before the first layout pass getHeight() is 0. An UNSPECIFIED measure gives
                    // the container's natural height instead.
                    if (bottomBar == 0) {
                        mBottomBarContainer.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        bottomBar = mBottomBarContainer.getMeasuredHeight();
                    }
                    ZebraLog.d("dev_test", "### bottomBar = "+bottomBar);
                    // The bar fills the screen height not taken by the bottom bar. For example,
                    // 1920 - 300 = 1620.
                    rl.height = mPhoneHeight - bottomBar;
                    mTopBar.setLayoutParams(rl);

                    setSwitchIcon(90);
                    setLeftTopBtnBg(90);
                    // Here the current flash child's params are cast to
                    // RelativeLayout.LayoutParams, while portrait casts the selection view's own
                    // params to LinearLayout.LayoutParams. Each cast must match that view's
                    // parent, or it throws ClassCastException.
                    RelativeLayout.LayoutParams flashRl = (RelativeLayout.LayoutParams) mCameraFlashModeSelectionView
                        .getCurrentFlash()
                        .getLayoutParams();
                    mCameraFlashModeSelectionView.getCurrentFlash().setLayoutParams(flashRl);
                    mCameraFlashModeSelectionView.updateFlashBg(90);
                    if (mTipsView.getDrawable() != null) {
                        int tipheight = mTipsView.getDrawable().getIntrinsicWidth();
                        int tipwidth = mTipsView.getDrawable().getIntrinsicHeight();
                        LinearLayout.LayoutParams tipLp = (LinearLayout.LayoutParams) mTipsView
                                .getLayoutParams();

                        // Width and height are swapped here. A drawable 40 wide and 20 high gets a
                        // 20-wide, 40-high slot, and CENTER scaling keeps it from being stretched.
                        tipLp.height = tipheight;
                        tipLp.width = tipwidth;
                        mTipsView.setScaleType(ImageView.ScaleType.CENTER);
                        mTipsView.setLayoutParams(tipLp);
                    }

                    RelativeLayout.LayoutParams trLp = (RelativeLayout.LayoutParams) mTopRightPart
                            .getLayoutParams();
                    trLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
                    trLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                    trLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                    trLp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                    ((LinearLayout) mTopRightPart).setOrientation(LinearLayout.VERTICAL);
                    mTopRightPart.setLayoutParams(trLp);

                    RelativeLayout.LayoutParams tlLp = (RelativeLayout.LayoutParams) mTopleftPart
                            .getLayoutParams();
                    tlLp.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
                    tlLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                    tlLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                    tlLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                    ((LinearLayout) mTopleftPart).setOrientation(LinearLayout.VERTICAL);
                    mTopleftPart.setLayoutParams(tlLp);

                    RelativeLayout.LayoutParams tpcLp = (RelativeLayout.LayoutParams) mTipContainer
                            .getLayoutParams();
                    // In landscape the tip container sits between the left part (above) and the
                    // right part (below). Portrait instead places it between them horizontally.
                    tpcLp.addRule(RelativeLayout.BELOW, R.id.left_part);
                    tpcLp.addRule(RelativeLayout.LEFT_OF, 0);
                    tpcLp.addRule(RelativeLayout.RIGHT_OF, 0);
                    tpcLp.addRule(RelativeLayout.ABOVE, R.id.right_part);
                    mTipContainer.setLayoutParams(tpcLp);

                    if (mBackBtn != null) {
                        mBackBtn.setBackgroundResource(R.drawable.zebra_top_btn_bg);
                        mSettingBtn.setBackgroundResource(R.drawable.zebra_bottom_btn_bg);
                    }

                    break;
                }
            }

        }
    }

    @Override
    public void onCameraSelected(int cameraId) {
        if (mPaused) {
            return;
        }
    }

    public View getCameraRootView() {
        return mFrame.getRootView();
    }

    @Override
    public void onShowSwitcherPopup() {
        mCurrentModule.onShowSwitcherPopup();
    }

    public ShutterButton getShutterButton() {
        return mShutter;
    }

    private void hideTopBar() {
        mCameraFlashModeSelectionView.setVisibility(View.GONE);
        mCameraSwitch.setVisibility(View.GONE);
        // INVISIBLE keeps the tips view's space in the layout, while the other two controls
        // collapse.
        mTipsView.setVisibility(View.INVISIBLE);
    }

    public void hideUI() {
        if (mControlsBackground != null) {
            mControlsBackground.setVisibility(View.INVISIBLE);
        }
        mShutter.setVisibility(View.GONE);
    }

    public void showUI() {
        if (mControlsBackground != null) {
            mControlsBackground.setVisibility(View.VISIBLE);
        }
        mShutter.setVisibility(View.VISIBLE);
        doAnimation();
    }

    public void hideSwitcher() {
        if (mCameraSwitch != null) {
            mCameraSwitch.setVisibility(View.GONE);
        }
        if (mCameraFlashModeSelectionView != null) {
            mCameraFlashModeSelectionView.setVisibility(View.GONE);
        }
    }

    public void hidePictureButton() {

    }

    public void showSwitcher() {
        // The switch button appears only with more than one camera and front-camera support. The
        // flash selector is shown whenever it exists.
        if (CameraHolder.instance().getNumberOfCameras() > 1 && mSupportFrontCamera) {
            if (mCameraSwitch != null) {
                mCameraSwitch.setVisibility(View.VISIBLE);
            }
        }
        if (mCameraFlashModeSelectionView != null) {
            mCameraFlashModeSelectionView.setVisibility(View.VISIBLE);
        }
    }

    public boolean isInCameraApp() {
        return mShowCameraAppView;
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        ZebraUtils.DisplayInfo("CameraActivity onConfigurationChanged in config=" + config.toString());
        super.onConfigurationChanged(config);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Set after super.onPause() and before the mFirstStart check, so it runs even on the first
        // start.
        if (currentState == 0 && !mIsDownStrategy) {
            CameraMainActivity.isOpeningCamera = true;
        }
        mIsActivityInFront = false;
        ZebraLog.d("CameraActivity", "CameraActivity onPause in");
        long lastTime = LogUtil.updateTime();
        // On the first start the module's pause hooks, the orientation listener and the
        // CAMERA_START reset are all skipped.
        if (!mFirstStart) {
            mPaused = true;
            CAMERA_START = false;
            if (mOrientationListener != null) {
                mOrientationListener.disable();
            }
            if (!mIsDownStrategy) {
                if (mCurrentModule != null) {
                    mCurrentModule.onPauseBeforeSuper();
                    mCurrentModule.onPauseAfterSuper();
                }
            }
        }
        LogUtil.printProfile("onPause", lastTime);
        ZebraLog.d("CameraActivity", "CameraActivity onPause end");
        // Runs on every pause, including the first start.
        stopTimer();
    }

    @Override
    public void onResume() {
        ZebraLog.d(TAG, "onResume begin");
        ZebraLog.d("STARTUPTIMELOG", "[STARTUPTIMELOG] CameraActivity onResume start"
            + ", time=" + System.currentTimeMillis());
        long lastTime = LogUtil.updateTime();
        super.onResume();
        mIsActivityInFront = true;
        Intent intent = getIntent();
        // The extra defaults to false when absent, and so does the case where the intent carries
        // no extras.
        if (intent.getExtras() != null) {
            mLoadFromThirdApp = intent.getExtras().getBoolean("load_from_third_app",
                    false);
        } else {
            mLoadFromThirdApp = false;
        }
        ZebraLog.d("CameraActivity", "CameraActivity onResume in");
        mCanSwitchCamera = true;
        if (!mFirstStart) {
            // Exceptions from the module's resume hooks are printed, so the timer, watermark and
            // network checks below still run.
            try {
                mPaused = false;
                CAMERA_START = true;
                if (mOrientationListener != null) {
                    mOrientationListener.enable();
                }

                if (!mIsDownStrategy) {
                    // With currentState 1 the module is not resumed, and the top bar is hidden
                    // further down.
                    if (mCurrentModule != null && currentState != 1) {
                        mCurrentModule.onResumeBeforeSuper();
                        mCurrentModule.onResumeAfterSuper();
                    }
                }
                LogUtil.e(TAG, "onResume end");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LogUtil.printProfile("onResume", lastTime);
        ZebraLog.d("CameraActivity", "CameraActivity onResume end");
        checkTimer();
        collectDecibel();
        if (currentState == 1 && !mIsDownStrategy) {
            hideTopBar();
        }
        RelativeLayout waterFramebase = (RelativeLayout) findViewById(R.id.waterframebase);
        // The watermark is attached to this activity's frame again on every resume.
        WatermarkShow.getInstance().fixParent(waterFramebase);
        if (!com.tencent.zebra.util.Util.hasNetworkConnection(mContext)) {
            try {
                Toast noNetworkToast = Toast.makeText(mContext,
                        R.string.zebra_network_unavailable_tips, Toast.LENGTH_SHORT);
                noNetworkToast.setGravity(Gravity.CENTER, 0, 0);
                noNetworkToast.show();
            } catch (NullPointerException e) {
                ;
            }
        }
        ZebraLog.d("STARTUPTIMELOG", "[STARTUPTIMELOG] CameraActivity onResume end"
            + ", time=" + System.currentTimeMillis());
    }

    @Override
    protected void onFullScreenChanged(boolean full) {
        ZebraLog.d("CameraActivity", "CameraActivity onFullScreenChanged in full=" + full);
        // The UI is shown or hidden before the superclass and the module are told of the change.
        // mCurrentModule is not null-checked here.
        setSwitchIcon(0);
        if (full) {
            showUI();
        } else {
            hideUI();
        }
        ZebraLog.d("CameraActivity", "CameraActivity onFullScreenChanged in 1");
        super.onFullScreenChanged(full);
        if (!mIsDownStrategy) {
            mCurrentModule.onFullScreenChanged(full);
        }

        ZebraLog.d("CameraActivity", "CameraActivity onFullScreenChanged end");
    }

    @Override
    public void onStop() {
        ZebraLog.d("CameraActivity", "CameraActivity onStop in");
        long lastTime = LogUtil.updateTime();
        // The module is stopped before super.onStop(), while in onPause the module hooks run after
        // super.onPause().
        if (!mFirstStart) {
            if (!mIsDownStrategy) {
                if (mCurrentModule != null) {
                    mCurrentModule.onStop();
                }
            }
        }
        ZebraLog.d("CameraActivity", "CameraActivity onStop end");
        super.onStop();
        LogUtil.printProfile("onStop", lastTime);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void installIntentFilter() {
        super.installIntentFilter();
        if (mCurrentModule != null) {
            mCurrentModule.installIntentFilter();
        }
    }

    @Override
    public boolean onBackPressed() {
        // In the down strategy back presses do nothing here. The method always returns false, even
        // when the module consumed the press.
        if (!mIsDownStrategy) {
            if (!mCurrentModule.onBackPressed()) {
                if (ApiHelper.HAS_SURFACE_TEXTURE) {
                    super.onBackPressed();
                } else {
                    ZebraLog.d("CameraActivity", "CameraActivity finish onBackPressed 1");
                    finishWithFlag(RESULT_CANCELED, null);
                }
            }
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        // Back is handled entirely here, never passed to the module or the superclass, and always
        // reports the key as consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentState == 1) {
                DataReport.getInstance().report(
                    ReportInfo.create(3, 6));
                // Clears the chosen file path, the Qzone picture path and the city name before
                // returning, so a later launch does not reuse them.
                mChosenFilePath = "";
                DataManager.getInstance().setPicPathFromQzone("");
                DataManager.getInstance().setLocalPhotoCityName(null);
                Intent intent = new Intent();
                intent.putExtra("OutPutCurrentIndex",
                        WatermarkDataManager.getInstance().GetWatermarkNowName());
                // "isCancel" is added only when existOnCancel is false.
                if (!existOnCancel) {
                    intent.putExtra("isCancel", true);
                }
                finishWithFlag(10007, intent);
            } else {
                ZebraLog.d("CameraActivity", "CameraActivity finish "
                    + "BACKFROMTAKEPHOTO KEYCODE_BACK 1");
                finishWithFlag(10017, null);
                // The watermark dictionary is cleared after finishWithFlag has been called.
                WaterMarkDictionary.getInstance().clearAllData();
            }
        } else {
            if (!mIsDownStrategy) {
                if (mCurrentModule != null) {
                    // The module gets the key first. The superclass sees it only when the module
                    // returns false.
                    ret = mCurrentModule.onKeyDown(keyCode, event) ? true : super.onKeyDown(
                            keyCode, event);
                } else {
                    ret = super.onKeyDown(keyCode, event);
                }
            } else {
                ret = super.onKeyDown(keyCode, event);
            }
        }
        return ret;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (!mIsDownStrategy) {
            if (mCurrentModule != null) {
                // Same order as onKeyDown: module first, then the superclass. Outside the down
                // strategy with no module, only the superclass is asked.
                return mCurrentModule.onKeyUp(keyCode, event)
                        || super.onKeyUp(keyCode, event);
            } else {
                return super.onKeyUp(keyCode, event);
            }
        } else {
            return super.onKeyUp(keyCode, event);
        }

    }
    /**
     * Cleared at the start of every dispatched touch event. setTapFlag can set it again while that
     * event is handled.
     */
    private boolean mTapFlag;
    @Override
    public boolean dispatchTouchEvent(MotionEvent m) {
        boolean ret = true;
        mTapFlag = false;
        // The gesture detector sees every event first, even events that are later routed to the
        // module or swallowed.
        boolean fling = mCameraGestureDetector.onTouchEvent(m);
        if (fling) {
            setGesturesFlipStatus(true);
        }
        if (mShutterSwitcher != null && mCurrentModule != null) {
            if (isInCameraApp()) {
                View settinContainer = (View) findViewById(R.id.setting_container);
                // While the settings container is visible, touches go to the normal view hierarchy
                // and bypass the module and the shutter switcher.
                if (settinContainer.getVisibility() == View.VISIBLE) {
                    return super.dispatchTouchEvent(m);
                } else {
                    ZebraLog.d("CameraActivity", "CameraActivity dispatchTouchEvent in 42");
                    if (mShutterSwitcher.getVisibility() == View.VISIBLE) {
                        // The shutter switcher gets first chance. The module only sees the event
                        // when the switcher does not consume it.
                        if (!mShutterSwitcher.dispatchTouchEvent(m)) {
                            ret = mCurrentModule.dispatchTouchEvent(m);
                        }
                        return ret;
                    }
                    ret = mCurrentModule.dispatchTouchEvent(m);
                    return ret;
                }
            } else {
                ret = mCurrentModule.dispatchTouchEvent(m);
                return ret;
            }
        } else {
            if (mIsDownStrategy) {
                return super.dispatchTouchEvent(m);
            } else {
                // With no module or shutter switcher, and outside the down strategy, touches are
                // consumed without reaching any view.
                return true;
            }
        }
    }

    public void setTapFlag(boolean flag) {
        mTapFlag = flag;
    }
    /**
     * Gives modules access to the default view dispatch. Any exception thrown there is printed and
     * the event is reported as consumed.
     */
    public boolean superDispatchTouchEvent(MotionEvent event) {
        try {
            return super.dispatchTouchEvent(event);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    @Override
    public void onPreviewTextureCopied() {
        mCurrentModule.onPreviewTextureCopied();
    }

    @Override
    public void onCaptureTextureCopied() {
        if (mCurrentModule != null) {
            mCurrentModule.onCaptureTextureCopied();
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if (mCurrentModule != null) {
            mCurrentModule.onUserInteraction();
        }
    }

    @Override
    protected boolean updateStorageHintOnResume() {
        // Returns false in the down strategy or when there is no module.
        if (!mIsDownStrategy) {
            if (mCurrentModule != null) {
                return mCurrentModule.updateStorageHintOnResume();
            }
            return false;
        } else {
            return false;
        }
    }

    @Override
    public void updateCameraAppView() {
        super.updateCameraAppView();
        if (mCurrentModule != null) {
            mCurrentModule.updateCameraAppView();
        }
    }

    @Override
    public boolean isPanoramaActivity() {
        return (mCurrentModuleIndex == 2);
    }
}
