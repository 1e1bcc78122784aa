package com.android.camera;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.android.camera.ui.CameraSwitcher;
import com.android.camera.ui.RotateImageView;
import com.tencent.camera.CameraFlashModeSelectionView;
import com.tencent.camera_sdk.DeviceMatchParse;
import com.tencent.gallery.common_sdk.ApiHelper;
import com.tencent.watermark.PixDpUtil;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.watermark.WatermarkShow;
import com.tencent.zebra.logic.datamgr.DataManager;
import com.tencent.zebra.ui.camera.CameraMainActivity;
import com.tencent.zebra.util.SdkUtils;
import com.tencent.zebra.util.log.ZebraLog;
import com.tencent.zebraqzonesdk.R;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

@TargetApi(11)
public class CameraActivity extends ActivityBase
	implements CameraSwitcher.CameraSwitchListener,DialogInterface.OnCancelListener
{
	private  static final String TAG = CameraActivity.class.getSimpleName();
	public static boolean mIsTimmerRunning;
	protected boolean isFirstRun;
	private Context mContext;
	private Bitmap mThumbnail = null;
	protected CameraFlashModeSelectionView mCameraFlashModeSelectionView;
	public CameraModule mCurrentModule;
	private int mCurrentModuleIndex;
	protected View.OnClickListener mOnClickListener;
	protected RotateImageView mLeftBottomButton;
	private MyOrientationEventListener mOrientationListener;
	public int mBtnRotateOrientation;
	private RelativeLayout mBottomBarAdapter;
	private RelativeLayout mTopBarAdapter;
	private ProgressDialog mProgressDialog;
	private String mRefreshText;
	private String mRefreshedSucceedText;
	private String mRefreshedLocFailedText;
	private String mRefreshedWeatherFailedText;
	private String mRefreshingText;
	private FrameLayout mFrame;
    protected RelativeLayout mGuideRootView;
    private RelativeLayout rlCameraContent;
	private SimpleDateFormat mDateFormatter;
	private GestureDetector mCameraGestureDetector;
	private OnCameraGestureListener mCameraGestureListener;
    private boolean mFirstStart;
    private boolean mLoadFromThirdApp;
    protected RotateImageView mAlbumBorderButton;
    
	private int mPhoneHeight;
    private String tempFileName;
    public Handler mHandler ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		firstrunin = true;
		
		
		ZebraLog.d("dawn_test", "### onCreate");
		ZebraLog.d(TAG, "onCreate");
		ZebraLog.d("STARTUPTIMELOG", "[STARTUPTIMELOG] CameraActivity onCreate, time=" + System.currentTimeMillis());
		
		// If the system-kill check returns true, onCreate stops here and none of the fields below
		// are set up, so later callbacks must tolerate nulls.
		if(com.tencent.zebra.util.Util.fixKilledBySystem(savedInstanceState,getThisActivity())){
			return;
		}
		if (!DataManager.getInstance().isSingletonLegal()) {
			DataManager.getInstance().initDBHelper(getThisActivity());
		}

		
		// The intent can only turn the down strategy on, never reset a value that is already true.
		if (!mIsDownStrategy) {
			mIsDownStrategy = getIntent().getBooleanExtra("isDownStrategy", false);
		}

		if (!mIsDownStrategy) {
			CameraMainActivity.isOpeningCamera = true;
		}
		
		
		mBtnRotateOrientation = 0;
		mContext = getThisActivity();
        String fileFolder = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
        tempFileName = fileFolder + File.separator + "test1.jpg";
		mRefreshText = mContext.getResources().getString(
				R.string.zebra_refresh_btn);
		mRefreshingText = mContext.getResources().getString(
				R.string.zebra_refreshing_txt);
		mRefreshedSucceedText = mContext.getResources().getString(
				R.string.zebra_refreshed_txt);
		mRefreshedLocFailedText = mContext.getResources().getString(
				R.string.zebra_refresh_loc_failed_txt);
		mRefreshedWeatherFailedText = mContext.getResources().getString(
				R.string.zebra_refresh_weather_failed_txt);

		mDateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		mCameraGestureListener = new OnCameraGestureListener();
		mCameraGestureDetector = new GestureDetector(mContext,
				mCameraGestureListener);

		ZebraLog.d("CameraActivity", "CameraActivity onCreate in");

		DataManager.getInstance().initUseContext(getThisActivity());


		closeFrontFilter();

		mFirstStart = false;
		boolean has_mHasSurfaceTexture = false;
		// DevicePolicyManager exists from API 8. On older devices the class lookup fails, the flag
		// stays false, and a down-strategy start uses the 2_3 layout.
		try {
			Class.forName("android.app.admin.DevicePolicyManager");
			has_mHasSurfaceTexture = ApiHelper.HAS_SURFACE_TEXTURE;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (NoClassDefFoundError e) {
			e.printStackTrace();
		}
		try {
			if (mIsDownStrategy && (!has_mHasSurfaceTexture)) {
				setContentView(R.layout.zebra_camera_main_2_3);
			} else {
				setContentView(R.layout.zebra_camera_main);
			}
			mFrame = (FrameLayout) findViewById(R.id.main_content);
			mGuideRootView = (RelativeLayout) findViewById(R.id.guide_content);
           	rlCameraContent = (RelativeLayout) findViewById(R.id.content);
			WatermarkDataManager.getInstance().clearWaterMarkData();
			String currentwatermarkname = getIntent().getStringExtra("InputCurrentIndex");
			// isFirstRun holds the value from before this launch; the preference is cleared at
			// once so later launches read false.
			isFirstRun = getBooleanPrefernce("FirstRun", true);
			if(isFirstRun)
			{
				setBooleanPrefernce("FirstRun", false);
			}
			ZebraLog.d("CameraActivity", "CameraActivity onCreate currentwatermarkname = "+currentwatermarkname);
			
			// This static is shared by all instances and is reset on each create.
			mIsTimmerRunning = false;
			WatermarkDataManager.getInstance().SetWatermarkNowName(currentwatermarkname);
			RelativeLayout waterFramebase = (RelativeLayout) findViewById(R.id.waterframebase);
			// The watermark view starts at orientation 0, and it is set up only when the singleton
			// exists.
			if(WatermarkShow.getInstance()!=null)
			{
				WatermarkShow.getInstance().SetBaseViewAndHandler(
						waterFramebase, mHandler);
				WatermarkShow.getInstance().SetScaleWhenShowActivityChanged(false);
				WatermarkShow.getInstance().SetReadPorOrLanParamWhenShowActivityChanged(true);
				setCurrentViewState(0);
				WatermarkShow.getInstance().SetSrcOrientationWhenShowActivityChanged(0);
				WatermarkShow.getInstance().SetViewStatusWithOrientation(
						0);
				WatermarkShow.getInstance().SetmOrientationStatus(0);
				WatermarkShow.getInstance().setCameraActivityHandler(mHandler);
				WatermarkShow.getInstance().RefreshData();
				
			}
			ZebraLog.d("zebra", "CameraActivity [oncreate] mHandler = "+mHandler);
			DataManager.getInstance().setCameraHandler(mHandler);
			
			init();
			specialInit();
			mBottomBarAdapter = (RelativeLayout) findViewById(R.id.bottom_bar2);
			mTopBarAdapter = (RelativeLayout) findViewById(R.id.top_bar2);
			mBottomBarAdapter.setVisibility(View.GONE);

			// mCurrentModule instance must new from PhotoModuleFilter
			if (!mIsDownStrategy) {
				// This overwrites a process-wide flag. The local copy used for the layout choice
				// was read before it.
				ApiHelper.HAS_SURFACE_TEXTURE = false;
				mCurrentModule = new PhotoModuleFilter();
				mCurrentModuleIndex = 0;
				mCurrentModule.init(this, mFrame, true);
			}

			mOrientationListener = new MyOrientationEventListener(getThisActivity(),
					SensorManager.SENSOR_DELAY_UI);

		} catch (Exception e) {
			// Any failure above is only logged, and onCreate carries on with whatever views were
			// found.
			ZebraLog.d("CameraActivity", "CameraActivity onCreate e=" + e);
			e.printStackTrace();
		}
		DisplayMetrics displayMetric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetric);

		mPhoneHeight = displayMetric.heightPixels;

		ZebraLog.d("CameraActivity", "CameraActivity onCreate end");
		
		// The message goes out only if a camera handler is registered.
		if(DataManager.getInstance().getCameraHandler()!=null)
			DataManager.getInstance().getCameraHandler().sendEmptyMessage(1048599);
		
		// Time-clock data is deleted off the UI thread.
		new Thread(new Runnable() {
			public void run() {
				DeleteTimeClockTime();
			}
		}).start();
		
		// In the down strategy, editing needs an existing file at the path from DataManager.
		// Otherwise a toast is shown and the system camera is opened.
		mIsEditPic = false;
		if(mIsDownStrategy)
		{
			String path =  DataManager.getInstance().getPicPathFromQzone();
			if(!TextUtils.isEmpty(path))
			{
				File photo=new File(path);
				if(photo.exists())
				{
					mIsEditPic = true;
				}
			}

			if(!mIsEditPic)
			{
				com.tencent.zebra.util.Util.showToast(getThisActivity(), "先拍一张照片即可添加水印哦");
				loadSystemCamera();
			}
		
		}
		
		dealWithNotificationScene(getIntent());
		
		ZebraLog.d("STARTUPTIMELOG", "[STARTUPTIMELOG] CameraActivity onCreate end, time=" + System.currentTimeMillis());
	}
	
	
	boolean firstrunin;
	
    /**
     * 加载相册缩略图
     */
	private void loadAlbumThumb()
	{
		Cursor cursor = null;
		try {
			String[] mediaColumns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN};
	        // The LIMIT clause rides on the sort order, so at most the 10 newest images by
	        // DATE_ADDED are examined.
	        String sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC"+" LIMIT "+10;
			// Only images under <external storage>/Camera/ or <external storage>/DCIM/Camera/
			// match; photos elsewhere never become the thumbnail.
			String selection = 
	        		MediaStore.Images.Media.DATA + " like '" + Environment.getExternalStorageDirectory().getAbsolutePath() 
					+ "/Camera/%' OR _data like '"
					+ Environment.getExternalStorageDirectory().getAbsolutePath() 
					+ "/DCIM/Camera/%'" ;
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaColumns, selection,  null, sortOrder);  
			if (cursor != null) {
				while (cursor.moveToNext()) {
					int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					String filePath = cursor.getString(columnIndex);
					int hw = 200;
					ZebraLog.d(TAG, "CameraActivity sample bitmap at 800*800");
					// Each candidate is decoded to fit 200 x 200 and then cropped; the first one
					// that survives is shown, and the loop stops.
					mThumbnail = PixDpUtil.getOrResizeBitmap(
							getThisActivity(), Uri.fromFile(new File(filePath)),
							hw, hw);
					mThumbnail = PixDpUtil.ImageCrop(mThumbnail);
					if (mThumbnail != null && !mThumbnail.isRecycled()) {
						// Views may only be touched on the UI thread. The runnable reads the
						// mThumbnail field when it runs, not when it is posted.
						getThisActivity().runOnUiThread(new Runnable() {
							public void run() {
								mLeftBottomButton.setImageBitmap(mThumbnail);
								mAlbumBorderButton=  (RotateImageView) findViewById(R.id.album_border);
								mAlbumBorderButton.setVisibility(View.VISIBLE);
						
							}
						});
						
						break;
					}
				}
			}
		} catch (Exception e) {
			ZebraLog.e(TAG, "CameraActivity onCreate fetch album picture failed e =" , e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			// This runs on the worker thread as well. With no usable photo, the album button is
			// swapped for the album_default view and gets the click listener again, and the border
			// reference is dropped.
			if (mThumbnail == null) {
				//set default thumbnail when has no photo
				getThisActivity().runOnUiThread(new Runnable() {
					public void run() {
						mLeftBottomButton.setVisibility(View.GONE);
						mLeftBottomButton=(RotateImageView) findViewById(R.id.album_default);
						mLeftBottomButton.setOnClickListener(mOnClickListener);
						mLeftBottomButton.setVisibility(View.VISIBLE);
						mAlbumBorderButton = null;
					}
				});
			}
		}
	}
	


    /**
     * 加载系统摄像头自动水印功能
     */
	private void loadSystemCamera()
	{
		List<ResolveInfo> apps = new ArrayList<ResolveInfo>();
		Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE,null);
		apps = getPackageManager().queryIntentActivities(intent1,
				32);
		if(apps!=null&&apps.size()>0)
		{
			final ResolveInfo infoResult;
			ResolveInfo info = apps.get(0);
			// If the only capture activity is in the package checked below, nothing is launched
			// and the camera content stays visible.
			if(apps.size()==1)
			{
				if(info.activityInfo.packageName.contains("com.tencent.zebra"))
				    return;				 	
			}
			else
			{
				// Only the first match is compared; when it is skipped, the second match is used.
				if(info.activityInfo.packageName.contains("com.tencent.zebra"))
             	   info = apps.get(1);
			}

			infoResult = info;

			// The camera content is hidden before the external camera starts.
			rlCameraContent.setVisibility(View.GONE);
			
			try {
				// Below API 8 the process is looked up by name and killed by pid. Otherwise
				// killBackgroundProcesses is used. Any failure is ignored and the launch still
				// goes ahead.
				if (SdkUtils.version() < 8) {
					int pid=-1;
					ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
					List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
					for (ActivityManager.RunningAppProcessInfo appProcInfo : procInfos) {
						if (appProcInfo.processName.equals(info.activityInfo.processName)) {
							pid=appProcInfo.pid;
							break;
						}
					}
					android.os.Process.killProcess(pid);
				} else {
					ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
					manager.killBackgroundProcesses(info.activityInfo.packageName);

				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
            // The launch runs 400 ms after the kill attempt. It is dropped if the activity is
            // detached by then.
            mHandler.postDelayed(new Runnable() {            	
    			@Override
    			public void run() {
    				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    				ComponentName comp = new ComponentName(infoResult.activityInfo.packageName,  infoResult.activityInfo.name);
    				intent.setComponent(comp);
    				// The photo is written to tempFileName. That one fixed path is overwritten on
    				// every capture.
    				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tempFileName)));
    				if(isDetached()) return;
    				// The result comes back with request code 1002. overridePendingTransition(0,
    				// 0) turns off the switch animation.
    				startActivityForResult(intent, 1002);
    				overridePendingTransition(0, 0);
    			}
            },400);
		}
	}
	
	

	private void InitWatermarkSwitchAndBtn() {

	}

	private void closeFrontFilter()
	{
		if (!mIsDownStrategy) {
			SharedPreferences deviceConfigPreference = getSharedPreferences(
					"deviceConfig_Preference", Context.MODE_PRIVATE);
			boolean hasDeviceConfig = deviceConfigPreference.getBoolean(
					"deviceconfig_saved", false);
			String lastAppVersion = deviceConfigPreference.getString(
					"app_version", "1.0");
			// Device config is recomputed only when nothing was saved yet or the stored version
			// (default "1.0") differs from the current app version.
			if (!hasDeviceConfig
					|| !lastAppVersion.equals(DeviceMatchParse
							.getAppVersionName(getThisActivity()))) {
				DisplayMetrics displayMetric = new DisplayMetrics();
				getWindowManager().getDefaultDisplay()
						.getMetrics(displayMetric);
				try {
					Class.forName("android.app.admin.DevicePolicyManager");
					// Height is passed before width.
					DeviceMatchParse.closeFrontFilter(
							displayMetric.heightPixels,
							displayMetric.widthPixels, getThisActivity());
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} catch (NoClassDefFoundError e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		ZebraLog.d(TAG, "CameraActivity onDestroy in");
		// The flag is put back into the intent before teardown.
		getIntent().putExtra("load_from_third_app", mLoadFromThirdApp);
		if (mLeftBottomButton != null) {
			mLeftBottomButton.setImageBitmap(null);
		}
		// The image view is cleared first so it never draws a bitmap after recycle().
		if (mThumbnail != null && !mThumbnail.isRecycled()) {
			mThumbnail.recycle();
		}
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		stopCollectingDecibel();
		releaseResOnUIThread();
		System.gc();
		
		WatermarkDataManager.getInstance().clearWaterMarkData();
		ZebraLog.d(TAG, "CameraActivity onDestroy end");
		// The base class is torn down last, after local resources are released.
		super.onDestroy();
	}


	public void initialCameraFlashModeSeletcionView(Context context,
			String key, String[] entries, Camera.Parameters parameters,
			CameraPreference.OnPreferenceChangedListener listener, ComboPreferences prefs) {
		mCameraFlashModeSelectionView.intial(context, key, entries, parameters,
				listener, prefs, this);
	}

	public CameraFlashModeSelectionView getCameraFlashModeSelectionView() {
		return mCameraFlashModeSelectionView;
	}

	protected void specialInit() {
		mLeftBottomButton = (RotateImageView) findViewById(R.id.album);
		// The album query and bitmap decoding run on a worker thread. The click listener is
		// attached right away.
		new Thread(new Runnable() {
			public void run() {
				loadAlbumThumb();
			}
		}).start();
		mLeftBottomButton.setOnClickListener(mOnClickListener);
	}
}
