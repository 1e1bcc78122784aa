package com.android.camera;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.camera.ui.CameraSwitcher;
import com.android.camera.ui.RotateImageView;
import com.android.camera.ui.RotateTextView;
import com.android.camera_sdk.CameraHolder;
import com.tencent.camera.BottomBarWrap;
import com.tencent.camera.CameraFlashModeSelectionView;
import com.tencent.camera_sdk.PhoneProperty;
import com.tencent.common_sdk.LogUtil;
import com.tencent.watermark.PixDpUtil;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.watermark.WatermarkShow;
import com.tencent.zebra.logic.datamgr.DataManager;
import com.tencent.zebra.ui.location.LocationActivity;
import com.tencent.zebra.util.log.ZebraLog;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebra.util.report.ReportInfo;
import com.tencent.zebraqzonesdk.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CameraActivity extends ActivityBase
        implements CameraSwitcher.CameraSwitchListener, DialogInterface.OnCancelListener {
	/**
	 * Static and shared by all instances. 0 means no top bar, which selects the black icons and
	 * the black bottom-bar background. Both values must be set before init().
	 */
	public static int topSpaceHeight = 0; // 顶栏区域的高度
	public static int bottomBarHeight = 0; // 底栏的高度
	
    public CameraModule mCurrentModule;

     public int currentState = 0;
     
    private boolean mSupportFrontCamera = true;
    private boolean mCanSwitchCamera = true;

    private RelativeLayout mBottomBar = null;
    private View mBottomBarContainer = null;
    private RelativeLayout mTopBar = null;
    private LinearLayout mTipContainer = null;
    
    private FrameLayout mFrame;
    private View mControlsBackground;
    protected View mShutterSwitcher;
    private View mSettingBar;
    protected ShutterButton mShutter;
    protected RotateImageView mSavePhoto;
    protected RotateImageView mAlbumBorderButton;
    protected RotateImageView mCameraSwitch;
    protected RotateImageView mLocationBtn;
    protected RotateImageView mSettingBtn;
    RotateImageView mBackBtn;
    
    RotateImageView mRotatePictureBtn;
    RotateTextView mRotatePictureLabel;
    
    RotateImageView mTipsView;

    ViewGroup mTopRightPart;
    ViewGroup mTopleftPart;

    protected RotateImageView mLeftTopButton;
    protected RotateImageView mLeftBottomButton;

    public int mOrientationStatus;
    public int mShotOrientation;
    public int mBtnRotateOrientation;
    private boolean orientationChanged;

    protected CameraFlashModeSelectionView mCameraFlashModeSelectionView;

    private ImageView mPreviewImageView = null;
    private View mPreviewImageViewBg = null;
    private Bitmap mPhotoImage = null;
    
    public Handler mHandler;
    boolean saving;

    public void init() {
    	long initTime = LogUtil.updateTime();
    	if (!PhoneProperty.instance().isFrontCameraEnabled()) {
    		mSupportFrontCamera = false;
        }
        mBottomBar = (RelativeLayout) findViewById(R.id.bottom_bar_container);
        getLayoutInflater().inflate(getBottomBarLayoutId(), mBottomBar);
        mBottomBar.setVisibility(View.VISIBLE);
        
        mTopBar = (RelativeLayout) findViewById(R.id.top_bar_container);
        getLayoutInflater().inflate(getTopBarLayoutId(), mTopBar);
        // The top bar starts hidden.
        mTopBar.setVisibility(View.INVISIBLE);

        mControlsBackground = findViewById(R.id.controls);
        mShutterSwitcher = findViewById(R.id.camera_shutter_switcher);
        mSettingBar = findViewById(R.id.setting_bar_wrap);
        mShutter = (ShutterButton)findViewById(R.id.shutter_button);
        mShutter.setVisibility(View.VISIBLE);

        mSavePhoto = (RotateImageView)findViewById(R.id.done_button);
        mSavePhoto.setVisibility(View.INVISIBLE);
        mSavePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	PressSaveButton();
            }
        });

        mPreviewImageViewBg = findViewById(R.id.imageforpreview_bg);
        mPreviewImageView = (ImageView)findViewById(R.id.imageviewforpreview);
        mPreviewImageViewBg.setVisibility(View.INVISIBLE);

        mPreviewImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The preview background and image are sized to the camera viewport so the captured photo
        // covers the same area as the live preview.
        RelativeLayout.LayoutParams empty_surfaceparams3 = (RelativeLayout.LayoutParams)mPreviewImageViewBg.getLayoutParams();
  		empty_surfaceparams3.width = WatermarkShow.getInstance().Camera_viewport_w;
  		empty_surfaceparams3.height = WatermarkShow.getInstance().Camera_viewport_h;
  		empty_surfaceparams3.topMargin = topSpaceHeight;
  		empty_surfaceparams3.leftMargin = WatermarkShow.getInstance().Camera_marginLeft;
  		mPreviewImageViewBg.setLayoutParams(empty_surfaceparams3);
  		
  		RelativeLayout.LayoutParams empty_surfaceparams4 = (RelativeLayout.LayoutParams)mPreviewImageView.getLayoutParams();
  		empty_surfaceparams4.width = WatermarkShow.getInstance().Camera_viewport_w;
  		empty_surfaceparams4.height = WatermarkShow.getInstance().Camera_viewport_h;
  		mPreviewImageView.setLayoutParams(empty_surfaceparams4);
  		
        mBottomBarContainer = findViewById(R.id.camera_bottom_bar);
        setCameraViewPort(WatermarkShow.getInstance().Camera_viewport_w,
        		WatermarkShow.getInstance().Camera_viewport_h);
        setCameraMarginTop(topSpaceHeight);
        
        // 若无顶栏，则底栏需要黑色背景
        if(topSpaceHeight == 0){
        	BottomBarWrap barWrap = (BottomBarWrap)findViewById(R.id.bar_wrap);
        	barWrap.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        }

        
        // mFrame must already be set before init() is called.
        RelativeLayout.LayoutParams framelp = (RelativeLayout.LayoutParams)mFrame.getLayoutParams();
        framelp.height = WatermarkShow.getInstance().Camera_viewport_h;
        framelp.width = WatermarkShow.getInstance().Camera_viewport_w;
        framelp.topMargin = topSpaceHeight;
        framelp.leftMargin = WatermarkShow.getInstance().Camera_marginLeft;
        mFrame.setLayoutParams(framelp);
        
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mBottomBarContainer.getLayoutParams();
        params.height = bottomBarHeight;
        mBottomBarContainer.setLayoutParams(params);

        // When there is no top bar, its layout height is left as inflated.
        if (topSpaceHeight != 0) {
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) mTopBar.getLayoutParams();
            params2.height = topSpaceHeight;
            mTopBar.setLayoutParams(params2);
        }
        
        mTipContainer = (LinearLayout) findViewById(R.id.tips_container);

        mCameraFlashModeSelectionView = (CameraFlashModeSelectionView) findViewById(R.id.camera_flash_slection);
        // Style 1 is used when a top bar is present, and 0 otherwise.
        mCameraFlashModeSelectionView.setIconStyle(topSpaceHeight > 0 ? 1 : 0);

        mTipsView = (RotateImageView) findViewById(R.id.hint_text);

        mTopRightPart = (ViewGroup) findViewById(R.id.right_part);
        mTopleftPart = (ViewGroup) findViewById(R.id.left_part);


        initialCameraSwitch();
        initLocationBtn();

        // The flash background is initialised for orientation 0.
        mCameraFlashModeSelectionView.updateFlashBg(0);

        LogUtil.printProfile("CameraActivity init", initTime);
    }

    private void initialCameraSwitch() {
        mCameraSwitch = (RotateImageView)findViewById(R.id.switch_camera_button);
        if (mCameraSwitch != null) {
            mCameraSwitch.setVisibility(View.GONE);

            // In down-strategy mode the switch button is never shown.
            if (!mIsDownStrategy) {
                try {
                    // If this class cannot be loaded, the exception or error is caught and the
                    // switch button stays GONE.
                    Class.forName("android.app.admin.DevicePolicyManager");
                    if (CameraHolder.instance().getNumberOfCameras() > 1 && mSupportFrontCamera) {
                        mCameraSwitch.setVisibility(View.VISIBLE);
                    } else {
                        CameraFlashModeSelectionView.mHasSwitchBtn = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (java.lang.NoClassDefFoundError e2) {
                    e2.printStackTrace();
                }
            }

            // mHandler must be assigned before init() runs, since it is used here without a check.
            mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
                    updateCameraInfo();
				}
			}, 500);

            mCameraSwitch.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
					// Debounce: once a switch starts, further taps are ignored until the delayed
					// task re-enables them 500 ms later and refreshes the icon.
					if (mCanSwitchCamera) {
						mCanSwitchCamera = false;
						
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
                                mCanSwitchCamera = true;
                                setSwitchIcon(0);
								updateCameraInfo();
							}
						}, 500);
						
                        mCurrentModule.onSwitchCamera();
                    }
                }
            });
        }

        mRotatePictureBtn = (RotateImageView) findViewById(R.id.rotate_picture_button);
        mRotatePictureLabel = (RotateTextView) findViewById(R.id.rotate_picture_label);

        View.OnClickListener label = new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(mPhotoImage != null){
					rotatePhotoImage(90);

					// Kept within 0..359, so 270 + 90 wraps to 0.
					mBtnRotateOrientation +=90;
                	mBtnRotateOrientation %=360;
                	// Recomputed from the rotated bitmap's shape and the device status. With
                	// status 0, a taller-than-wide bitmap gives 0 and a wider one gives 90. With
                	// status 90 or 270 it is the other way round.
                	mShotOrientation = (mOrientationStatus == 90 || mOrientationStatus ==270) ? 
                    		(mPhotoImage.getHeight() > mPhotoImage.getWidth() ? 90 : 0) 
                    		: (mPhotoImage.getHeight() > mPhotoImage.getWidth() ? 0 : 90);
                    // Old watermark data is cleared before the new orientation is pushed into
                    // WatermarkShow.
                    WatermarkDataManager.getInstance().clearWaterMarkData();
					WatermarkShow.getInstance().SetReadPorOrLanParamWhenShowActivityChanged(false);
					WatermarkShow.getInstance().mShotOrientateion = mShotOrientation;
					WatermarkShow.getInstance().SetSrcOrientationWhenShowActivityChanged(mShotOrientation);
		
					// The message is only sent when a camera handler is registered, and is skipped
					// otherwise.
					if( DataManager.getInstance().getCameraHandler() != null)
							{
						 DataManager.getInstance().getCameraHandler().sendEmptyMessage(105); 
						}	
				}
			}
		};
        
        mRotatePictureBtn.setOnClickListener(label);
        mRotatePictureLabel.setClickable(true);
        mRotatePictureLabel.setOnClickListener(label);
    }
    
    /**
     * Replaces mPhotoImage with a rotated copy. The copy is made before the source is recycled,
     * and the view is given the new bitmap, so the recycled one is no longer drawn.
     */
    private void rotatePhotoImage(float degree){
    	if(mPhotoImage != null){
    		Matrix matrix = new Matrix(); 
            matrix.setRotate(degree); 
            Bitmap photo = mPhotoImage;
            mPhotoImage = PixDpUtil.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix); 
            photo.recycle();
            mPreviewImageView.setImageBitmap(mPhotoImage);
    	}
    }

    public void setLeftTopBtnBg(int orientationStatus) {
        // Does nothing in down-strategy mode.
        if (!mIsDownStrategy) {
            if (topSpaceHeight <= 0) {
                mLeftTopButton.setImageResource(R.drawable.zebra_back_black);
                mLeftTopButton.setBackgroundResource(orientationStatus == 0 ? R.drawable.zebra_round_btn : R.drawable.zebra_round_btn2);
            } else {
                mLeftTopButton.setImageResource(R.drawable.zebra_back_white);
            }
        }
    }

    public void setSwitchIcon(int orientation) {
        try {
            if (mCurrentModule != null) {
            	// By operator precedence this reads as (flash view present and no flash modes) or
            	// front camera. Either case uses the single-button background.
            	if (mCameraFlashModeSelectionView != null && mCameraFlashModeSelectionView.mFlashModeList.size() == 0
            	        || ((PhotoModule) mCurrentModule).isFrontCamera()) {
                    mCameraSwitch.setBackgroundResource(mOrientationStatus == 0 ? R.drawable.zebra_btn_single_bg : R.drawable.zebra_btn_single_bg2);
                }else{
                    mCameraSwitch.setBackgroundResource(mOrientationStatus != 0 ? R.drawable.zebra_bottom_btn_bg : R.drawable.zebra_right_btn_bg);
                }
            } else {
                mCameraSwitch.setBackgroundResource(orientation == 0 ? R.drawable.zebra_right_btn_bg : R.drawable.zebra_bottom_btn_bg);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
		// Kept in a separate try so the rotate button is still styled if the block above fails.
		try {
			mRotatePictureBtn.setBackgroundResource(orientation == 0 ? R.drawable.zebra_btn_single_bg_for_rotate
				      : R.drawable.zebra_btn_single_bg_for_rotate2);  
		    
		    // With a top bar the white icons are used, the backgrounds are dropped, and padding is
		    // given in pixels.
		    if (topSpaceHeight > 0) {
		             mCameraSwitch.setImageResource(R.drawable.zebra_camera_transfer_white);
		             mRotatePictureBtn.setImageResource(R.drawable.zebra_rotate_white);
		
		             mCameraSwitch.setBackgroundDrawable(null);
		             mCameraSwitch.setPadding(40, 0, 30, 0);
		             
		             mRotatePictureBtn.setBackgroundDrawable(null);
		             mRotatePictureBtn.setPadding(20, 0, 0, 0);
		            
		    } else {
		             mCameraSwitch.setImageResource(R.drawable.zebra_camera_transfer_black);
		             mRotatePictureBtn.setImageResource(R.drawable.zebra_rotate_black);
		           
		             mCameraSwitch.setPadding(0, 0, 0, 0);
		             
		             mRotatePictureBtn.setPadding(0, 0, 0, 0);
		             
		    }
		} catch (Exception e2) {
			e2.printStackTrace();
		}
    }

    private void initLocationBtn() {
        mLocationBtn = (RotateImageView) findViewById(R.id.location_button);
        mLocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the location screen in down-strategy mode, when currentState is 1, or when
                // the camera state is neither 3 nor 4.
                if (mIsDownStrategy || currentState == 1
                        || ((PhotoModule) mCurrentModule).mCameraState != 4
                        && ((PhotoModule) mCurrentModule).mCameraState != 3) {
                    // Disabled right away so repeated taps cannot start the screen twice.
                    mLocationBtn.setClickable(false);
                    DataReport.getInstance().report(ReportInfo.createWithCurrentWatermarkInfo(5, 20));
                    Intent intent = new Intent();
                    intent.setClass(getThisActivity(), LocationActivity.class);
                    startActivityForResult(LocationActivity.class, intent, 20483);
                    overridePendingTransition(R.anim.zebra_bottom_in, R.anim.zebra_up_out);
                }
            }
        });
    }

    /**
     * Orientation updates are ignored entirely while a save is in progress.
     */
    public void setDelayRotate(int orientation) {
    	if (saving) {
    		return;
    	}
    	
    	if (WatermarkShow.getInstance() != null) {
            WatermarkShow.getInstance().onOrientationChanged(orientation);
        }

        // Must run first, because the fallback branch below reads the mOrientationStatus it
        // updates.
        CameraActivityViewRotate(orientation);

        if (mIsDownStrategy || mCurrentModule == null) {
            ZebraLog.d("zebra", "orientation = " + orientation);
            ZebraLog.d("zebra", "mOrientationStatus = " + mOrientationStatus);

            // Status 90 maps to 270, and any other status maps to 0.
            int curOrien = 0;
            if (mOrientationStatus == 180) {
                curOrien = 0;
            } else if (mOrientationStatus == 90) {
                curOrien = 270;
            }
            setOrientation(curOrien);
        } else {
            mCurrentModule.onOrientationChanged(orientation);
        }
    }

    /**
     * mCameraFlashModeSelectionView must be set by init() first, since it is used here without a
     * null check.
     */
    public void setOrientation(int orientation) {
        if (mTipsView != null) {
            // The tips view turns only when there is no top bar, and without animation.
            if (topSpaceHeight <= 0) {
                mTipsView.setOrientation(orientation, false);
            }
        }

        if (mCameraSwitch != null) {
            mCameraSwitch.setOrientation(orientation, true);
        }
        if (mRotatePictureBtn != null) {
            mRotatePictureBtn.setOrientation(orientation, true);
        }
        if (mRotatePictureLabel != null) {
            mRotatePictureLabel.setOrientation(orientation, true);
        }
        if (mSettingBtn != null) {
            mSettingBtn.setOrientation(orientation, true);
        }

        if (mBackBtn != null) {
            mBackBtn.setOrientation(orientation, true);
        }

        if (mCameraFlashModeSelectionView.getCurrentFlash() != null) {
            mCameraFlashModeSelectionView.getCurrentFlash().setOrientation(orientation, true);
        }
        if (mCameraFlashModeSelectionView.getMidFlash() != null) {
            mCameraFlashModeSelectionView.getMidFlash().setOrientation(orientation, true);
        }
        if (mCameraFlashModeSelectionView.getRightFlash() != null) {
            mCameraFlashModeSelectionView.getRightFlash().setOrientation(orientation, true);
        }
        if (mLocationBtn != null) {
            mLocationBtn.setOrientation(orientation, true);
        }
        if (mLeftBottomButton != null) {
            mLeftBottomButton.setOrientation(orientation, true);
        }
        if (mAlbumBorderButton != null) {
            mAlbumBorderButton.setOrientation(orientation, true);
        }
        if (mSavePhoto != null) {
            mSavePhoto.setOrientation(orientation, true);
        }
        if (mLeftTopButton != null) {
            mLeftTopButton.setOrientation(orientation, true);
        }
    }

    /**
     * Buckets the sensor angle into only two states, 0 and 90, so opposite directions share one:
     * 200 maps to 0 and 300 maps to 90. Values outside 0..359 match no branch and leave
     * mOrientationStatus as it was.
     */
    private void CameraActivityViewRotate(int orientation) {
        if ((orientation >= 0 && orientation < 45)
                || (orientation >= 315 && orientation < 360)) {
            if (mOrientationStatus != 0) {
                mOrientationStatus = 0;
                orientationChanged = true;
            }
        } else if (orientation >= 45 && orientation < 135) {
            if (mOrientationStatus != 90) {
                mOrientationStatus = 90;
                orientationChanged = true;
            }
        } else if (orientation >= 135 && orientation < 225) {
            if (mOrientationStatus != 0) {
                mOrientationStatus = 0;
                orientationChanged = true;
            }
        } else if (orientation >= 225 && orientation < 315) {
            if (mOrientationStatus != 90) {
                mOrientationStatus = 90;
                orientationChanged = true;
            }
        }

        // The refresh below runs only when the bucket actually changed, not on every sensor
        // update.
        if (orientationChanged == true) {
            showGuideLogic();
            if (topSpaceHeight <= 0) {
                freshTopBar();
            }
            mCameraFlashModeSelectionView.updateCameraFlashIcon();
            setShowPicRotate();
            // Reset so the next call does the refresh again only on a new bucket change.
            orientationChanged = false;
        }
    }
    
    /**
     * Runs only while the captured photo preview is showing. It turns the bitmap a quarter turn to
     * follow the new device orientation, and the direction depends on whether the shot orientation
     * matches the new status.
     */
    private void setShowPicRotate(){
    	if(mPreviewImageViewBg != null){
    		if(mPreviewImageViewBg.getVisibility() == View.VISIBLE){
    			if(mShotOrientation == mOrientationStatus){
    				rotatePhotoImage(mShotOrientation != 90 ? -90 : 90);
    			}else{
    				rotatePhotoImage(mShotOrientation == 90 ? -90 : 90);
    			}
    			WatermarkShow.getInstance().mCurrentOrientateion = mOrientationStatus;
				WatermarkShow.getInstance().mShotOrientateion = mShotOrientation;
    			WatermarkShow.getInstance().GetViewPager().getAdapter().notifyDataSetChanged();
    		}
    		
    	}
    }

}
