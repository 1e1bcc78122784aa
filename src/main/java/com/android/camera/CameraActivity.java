package com.android.camera;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.camera.ui.CameraSwitcher;
import com.android.camera.ui.RotateImageView;
import com.android.camera.ui.RotateTextView;
import com.tencent.camera.CameraFlashModeSelectionView;
import com.tencent.watermark.WaterMarkDictionary;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.watermark.WatermarkShow;
import com.tencent.zebra.logic.datamgr.DataManager;
import com.tencent.zebra.ui.camera.CameraMainActivity;
import com.tencent.zebra.ui.hometown.HometownActivity;
import com.tencent.zebra.ui.location.LocationActivity;
import com.tencent.zebra.util.DialogUtils;
import com.tencent.zebra.util.decible.SplEngine;
import com.tencent.zebra.util.log.ZebraLog;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebra.util.report.ReportInfo;
import com.tencent.zebraqzonesdk.R;
import java.text.SimpleDateFormat;
import java.util.Timer;

@TargetApi(11)
public class CameraActivity extends ActivityBase implements
		CameraSwitcher.CameraSwitchListener, DialogInterface.OnCancelListener {
	private static final String TAG = CameraActivity.class.getSimpleName();
	public static final int CHOOSE_PICTURE = 0x100001;
	public static final int FINISHFRESH_TIPS_VIEW = 0x100009;
	public static final int INIT_WATERMARK_FROM_SELECT = 0x100010;
	private static final String ACTION_STARTUP = "com.tencent.qzone.zebra.broadcast.startup";
	public static final int INIT_SWITCH_AFTER_INIT_WATERMARKDATA = 0x100017;
	public static final int CAMERA_DONE = 0x10001A;
	public static final int MOVEWATERMARKVIEW = 0x100003;
	public static final int DISMISS_TOP_BAR = 0x100012;
	public static final int SHOW_TOP_BAR = 0x100013;
	public static final int TAKE_PHOTO_AND_STOP_TIME_CLOCK = 0x100011;
	private static final int REQCODE_TO_QZONEOPENVIPACTIVITY = 1004;
	private static final int REQUEST_PREVIEW_TO_SHARE = 1001;
	private static final int REQ_CAMERA_TO_HOMETOWN = 1003;
	private static final int RQUEST_GET_LOCATION_FOR_POI = 10003;
	private static final int TEXT_SELECTOR_DEFAULT_LENGTH = 12;

	public static final int TAKE_PHOTO_AND_SHOW_PREVIEW = 0x100014;
	public static final int MSG_COLLECT_DECIBEL = 0x100016;
	public static final int MSG_ROTATE = 0x100015;
	public static final int SDCARDNOTEXIST = 0x100004;
	public static final int SDCARDSPACENOTENOUGH = 0x100005;
	public static final int SAVING_TIMEOUT = 0x100018;
	public static final int SAVING_FAILED = 0x100019;
	public static final int CAMERA_RUN_ERROR = 1016;
	private boolean mFirstStart;
	
	public static final int VIDEO_MODULE_INDEX = 1;
	public static final int PHOTO_MODULE_INDEX = 0;
	public static final int PANORAMA_MODULE_INDEX = 2;
	public static final int LIGHTCYCLE_MODULE_INDEX = 3;

	private static final float DEFAULT_CAMERA_BRIGHTNESS = 0.7f;
	private Context mContext;
	public static final int STATE_CAMERA_VIEW = 0;
	public static final int STATE_PREVIEW = 1;
	public static final int STATE_SELECT_CROP_VIEW = 2;

	protected CameraFlashModeSelectionView mCameraFlashModeSelectionView;
	protected Button mCancelButton;
	RotateImageView mBackBtn;
	protected RotateImageView mSettingBtn;
	protected View mShutterSwitcher;
	protected RotateImageView mCameraSwitch;
	protected RotateImageView mAlbumBorderButton;
	protected RotateImageView mLeftBottomButton;
	protected RotateImageView mLeftTopButton;
	protected RotateImageView mLocationBtn;
	protected RotateImageView mSavePhoto;
	protected RelativeLayout mGuideRootView;
	private RelativeLayout mBottomBarAdapter, mTopBarAdapter;
	private ValueAnimator mBottomBarAlphaAnimator;
	private ValueAnimator mBottomBarAnimator;
	private AnimatorSet mBottomBarSet;
	private ValueAnimator mTopBarAlphaAnimator;
	private ValueAnimator mTopBarAnimator;
	private AnimatorSet mTopBarSet;
	RotateImageView mRotatePictureBtn, mTipsView;
	RotateTextView mRotatePictureLabel;
	public int currentState = STATE_CAMERA_VIEW;
	public String sid;
	public long uin;

	public byte[] vkey;
	public byte[] a8;
	public byte[] a8time;

	protected boolean isFirstRun;

	private boolean mIsActivityInFront = false;

	private boolean mLoadFromThirdApp;

	private ImageView mPreviewImageView = null;
	private View mPreviewImageViewBg = null;

	/** The photo image */
	private Bitmap mPhotoImage = null;

	/**
	 * This stays ORIENTATION_UNKNOWN until the orientation listener reports a value.
	 */
	private int mOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;

	private int mOrientationCompensation = 0;
	private MyOrientationEventListener mOrientationListener;

	public static final String XMLTag_SID_KEY = "timeClock";

	/*** The thumbnail bitmap */
	private Bitmap mThumbnail = null;
	public CameraModule mCurrentModule;
	private int mCurrentModuleIndex;
	public static boolean mIsTimmerRunning = false;

	protected ShutterButton mShutter;
	private static final int BACK_FROM_SYSTEMCAMERA = 1002;
	private boolean mSupportFrontCamera = true;
	private boolean mCanSwitchCamera = true;
	public static String KeyStartUpTimes = new String("StartUpTimes");
	public static String KeyTakePhotoTimes = new String("TakePhotoTimes");
	public static  boolean CAMERA_START = false;

	private RelativeLayout mBottomBar = null;
	private View mBottomBarContainer = null;
	private RelativeLayout mTopBar = null;
	private LinearLayout mTipContainer = null;
	private final int START_UP_DURATION = 200;

	public static int topSpaceHeight=0 ;
	public static int bottomBarHeight=0 ;
	private int mPhoneHeight=0;

	private GestureDetector mCameraGestureDetector;
	private OnCameraGestureListener mCameraGestureListener;
	private View mControlsBackground;
	private SimpleDateFormat mDateFormatter;
	private Drawable[] mDrawables;
	private FrameLayout mFrame;
	private RelativeLayout rlCameraContent;
	private Timer mTimeClockTimer;
	private String mRefreshText;

	protected View.OnClickListener mOnClickListener = new View.OnClickListener() {
		// Because of short-circuit evaluation, the PhotoModule casts below only run when the state
		// is not preview and mIsDownStrategy is false. In that case mCurrentModule must be a
		// PhotoModule or the cast throws.
		@Override
		public void onClick(View v) {

			// Open the album unless the photo module is in camera state 3 or 4
			if (currentState == CameraActivity.STATE_PREVIEW
					|| mIsDownStrategy
					|| (((PhotoModule) mCurrentModule).mCameraState != 4
							&& ((PhotoModule) mCurrentModule).mCameraState != 3)) {
				// The button stays unclickable from here, so a second tap cannot open the picker
				// again while it is opening.
				mLeftBottomButton.setClickable(false);
				setCurrentViewState(CameraActivity.STATE_SELECT_CROP_VIEW);
				SaveTimeClockTime();
				CameraActivity.this.gotoSelectLocalPhotoActivity(CHOOSE_PICTURE);
			}
		}
	};

	protected View.OnClickListener mOnCancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if (CameraActivity.this.currentState == STATE_PREVIEW) {

				DataReport.getInstance().report(ReportInfo.create(3, 6));
				// The chosen path, city and POI are cleared before finishing, so the next session
				// does not reuse the previewed photo's data.
				mChosenFilePath = "";
				DataManager.getInstance().setPicPathFromQzone("");
				DataManager.getInstance().setLocalPhotoCityName(null);
				DataManager.getInstance().setPoi(null);
				// Posting defers the finish until after this click returns. The index extra is
				// read when the runnable runs, not at click time.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						Intent intent = new Intent();
						intent.putExtra("OutPutCurrentIndex", WatermarkDataManager
								.getInstance().GetWatermarkNowName());
						// isCancel is only added when existOnCancel is false. Otherwise the result
						// carries no isCancel extra at all.
						if (!existOnCancel) {
							intent.putExtra("isCancel", true);
						}
						finishWithFlag(10007, intent);
					}
				});

			} else {
				// The dictionary is cleared after the finish request is made, which drops all
				// watermark data when leaving from the camera view.
				finishWithFlag(10017, null);
				WaterMarkDictionary.getInstance().clearAllData();
			}
		}
	};

	public CameraActivity() {
		super();
	}

	boolean mIsFlip = false;
	private boolean mTapFlag = false;

	ViewGroup mTopleftPart;
	ViewGroup mTopRightPart;
	private View mSettingBar;
	public static String mChosenFilePath = "";

	public int mOrientationStatus = 0;
	public int mShotOrientation = 0;
	public int mBtnRotateOrientation = 0;
	private boolean orientationChanged = false;

	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after finish() has been called are dropped, so delayed posts do
			// not touch a closing activity's views.
			if (CameraActivity.this.isFinishing()) {
				return;
			}
			if (CameraActivity.this.isDetached()) {
				return;
			}

			// Messages handled by the current mode are not processed here
			if (subHandleMessage(msg)) {
				return;
			}
			switch (msg.what) {

			case 103:
				refreshData();
				break;

			case 105:
				if (WatermarkShow.getInstance() != null) {
					WatermarkShow.getInstance().RefreshSingleWatermarkData();
				}
				break;

			case 10006:
				showRefreshSucceedTips();
				DataManager.getInstance().setLastTimeRefreshLocAndWeather(
						System.currentTimeMillis());
				break;

			case 10007:
				showTextEditor(getThisActivity(), msg.getData(), mHandler);
				break;

			case 10008:
				showFullScreenGridChooser(getThisActivity(), msg.obj);
				break;

			case 10009: {
				Dialog anniversaryDialog = DialogUtils.createAnniversaryDialog(mContext,
						WatermarkDataManager.getInstance().GetWatermarkNowName());
				// No dialog is shown when the helper returns null, or when the activity is not in
				// front at the time the message is handled.
				if (anniversaryDialog != null && mIsActivityInFront) {
					anniversaryDialog.show();
				}
				break;
			}

			case 10010:
				showFullScreenListChooser(mContext, msg.obj);
				break;

			case 10011: {
				DataReport.getInstance().report(
						ReportInfo.createWithCurrentWatermarkInfo(5, 21));
				Intent intent = new Intent();
				intent.setClass(getThisActivity(), LocationActivity.class);
				startActivityForResult(LocationActivity.class, intent, 20483);
				overridePendingTransition(R.anim.zebra_bottom_in,
						R.anim.zebra_up_out);
				break;
			}

			case 10012: {
				int code = msg.arg1;
				ZebraLog.d(TAG, "weather failed, code:" + code);
				showFailedTips(mRefreshedLocFailedText);
				break;
			}

			case 10013: {
				int code = msg.arg1;
				ZebraLog.d(TAG, "loc failed, code:" + code);
				showFailedTips(mRefreshedLocFailedText);
				break;
			}

			case 10014:
				checkTimer();
				collectDecibel();
				// A negative arg1 starts the timer and decibel collection but skips the guide.
				if (msg.arg1 >= 0) {
					showGuideLogic();
				}
				break;

			case 10019:
				showLongTextChooser(mContext, msg.getData());
				break;

			case 10025: {
				Intent intent = new Intent();
				intent.putExtra("sid", CameraMainActivity.mWatermarkDataShowSid);
				intent.setClass(getThisActivity(), HometownActivity.class);
				startActivityForResult(HometownActivity.class, intent,
						REQ_CAMERA_TO_HOMETOWN);
				overridePendingTransition(R.anim.zebra_bottom_in,
						R.anim.zebra_up_out);
				break;
			}
			
			case TAKE_PHOTO_AND_STOP_TIME_CLOCK:
				DataReport
						.getInstance()
						.report(ReportInfo
								.createWithCurrentWatermarkInfo(2, 4));
				ZebraLog.d(
						"BENCHMARK",
						"[BENCHMARK] Shoot Click, time="
								+ System.currentTimeMillis());
				break;
			case FINISHFRESH_TIPS_VIEW:
				showRefreshSucceedTips();
				break;

			case DISMISS_TOP_BAR:
				showTopBar(false);
				break;

			case SHOW_TOP_BAR:
				showTopBar(true);
				break;

			case INIT_WATERMARK_FROM_SELECT:
				// msg.obj must be an Integer, because unboxing null throws here.
				CameraMainActivity.initWatermarkData((Integer) msg.obj, 0);
				break;

			case INIT_SWITCH_AFTER_INIT_WATERMARKDATA:
				InitWatermarkSwitchAndBtn();
				break;
			case MSG_ROTATE:
				// arg1 carries the rotation value for setDelayRotate.
				setDelayRotate(msg.arg1);
				break;
			case TAKE_PHOTO_AND_SHOW_PREVIEW:
				stopCollectingDecibel();
				SaveTimeClockTime();
				break;
			case MSG_COLLECT_DECIBEL:
				// msg.obj must be a Double: null or another type throws here. The casts truncate
				// toward zero, so 67.8 gives db "67", dbfive "13" (13.56) and dbten "6" (6.78).
				double splValue = (Double) msg.obj;
				WaterMarkDictionary.getInstance().updateLogicData("db",
						(int) splValue + "");
				WaterMarkDictionary.getInstance().updateLogicData("dbfive",
						(int) (splValue / 5) + "");
				WaterMarkDictionary.getInstance().updateLogicData("dbten",
						(int) (splValue / 10) + "");

				// Removing a pending 105 before sending a new one keeps at most one watermark
				// refresh queued, so a burst of decibel samples triggers a single redraw instead
				// of one per sample.
				mHandler.removeMessages(105);
				mHandler.sendEmptyMessage(105);

				break;

			case CAMERA_DONE:
				// Clearing isOpeningCamera before the refresh means the watermark is redrawn with
				// the camera marked as open.
				CameraMainActivity.isOpeningCamera = false;
				if (WatermarkShow.getInstance() != null) {
					WatermarkShow.getInstance().RefreshSingleWatermarkData();
				}
				break;

			case SDCARDNOTEXIST:
				Toast.makeText(CameraActivity.this.getThisActivity(), "SD\u5361\u4e0d\u5b58\u5728", Toast.LENGTH_SHORT).show();
				break;

			case SDCARDSPACENOTENOUGH:
				Toast.makeText(CameraActivity.this.getThisActivity(), "SD\u5361\u7a7a\u95f4\u4e0d\u8db3", Toast.LENGTH_SHORT).show();
				break;
			case SAVING_FAILED:
				try {
					ZebraLog.d(TAG, "CameraActivity SAVING_FAILED............");
					// Nulling the dialog after dismissing it lets SAVING_FAILED and SAVING_TIMEOUT
					// both run this check without dismissing the same dialog twice.
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
					Toast.makeText(getThisActivity(), "\u4fdd\u5b58\u56fe\u7247\u5931\u8d25",
							Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Removing the pending SAVING_TIMEOUT in finally means the retry dialog never
					// follows a failure that was already reported, even if dismissing or toasting
					// throws.
					removeMessages(SAVING_TIMEOUT);
				}
				break;

			case SAVING_TIMEOUT:
				ZebraLog.d(TAG, "CameraActivity SAVING_TIMEOUT............");
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				// Interrupting and dropping the save thread before offering a retry means
				// PressSaveButton starts from no running save thread.
				if (mSaveThread != null) {
					try {
						mSaveThread.interrupt();
					} catch (Exception e) {
						e.printStackTrace();
					}
					mSaveThread = null;
				}

				AlertDialog.Builder mBuilder = new AlertDialog.Builder(
						getThisActivity());
				mBuilder.setMessage(R.string.zebra_save_photo_retry_msg);
				mBuilder.setNegativeButton(R.string.zebra_exit_no, null);
				mBuilder.setCancelable(true);
				mBuilder.setPositiveButton(R.string.zebra_exit_yes,
						new DialogInterface.OnClickListener() {

							// The positive button retries the save. The negative button and
							// cancelling only close the dialog.
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								PressSaveButton();
							}
						});
				mBuilder.create().show();
				break;

			default:
				break;
			}
			ZebraLog.d("CameraActivity",
					"CameraActivity mHandler handleMessage end, what = "
							+ msg.what);
		}

	};

	boolean jumping = false;

	boolean saving = false;
	private Thread mSaveThread = null;
	private String mRefreshedSucceedText;
	private String mRefreshedWeatherFailedText;
	private String mRefreshedLocFailedText;
	private String mRefreshingText;

	private MotionEvent mDown;

	private ProgressDialog mProgressDialog;

	private long lastRefreshTime = -1;

	private String mSrcJpegFilePath;

	private String tempFileName;

	private boolean hasStartDbCollectOnce = false;

	private SplEngine splEngine;

	protected boolean existOnCancel;

	int ringmode = -1;

	private int guideComeupIndex = -1;

	boolean firstrunin = true;

	// Notifies listeners that the camera has started, optionally asking them to refresh
	private void sendStartupBoradCast(boolean forceRefresh) {
		Intent intent = new Intent();
		// The extra is only put when true. Receivers reading it with a false default see the same
		// result either way.
		if (forceRefresh) {
			intent.putExtra("forceRefresh", forceRefresh);
		}
		intent.setAction(ACTION_STARTUP);
		sendBroadcast(intent);
	}
	
}
