package com.android.camera;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.location.Location;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.camera.ui.CameraSwitcher;
import com.android.camera.ui.RotateImageView;
import com.android.camera.ui.RotateTextView;
import com.android.camera_sdk.CameraHolder;
import com.syteria.global.QzoneIntent;
import com.tencent.camera.BottomBarWrap;
import com.tencent.camera.CameraFlashModeSelectionView;
import com.tencent.camera_sdk.DeviceMatchParse;
import com.tencent.camera_sdk.PhoneProperty;
import com.tencent.common.Exif;
import com.tencent.common_sdk.LogUtil;
import com.tencent.gallery.common.Utils;
import com.tencent.gallery.common_sdk.ApiHelper;
import com.tencent.utils.ExifUtil;
import com.tencent.utils.ZebraUtils;
import com.tencent.watermark.PixDpUtil;
import com.tencent.watermark.WaterMarkDictionary;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.watermark.WatermarkShow;
import com.tencent.watermark.data.WaterMarkDomData;
import com.tencent.zebra.foundation.widget.BannerImageView;
import com.tencent.zebra.foundation.widget.StyleableDialog;
import com.tencent.zebra.logic.datamgr.DataManager;
import com.tencent.zebra.ui.camera.AnimationGuide;
import com.tencent.zebra.ui.camera.CameraMainActivity;
import com.tencent.zebra.ui.crop.PictureCropActivity;
import com.tencent.zebra.ui.hometown.HometownActivity;
import com.tencent.zebra.ui.location.LocationActivity;
import com.tencent.zebra.util.AddressUtil;
import com.tencent.zebra.util.DialogUtils;
import com.tencent.zebra.util.GlobalConfig;
import com.tencent.zebra.util.QPUtil;
import com.tencent.zebra.util.SdkUtils;
import com.tencent.zebra.util.data.database.LocationInfoItem;
import com.tencent.zebra.util.data.database.WMsAdItem;
import com.tencent.zebra.util.data.database.WaterMarkSceneItem;
import com.tencent.zebra.util.decible.SplEngine;
import com.tencent.zebra.util.log.ZebraLog;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebra.util.report.ReportInfo;
import com.tencent.zebraqzonesdk.R;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * The Camera activity which can preview and take pictures.
 */
@TargetApi(11)
public class CameraActivity extends ActivityBase implements
		CameraSwitcher.CameraSwitchListener, DialogInterface.OnCancelListener {
	private static final String TAG = CameraActivity.class.getSimpleName();
	/**
	 * Request code for the image picker started by gotoSelectLocalPhotoActivity. The other
	 * 0x1000xx values below are used in this class only as "what" codes for mHandler.
	 */
	public static final int CHOOSE_PICTURE = 0x100001;
	public static final int FINISHFRESH_TIPS_VIEW = 0x100009;
	public static final int INIT_WATERMARK_FROM_SELECT = 0x100010;
	/**
	 * Broadcast action sent by sendStartupBoradCast. A forced refresh adds the boolean extra
	 * "forceRefresh"; an unforced one sends the bare action.
	 */
	private static final String ACTION_STARTUP = "com.tencent.qzone.zebra.broadcast.startup";
	public static final int INIT_SWITCH_AFTER_INIT_WATERMARKDATA = 0x100017;
	public static final int CAMERA_DONE = 0x10001A;
	public static final int MOVEWATERMARKVIEW = 0x100003;
	public static final int DISMISS_TOP_BAR = 0x100012;
	public static final int SHOW_TOP_BAR = 0x100013;
	public static final int TAKE_PHOTO_AND_STOP_TIME_CLOCK = 0x100011;
	/**
	 * Request code for the VIP page. PressSaveButton and onActivityResult use the literal 1004
	 * instead of this name, so changing the value here means changing both of those places too.
	 */
	private static final int REQCODE_TO_QZONEOPENVIPACTIVITY = 1004;
	/**
	 * Request code whose RESULT_OK finishes this activity with result 10007 and the current
	 * watermark name.
	 */
	private static final int REQUEST_PREVIEW_TO_SHARE = 1001;
	/**
	 * Request code for HometownActivity, which message 10025 starts; an OK result refreshes the
	 * current watermark.
	 */
	private static final int REQ_CAMERA_TO_HOMETOWN = 1003;
	private static final int RQUEST_GET_LOCATION_FOR_POI = 10003;
	private static final int TEXT_SELECTOR_DEFAULT_LENGTH = 12;

	public static final int TAKE_PHOTO_AND_SHOW_PREVIEW = 0x100014;
	public static final int MSG_COLLECT_DECIBEL = 0x100016;
	public static final int MSG_ROTATE = 0x100015;
	public static final int SDCARDNOTEXIST = 0x100004;
	public static final int SDCARDSPACENOTENOUGH = 0x100005;
	/**
	 * Sent 10 s after PressSaveButton starts a save. savePhoto and the SAVING_FAILED case remove
	 * it, so it fires only when neither has run within that time.
	 */
	public static final int SAVING_TIMEOUT = 0x100018;
	/**
	 * Handled on the main thread: dismisses the progress dialog, shows a toast and cancels the
	 * pending timeout.
	 */
	public static final int SAVING_FAILED = 0x100019;
	public static final int CAMERA_RUN_ERROR = 1016;
	/**
	 * Set false in onCreate. onPause, onResume and onStop forward lifecycle calls to the module
	 * only while it is false.
	 */
	private boolean mFirstStart;
	
	/**
	 * Module indices. onCreate sets mCurrentModuleIndex to 0 when it builds a module, and
	 * isPanoramaActivity compares against the literal 2.
	 */
	public static final int VIDEO_MODULE_INDEX = 1;
	public static final int PHOTO_MODULE_INDEX = 0;
	public static final int PANORAMA_MODULE_INDEX = 2;
	public static final int LIGHTCYCLE_MODULE_INDEX = 3;

	private static final float DEFAULT_CAMERA_BRIGHTNESS = 0.7f;
	private Context mContext;
	/**
	 * Values for currentState: 0 while the live camera is shown, 1 while a taken or chosen photo
	 * is previewed with its watermark, and 2 while the album picker is open. Much of the code
	 * compares against the literals 0 and 1 rather than these names.
	 */
	public static final int STATE_CAMERA_VIEW = 0;
	public static final int STATE_PREVIEW = 1;
	public static final int STATE_SELECT_CROP_VIEW = 2;

	/**
	 * Found in init from the layout and set up through initialCameraFlashModeSeletcionView.
	 * freshTopBar and setOrientation also use its flash child views.
	 */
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
	/**
	 * Both adapters are looked up in onCreate, and the bottom one is hidden at once.
	 */
	private RelativeLayout mBottomBarAdapter, mTopBarAdapter;
	/**
	 * Rebuilt on each doAnimation call. The old instances are cancelled first, so an earlier
	 * slide-in stops before a new one starts.
	 */
	private ValueAnimator mBottomBarAlphaAnimator;
	private ValueAnimator mBottomBarAnimator;
	private AnimatorSet mBottomBarSet;
	private ValueAnimator mTopBarAlphaAnimator;
	private ValueAnimator mTopBarAnimator;
	private AnimatorSet mTopBarSet;
	/**
	 * mTipsView shows the text bitmaps built by setTipsView and is resized by freshTopBar.
	 * mRotatePictureBtn and its label each rotate the previewed photo by 90 degrees per tap.
	 */
	RotateImageView mRotatePictureBtn, mTipsView;
	RotateTextView mRotatePictureLabel;
	/**
	 * Public view state, written through setCurrentViewState; see STATE_CAMERA_VIEW for its
	 * values.
	 */
	public int currentState = STATE_CAMERA_VIEW;
	/**
	 * Filled from launch extras by startFromQzoneReport when the "uin" extra is positive. sid and
	 * uin then go into the report request.
	 */
	public String sid;
	public long uin;

	public byte[] vkey;
	public byte[] a8;
	public byte[] a8time;

	/**
	 * Read from the "FirstRun" entry of zebra_guide_prefs, which onCreate immediately stores as
	 * false. It is therefore true only on the first onCreate while that preference is unset.
	 */
	protected boolean isFirstRun;

	/**
	 * True between onResume and onPause. Dialogs, the anniversary popup, the time-clock timer and
	 * decibel sampling all check it before they start.
	 */
	private boolean mIsActivityInFront = false;

	/**
	 * Read from the "load_from_third_app" extra in onResume. It is copied back into the launching
	 * intent in onDestroy and into every result that finishWithFlag sets.
	 */
	private boolean mLoadFromThirdApp;

	/** From the "isDownStrategy" extra: no PhotoModule; the photo comes from the system camera. */
	private boolean mIsDownStrategy = false;
	/** In down strategy, whether the photo to watermark already exists at DataManager's pic path. */
	private boolean mIsEditPic = false;

	/**
	 * Sized in init to the camera viewport and made visible by GoToPreviewImageView. The image
	 * view holds mPhotoImage during preview.
	 */
	private ImageView mPreviewImageView = null;
	private View mPreviewImageViewBg = null;

	/** The photo image */
	private Bitmap mPhotoImage = null;

	/**
	 * Last rounded device orientation. It starts unknown and is passed back into
	 * Utils.roundOrientation with the next sensor event.
	 */
	private int mOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;

	/**
	 * Holds (mOrientation + display rotation) % 360; for example 270 + 90 gives 0.
	 */
	private int mOrientationCompensation = 0;
	private MyOrientationEventListener mOrientationListener;

	public static final String XMLTag_SID_KEY = "timeClock";

	/*** The thumbnail bitmap */
	private Bitmap mThumbnail = null;
	/**
	 * Null in down-strategy mode. Many call sites cast it to PhotoModule, and the calls that have
	 * no null check expect live mode.
	 */
	public CameraModule mCurrentModule;
	private int mCurrentModuleIndex;
	/**
	 * Static, so all instances share it. onCreate resets it, and startTimer and stopTimer keep it
	 * in step with mTimeClockTimer.
	 */
	public static boolean mIsTimmerRunning = false;

	protected ShutterButton mShutter;
	/**
	 * Request code for the external capture launched by loadSystemCamera. Its result reads the
	 * photo back from tempFileName.
	 */
	private static final int BACK_FROM_SYSTEMCAMERA = 1002;
	/**
	 * Cleared in init when PhoneProperty reports the front camera as disabled. It gates the switch
	 * button in initialCameraSwitch and showSwitcher.
	 */
	private boolean mSupportFrontCamera = true;
	/**
	 * Debounce flag for the switch button. A tap clears it, a runnable sets it again 500 ms later,
	 * and onResume also resets it to true.
	 */
	private boolean mCanSwitchCamera = true;
	public static String KeyStartUpTimes = new String("StartUpTimes");
	public static String KeyTakePhotoTimes = new String("TakePhotoTimes");
	/**
	 * Set true in onResume and false in onPause.
	 */
	public static  boolean CAMERA_START = false;

	private RelativeLayout mBottomBar = null;
	private View mBottomBarContainer = null;
	private RelativeLayout mTopBar = null;
	private LinearLayout mTipContainer = null;
	private final int START_UP_DURATION = 200;

	/**
	 * Static layout sizes set outside this class. A topSpaceHeight of 0 or less means there is no
	 * strip above the preview: icons switch to their dark variants, the bottom bar gets a black
	 * background when it is exactly 0, and freshTopBar moves the top bar with orientation.
	 */
	public static int topSpaceHeight=0 ;
	public static int bottomBarHeight=0 ;
	/**
	 * Screen height in pixels, read near the end of onCreate. freshTopBar uses it for the top-bar
	 * height in landscape.
	 */
	private int mPhoneHeight=0;

	/**
	 * dispatchTouchEvent feeds it every touch before routing; a fling turns the flip status on.
	 */
	private GestureDetector mCameraGestureDetector;
	private OnCameraGestureListener mCameraGestureListener;
	private View mControlsBackground;
	/**
	 * Formats the timestamp shown under the refresh-success tip.
	 */
	private SimpleDateFormat mDateFormatter;
	private Drawable[] mDrawables;
	private FrameLayout mFrame;
	private RelativeLayout rlCameraContent;
	/**
	 * Drives RemindTask once a second while the "timeClock" watermark is live on the camera; null
	 * when stopped.
	 */
	private Timer mTimeClockTimer;
	private String mRefreshText;

	/**
	 * Click handler for the album button. specialInit attaches it to the album thumbnail, and
	 * loadAlbumThumb moves it to the default album view when no thumbnail loads.
	 */
	protected View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Open the album unless the photo module is in camera state 3 or 4
			if (currentState == CameraActivity.STATE_PREVIEW
					|| mIsDownStrategy
					|| (((PhotoModule) mCurrentModule).mCameraState != 4
							&& ((PhotoModule) mCurrentModule).mCameraState != 3)) {
				// The button stays unclickable until the picker returns, so a second tap cannot
				// open it again while it is opening.
				mLeftBottomButton.setClickable(false);
				// State 2 marks the picker as open. The CHOOSE_PICTURE result restores 0 or 1 when
				// nothing was picked.
				setCurrentViewState(CameraActivity.STATE_SELECT_CROP_VIEW);
				// Stores today's date and the current hour, minute and second in DataManager, the
				// same record that a capture message stores.
				SaveTimeClockTime();
				CameraActivity.this.gotoSelectLocalPhotoActivity(CHOOSE_PICTURE);
			}
		}
	};

	/**
	 * Cancel handler. From preview it drops the photo and returns result 10007; from the camera it
	 * returns 10017.
	 */
	protected View.OnClickListener mOnCancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if (CameraActivity.this.currentState == STATE_PREVIEW) {

				// Clears the static chosen path and DataManager's photo path, city name and POI
				// before the finish is posted.
				DataReport.getInstance().report(ReportInfo.create(3, 6));
				mChosenFilePath = "";
				DataManager.getInstance().setPicPathFromQzone("");
				DataManager.getInstance().setLocalPhotoCityName(null);
				DataManager.getInstance().setPoi(null);
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						Intent intent = new Intent();
						intent.putExtra("OutPutCurrentIndex", WatermarkDataManager
								.getInstance().GetWatermarkNowName());
						// isCancel is added only while existOnCancel is false.
						if (!existOnCancel) {
							intent.putExtra("isCancel", true);
						}
						finishWithFlag(10007, intent);
					}
				});

			} else {
				// finishWithFlag substitutes the launching intent for the null data. The watermark
				// dictionary is emptied after the finish has been requested.
				finishWithFlag(10017, null);
				WaterMarkDictionary.getInstance().clearAllData();
			}
		}
	};

	public CameraActivity() {
		super();
	}

	/**
	 * Mirrors the last value passed to setGesturesFlipStatus.
	 */
	boolean mIsFlip = false;
	/**
	 * Cleared at the start of every dispatchTouchEvent and set through setTapFlag.
	 * onSingleTapConfirmed reads it and clears it.
	 */
	private boolean mTapFlag = false;

	ViewGroup mTopleftPart;
	ViewGroup mTopRightPart;
	private View mSettingBar;
	/**
	 * Static, so it keeps its value across instances. onCreate and both cancel paths reset it to
	 * the empty string.
	 */
	public static String mChosenFilePath = "";

	/**
	 * Either 0 or 90, computed by CameraActivityViewRotate from the raw sensor angle. It drives
	 * the icons, the top-bar layout, the preview rotation and the final rotation applied at save
	 * time.
	 */
	public int mOrientationStatus = 0;
	/**
	 * Orientation recorded for the photo now in preview. setShowPicRotate compares it with
	 * mOrientationStatus, and WatermarkShow receives it as mShotOrientateion, which savePhoto
	 * reads to choose the overlay rotation.
	 */
	public int mShotOrientation = 0;
	/**
	 * Sum of manual 90-degree rotations modulo 360, so three taps give 270. onCreate resets it,
	 * and the empty-watermark save adds it to the EXIF orientation.
	 */
	public int mBtnRotateOrientation = 0;
	/**
	 * Set by CameraActivityViewRotate when mOrientationStatus actually changes, and cleared at the
	 * end of that method after showGuideLogic has read it.
	 */
	private boolean orientationChanged = false;

	/**
	 * Main message hub, bound to the looper of the thread that constructs the activity. onCreate
	 * hands it to WatermarkShow and DataManager so other components can post to it.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after finish() or while detached are dropped, so a closing
			// screen shows no dialog or toast.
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

			// Reloads all watermark data through the static refreshData.
			case 103:
				refreshData();
				break;

			// Refreshes only the current watermark. The timer, decibel updates, manual rotation,
			// the preview switch and several activity results all request this code.
			case 105:
				if (WatermarkShow.getInstance() != null) {
					WatermarkShow.getInstance().RefreshSingleWatermarkData();
				}
				break;

			// Location and weather refresh succeeded: shows the tip and records the refresh time
			// in DataManager.
			case 10006:
				showRefreshSucceedTips();
				DataManager.getInstance().setLastTimeRefreshLocAndWeather(
						System.currentTimeMillis());
				break;

			// Opens the text editor with the message Bundle, which carries keyName, keyBoardType,
			// defaultTxtValue and maxLen.
			case 10007:
				showTextEditor(getThisActivity(), msg.getData(), mHandler);
				break;

			// obj holds the key for the grid chooser; dealWithNotificationScene also sends this
			// code, with a scene id in obj.
			case 10008:
				showFullScreenGridChooser(getThisActivity(), msg.obj);
				break;

			// The dialog may be null, and it is shown only while the activity is in front.
			case 10009: {
				Dialog anniversaryDialog = DialogUtils.createAnniversaryDialog(mContext,
						WatermarkDataManager.getInstance().GetWatermarkNowName());
				if (anniversaryDialog != null && mIsActivityInFront) {
					anniversaryDialog.show();
				}
				break;
			}

			// obj holds the logic key name for the list chooser.
			case 10010:
				showFullScreenListChooser(mContext, msg.obj);
				break;

			// Same launch as the location button: request 20483, whose result re-enables
			// mLocationBtn.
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

			// arg1 carries the failure code, which is only logged. Both kinds of failure show a
			// tip that becomes a refresh button after 2 s.
			case 10012: {
				int code = msg.arg1;
				ZebraLog.d(TAG, "weather failed, code:" + code);
				showFailedTips(mRefreshedWeatherFailedText);
				break;
			}

			case 10013: {
				int code = msg.arg1;
				ZebraLog.d(TAG, "loc failed, code:" + code);
				showFailedTips(mRefreshedLocFailedText);
				break;
			}

			// Re-evaluates the timer and decibel sampling; a negative arg1 skips the guide logic.
			case 10014:
				checkTimer();
				collectDecibel();
				if (msg.arg1 >= 0) {
					showGuideLogic();
				}
				break;

			// Opens the long-text chooser with the message Bundle.
			case 10019:
				showLongTextChooser(mContext, msg.getData());
				break;

			// Starts HometownActivity with the sid that CameraMainActivity is showing. Its OK
			// result refreshes the watermark.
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
			
			// Reports and logs the shutter click and does nothing else.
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

			// obj must be an Integer watermark index; unboxing fails on any other value or on
			// null.
			case INIT_WATERMARK_FROM_SELECT:
				CameraMainActivity.initWatermarkData((Integer) msg.obj, 0);
				break;

			// Calls InitWatermarkSwitchAndBtn, whose body is empty; onCreate sends this code as
			// one of its last steps.
			case INIT_SWITCH_AFTER_INIT_WATERMARKDATA:
				InitWatermarkSwitchAndBtn();
				break;
			// arg1 is the raw sensor angle, which MyOrientationEventListener sends 500 ms after
			// the event.
			case MSG_ROTATE:
				setDelayRotate(msg.arg1);
				break;
			// A capture stops decibel sampling and stores the shutter time for the time-clock
			// watermark.
			case TAKE_PHOTO_AND_SHOW_PREVIEW:
				stopCollectingDecibel();
				SaveTimeClockTime();
				break;
			case MSG_COLLECT_DECIBEL:
				// obj must be a Double sound level. Each variant is truncated to int: 67.8 gives
				// db "67", dbfive "13" and dbten "6".
				double splValue = (Double) msg.obj;
				WaterMarkDictionary.getInstance().updateLogicData("db",
						(int) splValue + "");
				WaterMarkDictionary.getInstance().updateLogicData("dbfive",
						(int) (splValue / 5) + "");
				WaterMarkDictionary.getInstance().updateLogicData("dbten",
						(int) (splValue / 10) + "");

				// Any queued 105 is removed before one is sent, so at most one refresh waits
				// however fast the levels arrive.
				mHandler.removeMessages(105);
				mHandler.sendEmptyMessage(105);

				break;

			case CAMERA_DONE:
				// The camera has opened: clears the opening flag and refreshes the watermark.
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
				// Dismissing and nulling the dialog first leaves no stale reference. The finally
				// block cancels the pending timeout, so a retry prompt does not follow a failure
				// that has already been reported.
				try {
					ZebraLog.d(TAG, "CameraActivity SAVING_FAILED............");
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
					Toast.makeText(getThisActivity(), "\u4fdd\u5b58\u56fe\u7247\u5931\u8d25",
							Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					removeMessages(SAVING_TIMEOUT);
				}
				break;

			case SAVING_TIMEOUT:
				// Fires when a save has run for 10 s without finishing.
				ZebraLog.d(TAG, "CameraActivity SAVING_TIMEOUT............");
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				// Interrupting and dropping the save thread and clearing saving before offering a
				// retry lets PressSaveButton start a new save.
				if (mSaveThread != null) {
					try {
						mSaveThread.interrupt();
					} catch (Exception e) {
						e.printStackTrace();
					}
					mSaveThread = null;
				}
				saving = false;

				// The retry dialog calls PressSaveButton again, which repeats all of its VIP,
				// promotion and saving checks.
				AlertDialog.Builder mBuilder = new AlertDialog.Builder(
						getThisActivity());
				mBuilder.setMessage(R.string.zebra_save_photo_retry_msg);
				mBuilder.setNegativeButton(R.string.zebra_exit_no, null);
				mBuilder.setCancelable(true);
				mBuilder.setPositiveButton(R.string.zebra_exit_yes,
						new DialogInterface.OnClickListener() {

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

	/**
	 * Re-entry guard for JumpToPreviewPhotoActivity: a call made while it is set returns at once.
	 */
	boolean jumping = false;

	/**
	 * Set by PressSaveButton before a save starts, and cleared by every ending of savePhoto and by
	 * SAVING_TIMEOUT. While it is set, further save presses and orientation changes are ignored.
	 */
	boolean saving = false;
	/**
	 * Worker thread running savePhoto. SAVING_TIMEOUT clears this field, and a worker that is no
	 * longer referenced here does not return a result.
	 */
	private Thread mSaveThread = null;
	/**
	 * Tip strings, loaded once from resources in onCreate.
	 */
	private String mRefreshedSucceedText;
	private String mRefreshedWeatherFailedText;
	private String mRefreshedLocFailedText;
	private String mRefreshingText;

	private MotionEvent mDown;

	/**
	 * Progress dialog shown during a save; null when none is showing or it could not be created.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * Time of the last unforced location and weather refresh, or -1 before the first one.
	 */
	private long lastRefreshTime = -1;

	/**
	 * Temporary file holding the original JPEG and its EXIF, written by
	 * JumpToPreviewPhotoActivity. savePhoto copies EXIF from it and deletes it after a normal
	 * save.
	 */
	private String mSrcJpegFilePath;

	/**
	 * Output file for the system camera: test1.jpg at the root of external storage.
	 */
	private String tempFileName;

	private boolean hasStartDbCollectOnce = false;

	/**
	 * Sound-level engine, created by startDecibelCollect and stopped by stopCollectingDecibel.
	 */
	private SplEngine splEngine;

	/**
	 * When false, cancel results carry isCancel=true. When true, a cancelled crop returns through
	 * returnToQzone with a null image path.
	 */
	protected boolean existOnCancel;

	/**
	 * Ringer mode saved by silent for ring to restore; -1 while nothing has been saved.
	 */
	int ringmode = -1;

	/**
	 * Watermark index at which a guide step was first seen; -1 when none is recorded.
	 */
	private int guideComeupIndex = -1;

	/**
	 * Set in onCreate so that onWindowFocusChanged runs its one-time start-up work only on its
	 * first call.
	 */
	boolean firstrunin = true;

	// Notifies listeners that the camera has started, optionally asking them to refresh
	private void sendStartupBoradCast(boolean forceRefresh) {
		// Sends ACTION_STARTUP to any registered receivers; the forceRefresh extra is added only
		// when requested.
		Intent intent = new Intent();
		if (forceRefresh) {
			intent.putExtra("forceRefresh", forceRefresh);
		}
		intent.setAction(ACTION_STARTUP);
		sendBroadcast(intent);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// No dialog registers this activity as its cancel listener, so a cancel needs no action here.
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Reset so that the first focus change of this instance runs the start-up guide and
		// report.
		firstrunin = true;
		// Cleared when a launch starts, not when one finishes: the caller reads it with the result.
		mChosenFilePath = "";
		
		
		ZebraLog.d("dawn_test", "### onCreate");
		ZebraLog.d(TAG, "onCreate");
		ZebraLog.d("STARTUPTIMELOG", "[STARTUPTIMELOG] CameraActivity onCreate, time=" + System.currentTimeMillis());
		
		// When this returns true, the method returns before any view, listener or module is
		// created.
		if(com.tencent.zebra.util.Util.fixKilledBySystem(savedInstanceState,getThisActivity())){
			return;
		}
		// Rebuilds DataManager's database helper when its singleton state is no longer valid.
		if (!DataManager.getInstance().isSingletonLegal()) {
			DataManager.getInstance().initDBHelper(getThisActivity());
		}

		
		// The field starts false, so the extra decides down-strategy mode here.
		if (!mIsDownStrategy) {
			mIsDownStrategy = getIntent().getBooleanExtra("isDownStrategy", false);
		}

		// Only live-camera mode marks the camera as opening; CAMERA_DONE or the jump to preview
		// clears the flag.
		if (!mIsDownStrategy) {
			CameraMainActivity.isOpeningCamera = true;
		}
		
		
		mBtnRotateOrientation = 0;
		mContext = getThisActivity();
        // Fixed path for the system camera's output file.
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
		// DevicePolicyManager is an API 8 class. If it cannot be loaded, has_mHasSurfaceTexture
		// stays false and down-strategy mode uses the zebra_camera_main_2_3 layout.
		boolean has_mHasSurfaceTexture = false;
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
			// Watermark data starts empty before the requested watermark is named from the
			// InputCurrentIndex extra.
			WatermarkDataManager.getInstance().clearWaterMarkData();
			String currentwatermarkname = getIntent().getStringExtra("InputCurrentIndex");
			// The first-run flag is saved as false right away, so later launches read false.
			isFirstRun = getBooleanPrefernce("FirstRun", true);
			if(isFirstRun)
			{
				setBooleanPrefernce("FirstRun", false);
			}
			ZebraLog.d("CameraActivity", "CameraActivity onCreate currentwatermarkname = "+currentwatermarkname);
			
			mIsTimmerRunning = false;
			WatermarkDataManager.getInstance().SetWatermarkNowName(currentwatermarkname);
			RelativeLayout waterFramebase = (RelativeLayout) findViewById(R.id.waterframebase);
			// Points WatermarkShow at this screen's base view and handler, resets it to the
			// portrait camera state (orientation 0, view state 0), then refreshes it.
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
			// Other components reach mHandler through DataManager.getCameraHandler().
			DataManager.getInstance().setCameraHandler(mHandler);
			
			// init inflates both bars and sizes mFrame. Only after that does specialInit look up
			// the album button and the module attach itself to mFrame.
			init();
			specialInit();
			mBottomBarAdapter = (RelativeLayout) findViewById(R.id.bottom_bar2);
			mTopBarAdapter = (RelativeLayout) findViewById(R.id.top_bar2);
			mBottomBarAdapter.setVisibility(View.GONE);

			// mCurrentModule instance must new from PhotoModuleFilter
			if (!mIsDownStrategy) {
				// With HAS_SURFACE_TEXTURE forced false before the module is created,
				// onBackPressed finishes with RESULT_CANCELED rather than calling the base
				// handler.
				ApiHelper.HAS_SURFACE_TEXTURE = false;
				mCurrentModule = new PhotoModuleFilter();
				mCurrentModuleIndex = 0;
				// The module builds its camera UI inside mFrame.
				mCurrentModule.init(this, mFrame, true);
			}

			// Created here but enabled only in onResume.
			mOrientationListener = new MyOrientationEventListener(getThisActivity(),
					SensorManager.SENSOR_DELAY_UI);

		} catch (Exception e) {
			ZebraLog.d("CameraActivity", "CameraActivity onCreate e=" + e);
			e.printStackTrace();
		}
		DisplayMetrics displayMetric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetric);

		mPhoneHeight = displayMetric.heightPixels;

		ZebraLog.d("CameraActivity", "CameraActivity onCreate end");
		
		if(DataManager.getInstance().getCameraHandler()!=null)
			DataManager.getInstance().getCameraHandler().sendEmptyMessage(INIT_SWITCH_AFTER_INIT_WATERMARKDATA);
		
		// Clears the stored time-clock record off the main thread.
		new Thread(new Runnable() {
			public void run() {
				DeleteTimeClockTime();
			}
		}).start();
		
		mIsEditPic = false;
		// In down-strategy mode with an existing photo at DataManager's path, that photo is
		// edited. Without one, a toast asks for a photo and the system camera is launched.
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
	
    /**
     * 加载相册缩略图
     */
	private void loadAlbumThumb()
	{
		// Runs on the thread started by specialInit, so every view change is posted to the UI
		// thread.
		Cursor cursor = null;
		try {
			String[] mediaColumns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN};
	        // The LIMIT clause rides on the sort order, so at most the 10 newest images by
	        // DATE_ADDED are returned.
	        String sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC"+" LIMIT "+10;
			// Matches only files under Camera/ or DCIM/Camera/ at the root of external storage.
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
					// Each candidate is decoded to fit 200 by 200 and then cropped by
					// PixDpUtil.ImageCrop. A null or recycled result moves on to the next row.
					int hw = 200;
					ZebraLog.d(TAG, "CameraActivity sample bitmap at 800*800");
					mThumbnail = PixDpUtil.getOrResizeBitmap(
							getThisActivity(), Uri.fromFile(new File(filePath)),
							hw, hw);
					mThumbnail = PixDpUtil.ImageCrop(mThumbnail);
					if (mThumbnail != null && !mThumbnail.isRecycled()) {
						getThisActivity().runOnUiThread(new Runnable() {
							public void run() {
								mLeftBottomButton.setImageBitmap(mThumbnail);
								mAlbumBorderButton=  (RotateImageView) findViewById(R.id.album_border);
								mAlbumBorderButton.setVisibility(View.VISIBLE);
						
							}
						});
						
						// Stops at the first usable thumbnail.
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
			// With no thumbnail, the album button is swapped for the album_default view with the
			// same click handler. The border reference is dropped so that setOrientation and
			// GoToPreviewButton skip it.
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
		// Lists the activities that handle ACTION_IMAGE_CAPTURE.
		Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE,null);
		apps = getPackageManager().queryIntentActivities(intent1,
				32);
		if(apps!=null&&apps.size()>0)
		{
			final ResolveInfo infoResult;
			ResolveInfo info = apps.get(0);
			// If the single handler's package name contains the app's own package prefix, nothing
			// is launched. With several handlers, such an entry in first place is replaced by the
			// second one.
			if(apps.size()==1)
			{
				if(info.activityInfo.packageName.contains("com.tencent.zebra"))
				    return;				 	
			}
			else
			{
				if(info.activityInfo.packageName.contains("com.tencent.zebra"))
             	   info = apps.get(1);
			}

			infoResult = info;

			// The camera content stays hidden while the external camera runs;
			// JumpToPreviewPhotoActivity shows it again.
			rlCameraContent.setVisibility(View.GONE);
			
			try {
				// Stops the chosen camera app's process before launching it. Below API 8 this goes
				// by the pid found among running processes, and the pid stays -1 when none
				// matches; otherwise killBackgroundProcesses is used. Any failure is ignored.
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
            // The launch waits 400 ms and sends its output to tempFileName. The result arrives as
            // BACK_FROM_SYSTEMCAMERA.
            mHandler.postDelayed(new Runnable() {            	
    			@Override
    			public void run() {
    				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    				ComponentName comp = new ComponentName(infoResult.activityInfo.packageName,  infoResult.activityInfo.name);
    				intent.setComponent(comp);
    				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tempFileName)));
    				if(isDetached()) return;
    				startActivityForResult(intent, BACK_FROM_SYSTEMCAMERA);
    				overridePendingTransition(0, 0);
    			}
            },400);
		}
	}
	
	

	private void InitWatermarkSwitchAndBtn() {

	}

	private void closeFrontFilter()
	{
		// Runs only in live-camera mode, and only when no device configuration is saved or the
		// saved app_version differs from the running one. DeviceMatchParse then works from the
		// screen height and width.
		if (!mIsDownStrategy) {
			SharedPreferences deviceConfigPreference = getSharedPreferences(
					"deviceConfig_Preference", Context.MODE_PRIVATE);
			boolean hasDeviceConfig = deviceConfigPreference.getBoolean(
					"deviceconfig_saved", false);
			String lastAppVersion = deviceConfigPreference.getString(
					"app_version", "1.0");
			if (!hasDeviceConfig
					|| !lastAppVersion.equals(DeviceMatchParse
							.getAppVersionName(getThisActivity()))) {
				DisplayMetrics displayMetric = new DisplayMetrics();
				getWindowManager().getDefaultDisplay()
						.getMetrics(displayMetric);
				try {
					Class.forName("android.app.admin.DevicePolicyManager");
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
		// Writes the third-app flag back into the launching intent.
		getIntent().putExtra("load_from_third_app", mLoadFromThirdApp);
		// The thumbnail is detached from the button before it is recycled, so the view no longer
		// holds the bitmap.
		if (mLeftBottomButton != null) {
			mLeftBottomButton.setImageBitmap(null);
		}
		if (mThumbnail != null && !mThumbnail.isRecycled()) {
			mThumbnail.recycle();
		}
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		stopCollectingDecibel();
		// Called directly because onDestroy already runs on the main thread.
		releaseResOnUIThread();
		System.gc();
		
		WatermarkDataManager.getInstance().clearWaterMarkData();
		ZebraLog.d(TAG, "CameraActivity onDestroy end");
		super.onDestroy();
	}


	public void initialCameraFlashModeSeletcionView(Context context,
			String key, String[] entries, Camera.Parameters parameters,
			CameraPreference.OnPreferenceChangedListener listener, ComboPreferences prefs) {
		// Forwards the flash settings to the selection view, with this activity as its host.
		mCameraFlashModeSelectionView.intial(context, key, entries, parameters,
				listener, prefs, this);
	}

	public CameraFlashModeSelectionView getCameraFlashModeSelectionView() {
		return mCameraFlashModeSelectionView;
	}

	protected void specialInit() {
		// Protected so a subclass can replace album setup. The thumbnail query runs on its own
		// thread, and the click handler is attached at once.
		mLeftBottomButton = (RotateImageView) findViewById(R.id.album);
		new Thread(new Runnable() {
			public void run() {
				loadAlbumThumb();
			}
		}).start();
		mLeftBottomButton.setOnClickListener(mOnClickListener);
	}

    public void init() {
    	long initTime = LogUtil.updateTime();
    	// Records a disabled front camera for initialCameraSwitch and showSwitcher.
    	if (!PhoneProperty.instance().isFrontCameraEnabled()) {
    		mSupportFrontCamera = false;
        }
        mBottomBar = (RelativeLayout) findViewById(R.id.bottom_bar_container);
        // Bar contents come from the overridable getBottomBarLayoutId and getTopBarLayoutId.
        getLayoutInflater().inflate(getBottomBarLayoutId(), mBottomBar);
        mBottomBar.setVisibility(View.VISIBLE);
        
        mTopBar = (RelativeLayout) findViewById(R.id.top_bar_container);
        getLayoutInflater().inflate(getTopBarLayoutId(), mTopBar);
        // The top bar stays invisible until doAnimation, showTopBar or GoToPreviewButton reveals
        // it.
        mTopBar.setVisibility(View.INVISIBLE);

        mControlsBackground = findViewById(R.id.controls);
        mShutterSwitcher = findViewById(R.id.camera_shutter_switcher);
        mSettingBar = findViewById(R.id.setting_bar_wrap);
        mShutter = (ShutterButton)findViewById(R.id.shutter_button);
        mShutter.setVisibility(View.VISIBLE);

        mSavePhoto = (RotateImageView)findViewById(R.id.done_button);
        // The save button appears only with the preview, in GoToPreviewButton.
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
        // Both preview views take WatermarkShow's camera viewport size. The background is also
        // offset by topSpaceHeight and the viewport's left margin, the same offsets that mFrame
        // gets below.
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
        // Passes the viewport size and top margin to the base activity.
        setCameraViewPort(WatermarkShow.getInstance().Camera_viewport_w,
        		WatermarkShow.getInstance().Camera_viewport_h);
        setCameraMarginTop(topSpaceHeight);
        
        // 若无顶栏，则底栏需要黑色背景
        if(topSpaceHeight == 0){
        	BottomBarWrap barWrap = (BottomBarWrap)findViewById(R.id.bar_wrap);
        	barWrap.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        }

        
        // mFrame, where the module draws the camera, gets the same size and offsets as the preview
        // views.
        RelativeLayout.LayoutParams framelp = (RelativeLayout.LayoutParams)mFrame.getLayoutParams();
        framelp.height = WatermarkShow.getInstance().Camera_viewport_h;
        framelp.width = WatermarkShow.getInstance().Camera_viewport_w;
        framelp.topMargin = topSpaceHeight;
        framelp.leftMargin = WatermarkShow.getInstance().Camera_marginLeft;
        mFrame.setLayoutParams(framelp);
        
        // The bottom bar height comes from the static bottomBarHeight.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mBottomBarContainer.getLayoutParams();
        params.height = bottomBarHeight;
        mBottomBarContainer.setLayoutParams(params);

        // When topSpaceHeight is 0, the top bar keeps its layout height and freshTopBar sizes it
        // later.
        if (topSpaceHeight != 0) {
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) mTopBar.getLayoutParams();
            params2.height = topSpaceHeight;
            mTopBar.setLayoutParams(params2);
        }
        
        mTipContainer = (LinearLayout) findViewById(R.id.tips_container);

        mCameraFlashModeSelectionView = (CameraFlashModeSelectionView) findViewById(R.id.camera_flash_slection);
        // Icon style 1 when topSpaceHeight is positive, otherwise 0.
        mCameraFlashModeSelectionView.setIconStyle(topSpaceHeight > 0 ? 1 : 0);

        mTipsView = (RotateImageView) findViewById(R.id.hint_text);

        mTopRightPart = (ViewGroup) findViewById(R.id.right_part);
        mTopleftPart = (ViewGroup) findViewById(R.id.left_part);


        // Both helpers look up views from the inflated bars, so they must run after the inflation
        // above.
        initialCameraSwitch();
        initLocationBtn();

        mCameraFlashModeSelectionView.updateFlashBg(0);

        LogUtil.printProfile("CameraActivity init", initTime);
    }

    private void initialCameraSwitch() {
        mCameraSwitch = (RotateImageView)findViewById(R.id.switch_camera_button);
        if (mCameraSwitch != null) {
            mCameraSwitch.setVisibility(View.GONE);

            // In down-strategy mode the switch button stays hidden. Otherwise it appears only with
            // more than one camera and front-camera support; when it stays hidden, the static
            // mHasSwitchBtn is cleared.
            if (!mIsDownStrategy) {
                try {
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

            // Reports the active camera 500 ms after setup.
            mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
                    updateCameraInfo();
				}
			}, 500);

            mCameraSwitch.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
					// A tap is ignored until 500 ms after the previous one. The switch itself
					// starts at once, and the icon and camera report are refreshed when the lock
					// lifts.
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
				// Ignored until a photo is in preview.
				if(mPhotoImage != null){
					rotatePhotoImage(90);

					// Records the manual rotation and recomputes the shot orientation from the new
					// shape. With status 0, a landscape bitmap gives 90 and a portrait one 0; with
					// status 90 or 270 it is the reverse. For example, an 800x600 result with
					// status 0 gives 90.
					mBtnRotateOrientation +=90;
                	mBtnRotateOrientation %=360;
                	mShotOrientation = (mOrientationStatus == 90 || mOrientationStatus ==270) ? 
                    		(mPhotoImage.getHeight() > mPhotoImage.getWidth() ? 90 : 0) 
                    		: (mPhotoImage.getHeight() > mPhotoImage.getWidth() ? 0 : 90);
                    // Clears the watermark data and asks for a single refresh (105) using the new
                    // shot orientation.
                    WatermarkDataManager.getInstance().clearWaterMarkData();
					WatermarkShow.getInstance().SetReadPorOrLanParamWhenShowActivityChanged(false);
					WatermarkShow.getInstance().mShotOrientateion = mShotOrientation;
					WatermarkShow.getInstance().SetSrcOrientationWhenShowActivityChanged(mShotOrientation);
		
					if( DataManager.getInstance().getCameraHandler() != null)
							{
						 DataManager.getInstance().getCameraHandler().sendEmptyMessage(105); 
						}	
				}
			}
		};
        
        // The button and its label share one handler.
        mRotatePictureBtn.setOnClickListener(label);
        mRotatePictureLabel.setClickable(true);
        mRotatePictureLabel.setOnClickListener(label);
    }
    
    private void rotatePhotoImage(float degree){
    	if(mPhotoImage != null){
    		// The rotated copy is made before the old bitmap is recycled, and the view is pointed
    		// at the copy.
    		Matrix matrix = new Matrix(); 
            matrix.setRotate(degree); 
            Bitmap photo = mPhotoImage;
            mPhotoImage = PixDpUtil.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix); 
            photo.recycle();
            mPreviewImageView.setImageBitmap(mPhotoImage);
    	}
    }

    public void setLeftTopBtnBg(int orientationStatus) {
        // Does nothing in down-strategy mode, or on a top bar without the back button.
        if (!mIsDownStrategy && mLeftTopButton != null) {
            // With no top strip: black icon, plus the round background whose variant follows
            // orientationStatus. Otherwise: white icon, with the background left unchanged.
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
            // The first block picks the switch background. With a module, it uses the
            // single-button background when the flash list is empty or the front camera is active,
            // with the variant taken from mOrientationStatus rather than the argument, and the
            // edge background otherwise. Without a module, the argument picks the variant. Java
            // precedence groups the test as (view non-null and list empty) or front camera.
            if (mCurrentModule != null) {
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
		// Independent of the first block. The rotate button's background follows the argument,
		// then icons and padding follow topSpaceHeight; with a top strip, both backgrounds are
		// cleared, replacing the choice made above.
		try {
			mRotatePictureBtn.setBackgroundResource(orientation == 0 ? R.drawable.zebra_btn_single_bg_for_rotate
				      : R.drawable.zebra_btn_single_bg_for_rotate2);  
		    
		    if (topSpaceHeight > 0) {
		             mCameraSwitch.setImageResource(R.drawable.zebra_camera_transfer_white);
		             mRotatePictureBtn.setImageResource(R.drawable.zebra_rotate_white);
		
		             mCameraSwitch.setBackgroundDrawable(null);
		             // Padding values are raw pixels, not dp.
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
                // Java precedence reads this as down-strategy, or preview, or a camera state other
                // than both 3 and 4. The button stays locked until the 20483 or 10015 result
                // re-enables it.
                if (mIsDownStrategy || currentState == 1
                        || ((PhotoModule) mCurrentModule).mCameraState != 4
                        && ((PhotoModule) mCurrentModule).mCameraState != 3) {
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

    public void setDelayRotate(int orientation) {
    	// Dropped while saving, so mOrientationStatus and mPhotoImage, which savePhoto reads on
    	// its worker, do not change underneath it.
    	if (saving) {
    		return;
    	}
    	
    	// The watermark rotates first, then this screen's widgets, then either the module or the
    	// fallback below.
    	if (WatermarkShow.getInstance() != null) {
            WatermarkShow.getInstance().onOrientationChanged(orientation);
        }

        CameraActivityViewRotate(orientation);

        // Without a module the widgets are rotated here: status 90 maps to 270, and any other
        // status maps to 0.
        if (mIsDownStrategy || mCurrentModule == null) {
            ZebraLog.d("zebra", "orientation = " + orientation);
            ZebraLog.d("zebra", "mOrientationStatus = " + mOrientationStatus);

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

    public void setOrientation(int orientation) {
        // Rotates each widget that exists. The tip view rotates only when there is no top strip.
        if (mTipsView != null) {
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

    private void CameraActivityViewRotate(int orientation) {
        // Folds the angle into two states: [315,45) and [135,225) give 0, while [45,135) and
        // [225,315) give 90. For example, 100 and 300 give 90, and 200 and 350 give 0. A negative
        // angle, or one of 360 or more, changes nothing.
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

        // The follow-up work runs only on a real change. The flag is cleared last because
        // showGuideLogic reads it.
        if (orientationChanged == true) {
            showGuideLogic();
            if (topSpaceHeight <= 0) {
                freshTopBar();
            }
            mCameraFlashModeSelectionView.updateCameraFlashIcon();
            setShowPicRotate();
            orientationChanged = false;
        }
    }
    
    private void setShowPicRotate(){
    	if(mPreviewImageViewBg != null){
    		// Runs only while the preview is visible. When shot and current orientation are equal,
    		// a shot of 0 rotates by -90 and a shot of 90 by +90. When they differ, a shot of 0
    		// rotates by +90 and a shot of 90 by -90.
    		if(mPreviewImageViewBg.getVisibility() == View.VISIBLE){
    			if(mShotOrientation == mOrientationStatus){
    				rotatePhotoImage(mShotOrientation != 90 ? -90 : 90);
    			}else{
    				rotatePhotoImage(mShotOrientation == 90 ? -90 : 90);
    			}
    			// WatermarkShow receives both orientations, and its pager adapter is told to
    			// rebuild its pages.
    			WatermarkShow.getInstance().mCurrentOrientateion = mOrientationStatus;
				WatermarkShow.getInstance().mShotOrientateion = mShotOrientation;
    			WatermarkShow.getInstance().GetViewPager().getAdapter().notifyDataSetChanged();
    		}
    		
    	}
    }

    private void freshTopBar() {
        // Minimum top-bar size from resources. It is the height in portrait and, less 10 px, the
        // width in landscape.
        int minTopBarHeight = (int) getResources().getDimension(R.dimen.zebra_camera_top_bar_min_height);

        if (mTopBar != null) {
            // Lays the top bar out by mOrientationStatus. In addRule, -1 means RelativeLayout.TRUE
            // and 0 removes the rule.
            switch (mOrientationStatus) {
                case 0:
                case 180: {
                    // Portrait: a full-width strip along the top, with both parts horizontal and
                    // the tips between them.
                    RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) mTopBar
                            .getLayoutParams();
                    rl.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
                    rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                    rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                    rl.height = minTopBarHeight;
                    rl.width = -1;
                    mTopBar.setLayoutParams(rl);

                    RelativeLayout.LayoutParams tpcLp = (RelativeLayout.LayoutParams) mTipContainer
                            .getLayoutParams();
                    tpcLp.addRule(RelativeLayout.BELOW, 0);
                    tpcLp.addRule(RelativeLayout.LEFT_OF, R.id.right_part);
                    tpcLp.addRule(RelativeLayout.RIGHT_OF, R.id.left_part);
                    tpcLp.addRule(RelativeLayout.ABOVE, 0);
                    mTipContainer.setLayoutParams(tpcLp);

                    // The tip view takes its drawable's natural size here: width from the
                    // intrinsic width and height from the intrinsic height, whatever the local
                    // names suggest.
                    if (mTipsView.getDrawable() != null) {
                        int tipheight = mTipsView.getDrawable().getIntrinsicWidth();
                        int tipwidth = mTipsView.getDrawable().getIntrinsicHeight();
                        LinearLayout.LayoutParams tipLp = (LinearLayout.LayoutParams) mTipsView
                                .getLayoutParams();
                        tipLp.height = tipwidth;
                        tipLp.width = tipheight;
                        mTipsView.setLayoutParams(tipLp);
                    }

                    // Setting the unchanged params again requests a new layout.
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

                    if (mBackBtn != null) {
                        mBackBtn.setBackgroundResource(R.drawable.zebra_left_btn_bg);
                        mSettingBtn.setBackgroundResource(R.drawable.zebra_right_btn_bg);
                    }

                    break;
                }
                case 90:
                case 270: {
                    // Landscape: a vertical strip on the right edge, running from the top down to
                    // the bottom bar.
                    RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) mTopBar
                            .getLayoutParams();
                    rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
                    rl.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                    rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                    rl.width = minTopBarHeight -10;
                    // Before the first layout the bottom bar's height is 0, so it is measured
                    // unconstrained instead. For example, a 1280 px screen with a 200 px bar gives
                    // a 1080 px strip.
                    int bottomBar = mBottomBarContainer.getHeight();
                    if (bottomBar == 0) {
                        mBottomBarContainer.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        bottomBar = mBottomBarContainer.getMeasuredHeight();
                    }
                    ZebraLog.d("dev_test", "### bottomBar = "+bottomBar);
                    rl.height = mPhoneHeight - bottomBar;
                    mTopBar.setLayoutParams(rl);

                    setSwitchIcon(90);
                    setLeftTopBtnBg(90);
                    RelativeLayout.LayoutParams flashRl = (RelativeLayout.LayoutParams) mCameraFlashModeSelectionView
                        .getCurrentFlash()
                        .getLayoutParams();
                    mCameraFlashModeSelectionView.getCurrentFlash().setLayoutParams(flashRl);
                    mCameraFlashModeSelectionView.updateFlashBg(90);
                    // In landscape the tip width and height are swapped, to fit the rotated tip
                    // drawable.
                    if (mTipsView.getDrawable() != null) {
                        int tipheight = mTipsView.getDrawable().getIntrinsicWidth();
                        int tipwidth = mTipsView.getDrawable().getIntrinsicHeight();
                        LinearLayout.LayoutParams tipLp = (LinearLayout.LayoutParams) mTipsView
                                .getLayoutParams();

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
                    // The tips sit between the left part at the top and the right part at the
                    // bottom.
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
        // Nothing happens after the paused check; camera switching goes through
        // mCurrentModule.onSwitchCamera from the switch button.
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
        // Hides the flash, switch and tip views, as done on entering preview and on resuming in
        // preview state.
        mCameraFlashModeSelectionView.setVisibility(View.GONE);
        mCameraSwitch.setVisibility(View.GONE);
        mTipsView.setVisibility(View.INVISIBLE);
    }

    public void hideUI() {
        if (mControlsBackground != null) {
            mControlsBackground.setVisibility(View.INVISIBLE);
        }
        mShutter.setVisibility(View.GONE);
    }

    public void showUI() {
        // Shows the shutter and controls, then replays the bar slide-in.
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
        // The switch button comes back only with more than one camera and front-camera support,
        // the same rule as initialCameraSwitch.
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
        // Pausing the live camera sets the static isOpeningCamera flag again; CAMERA_DONE clears
        // it once the camera is back.
        if (currentState == 0 && !mIsDownStrategy) {
            CameraMainActivity.isOpeningCamera = true;
        }
        mIsActivityInFront = false;
        ZebraLog.d("CameraActivity", "CameraActivity onPause in");
        long lastTime = LogUtil.updateTime();
        if (!mFirstStart) {
            mPaused = true;
            CAMERA_START = false;
            // The orientation listener stops, and the module gets both halves of its pause back to
            // back.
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
        // The time-clock timer stops on every pause, in any mode.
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
        // The third-app flag is read again on each resume; a launch without extras counts as
        // false.
        if (intent.getExtras() != null) {
            mLoadFromThirdApp = intent.getExtras().getBoolean("load_from_third_app",
                    false);
        } else {
            mLoadFromThirdApp = false;
        }
        ZebraLog.d("CameraActivity", "CameraActivity onResume in");
        // Clears any switch lock left over from before the pause.
        mCanSwitchCamera = true;
        if (!mFirstStart) {
            try {
                mPaused = false;
                CAMERA_START = true;
                if (mOrientationListener != null) {
                    mOrientationListener.enable();
                }

                if (!mIsDownStrategy) {
                    // The module is not resumed while a photo is in preview.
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
        // Runs after mIsActivityInFront is set, because both checks depend on it.
        checkTimer();
        collectDecibel();
        if (currentState == 1 && !mIsDownStrategy) {
            hideTopBar();
        }
        RelativeLayout waterFramebase = (RelativeLayout) findViewById(R.id.waterframebase);
        // Reattaches the watermark view to this screen's base layout.
        WatermarkShow.getInstance().fixParent(waterFramebase);
        // Without a network connection a centered toast warns the user; a NullPointerException
        // while showing it is ignored.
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
        // Resets icons to orientation 0 and shows or hides the UI, then informs the base class
        // and, in live mode, the module.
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
        if (!mFirstStart) {
            // Only the module is stopped; down-strategy mode has none.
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
        // The module's filters are added after the base ones.
        if (mCurrentModule != null) {
            mCurrentModule.installIntentFilter();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Always returns false. The module gets the back press first. When it declines,
        // HAS_SURFACE_TEXTURE, cleared in onCreate, decides between the base handler and finishing
        // with RESULT_CANCELED. In down-strategy mode nothing happens here.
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
        // Back is handled here and reported as consumed. From preview it returns 10007 like the
        // cancel button, but immediately and without clearing the POI; from the camera it returns
        // 10017.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentState == 1) {
                DataReport.getInstance().report(
                    ReportInfo.create(3, 6));
                mChosenFilePath = "";
                DataManager.getInstance().setPicPathFromQzone("");
                DataManager.getInstance().setLocalPhotoCityName(null);
                Intent intent = new Intent();
                intent.putExtra("OutPutCurrentIndex",
                        WatermarkDataManager.getInstance().GetWatermarkNowName());
                if (!existOnCancel) {
                    intent.putExtra("isCancel", true);
                }
                finishWithFlag(10007, intent);
            } else {
                ZebraLog.d("CameraActivity", "CameraActivity finish "
                    + "BACKFROMTAKEPHOTO KEYCODE_BACK 1");
                finishWithFlag(10017, null);
                WaterMarkDictionary.getInstance().clearAllData();
            }
        } else {
            // Other keys go to the module first, and to the base class only if the module
            // declines.
            if (!mIsDownStrategy) {
                if (mCurrentModule != null) {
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
        // Same order as onKeyDown: the module first, then the base class.
        if (!mIsDownStrategy) {
            if (mCurrentModule != null) {
                return mCurrentModule.onKeyUp(keyCode, event)
                        || super.onKeyUp(keyCode, event);
            } else {
                return super.onKeyUp(keyCode, event);
            }
        } else {
            return super.onKeyUp(keyCode, event);
        }

    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent m) {
        boolean ret = true;
        // Every touch passes through the gesture detector before routing; a fling turns the flip
        // status on.
        mTapFlag = false;
        boolean fling = mCameraGestureDetector.onTouchEvent(m);
        if (fling) {
            setGesturesFlipStatus(true);
        }
        // Routing: with the settings container open, normal dispatch is used. Otherwise a visible
        // shutter switcher sees the event first and the module gets it only if the switcher
        // declines. Outside the camera app view the module gets every event. With no module,
        // down-strategy mode uses normal dispatch and live mode swallows the event.
        if (mShutterSwitcher != null && mCurrentModule != null) {
            if (isInCameraApp()) {
                View settinContainer = (View) findViewById(R.id.setting_container);
                if (settinContainer.getVisibility() == View.VISIBLE) {
                    return super.dispatchTouchEvent(m);
                } else {
                    ZebraLog.d("CameraActivity", "CameraActivity dispatchTouchEvent in 42");
                    if (mShutterSwitcher.getVisibility() == View.VISIBLE) {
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
                return true;
            }
        }
    }

    public void setTapFlag(boolean flag) {
        mTapFlag = flag;
    }
    public boolean superDispatchTouchEvent(MotionEvent event) {
        // Lets the module reach normal dispatch directly. Exceptions are swallowed and reported as
        // handled.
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
        // True only when mCurrentModuleIndex equals PANORAMA_MODULE_INDEX's value, 2.
        return (mCurrentModuleIndex == 2);
    }

	public void setGesturesFlipStatus(boolean isflip) 
	{
		ZebraLog.d("CameraActivity","CameraActivity SetGesturesFlipStatus isflip = "+ isflip);
		mIsFlip = isflip;
		// The module hears about it only in live mode and only when it is a PhotoModule.
		if(!mIsDownStrategy && mCurrentModule instanceof PhotoModule)
			((PhotoModule) mCurrentModule).SetGesturesFlipStatus(isflip);
	}
	
	public long getAutoFocusTime()
	{
		// These timing getters return -1 unless the module is a PhotoModule, for example in
		// down-strategy mode where there is none.
		return mCurrentModule instanceof PhotoModule ? ((PhotoModule) mCurrentModule).mAutoFocusTime : -1;
	}
	
	public long getShutterLag()
	{
		return mCurrentModule instanceof PhotoModule ? ((PhotoModule) mCurrentModule).mShutterLag : -1;
	}
	
	public View getBottomBar()
	{
	    return mBottomBar;
	}
	 public View getBottomBarContainer(){
	    	return mBottomBarContainer;
	    }
	public View getTopBar(){
		return mTopBar;
	}
	
	public long getShutterToPictureDisplayedTime()
	{
		return mCurrentModule instanceof PhotoModule ? ((PhotoModule) mCurrentModule).mShutterToPictureDisplayedTime : -1;
	}
	
	public long getPictureDisplayedToJpegCallbackTime()
	{
		return mCurrentModule instanceof PhotoModule ? ((PhotoModule) mCurrentModule).mPictureDisplayedToJpegCallbackTime : -1;
	}
	
	public long getJpegCallbackFinishTime()
	{				
		return mCurrentModule instanceof PhotoModule ? ((PhotoModule) mCurrentModule).mJpegCallbackFinishTime : -1;
	}
	
	public long getCaptureStartTime()
	{				
		return mCurrentModule instanceof PhotoModule ? ((PhotoModule) mCurrentModule).mCaptureStartTime : -1;
	}
	
	@Override
	protected void onPictureCentered()
	{
		mCurrentModule.onPictureCentered();
	}
	
	@Override
	protected void onCameraCentered() 
	{
		mCurrentModule.onCameraCentered();
	}
	
	public void JumpToPreviewPhotoActivity(Uri mSaveUri2) 
	{
		ZebraLog.d(TAG,"CameraActivity JumpToPreviewPhotoActivity in jumping="+jumping);
		ZebraLog.d("BENCHMARK", "[BENCHMARK] Shoot JumpToPreview Start, time="+System.currentTimeMillis());
		int addDegree = 0;
		try {
			// Returns at once while another jump is running; the flag is cleared on the normal
			// path at the end.
			if( jumping == true )return ;
			jumping = true;
			// Shows the camera content that loadSystemCamera hid, and switches the controls to
			// preview.
			rlCameraContent.setVisibility(View.VISIBLE);
			GoToPreviewImageView();
			GoToPreviewButton();

	        // Everything up to the state change needs JPEG bytes. Without them the method only
	        // resets watermark state and enters preview.
	        if( WatermarkDataManager.getInstance().PHOTO_JPEG_DATA != null && WatermarkDataManager.getInstance().PHOTO_JPEG_DATA.length > 0 )
        	{
            	// Extra device-specific rotation for the capture, taken from GlobalConfig for the
            	// front or back camera. It stays 0 in down-strategy mode.
            	if(!mIsDownStrategy){
	        		if(((PhotoModule) mCurrentModule).isFrontCamera()){
	        			addDegree = GlobalConfig.getCaptureFrontPhotoRotate();
	        		} else {
	        			addDegree = GlobalConfig.getCaptureBackPhotoRotate();
	        		}
            	}
            	// Storage problems only show a toast; processing continues.
            	if (!QPUtil.isSdCardExist()) {
                    com.tencent.zebra.util.Util.showToast(getThisActivity(), "\u672a\u627e\u5230SD\u5361\uff0c\u8bf7\u786e\u8ba4SD\u5361\u6b63\u5e38");
           		}
                else if (!Storage.hasEnoughSpace())
                {
                	com.tencent.zebra.util.Util.showToast(getThisActivity(), "SD\u5361\u7a7a\u95f4\u5df2\u6ee1\uff0c\u8bf7\u5220\u9664\u4e00\u4e9b\u7167\u7247\u540e\u518d\u8bd5");
                }
                           
                // Writes the source JPEG to a file whose path is kept in mSrcJpegFilePath, so its
                // EXIF can be copied at save time.
                mSrcJpegFilePath = com.tencent.zebra.util.Util.getSrcExif(WatermarkDataManager.getInstance().PHOTO_JPEG_DATA,getThisActivity());
                int orientation = Exif.getOrientation(WatermarkDataManager.getInstance().PHOTO_JPEG_DATA);
                	
				// Decodes with a 1200 limit, adjusted for devices flagged to use small pictures. A
				// null result is treated as out of memory.
				Bitmap mBitmap = PixDpUtil.makeFitBitmap(WatermarkDataManager.getInstance().PHOTO_JPEG_DATA, 1200, 0, PhoneProperty.instance().isUseSmallPicture());
					
				if(null == mBitmap){
					 com.tencent.zebra.util.Util.showToast(getThisActivity(), "\u5185\u5b58\u4e0d\u8db3\uff0c\u65e0\u6cd5\u5904\u7406\u7167\u7247");
					ZebraLog.d(TAG,"JumpToPreviewPhotoActivity mBitmap is null, maybe oom");
				}else{
					ZebraLog.d("PreviewPhotoActivity", "PreviewPhotoActivity initialViewWithByteArray mBitmap.w=" + mBitmap.getWidth()+ ";mBitmap.h="+mBitmap.getHeight());
		        }

                
				ZebraLog.d(TAG,"CameraActivity initialViewWithByteArray orientation = "+orientation );
				ZebraLog.d(TAG,"CameraActivity initialViewWithByteArray mOrientationStatus="+mOrientationStatus);

                // The shared buffer is released once it has been decoded.
                WatermarkDataManager.getInstance().PHOTO_JPEG_DATA = null;
                
                // Defaults to the current orientation; the landscape branch with a combined angle
                // of 0 overrides it.
                mShotOrientation = mOrientationStatus;
                if( mBitmap != null )
	                try {
	                    // Combined angle of the EXIF and device orientations. For example, EXIF 90
	                    // with status 90 gives 180, and EXIF 270 with status 90 gives 0.
	                    int mO = orientation + mOrientationStatus;
	                    mO %= 360;
	        			ZebraLog.d("PreviewPhotoActivity", "PreviewPhotoActivity initialViewWithByteArray mO=" + mO);
	        			
	        			// The target is WatermarkShow's camera size; w and h are swapped for 90
	        			// and 270 and kept as they are for 180.
	        			float im_w = WatermarkShow.getInstance().Camera_w;
	        			float im_h = WatermarkShow.getInstance().Camera_h;
	        			float bmp_w = mBitmap.getWidth();
	        			float bmp_h = mBitmap.getHeight();
	        			if (mO != 0) {
	        				int w, h;
	        				if (mO != 0 && mO != 180)
	        				{
	        					w = (int) im_h;
	        					h = (int) im_w;
	        				} else {
	        					w = (int) im_w;
	        					h = (int) im_h;
	        				}
	        				ZebraLog.d(TAG,"CameraActivity initialViewWithByteArray w="+w);
	        				ZebraLog.d(TAG,"CameraActivity initialViewWithByteArray h="+h);
	        				float f = bmp_w / bmp_h;
	        				float f1 = im_w / im_h;

	        				// Portrait bitmap: resized to (h, w) and rotated by addDegree, in live
	        				// mode only.
	        				if (bmp_w < bmp_h)
	        				{
	        					Bitmap bitmap = PixDpUtil.resizeBitmap(mBitmap, h,w);
	        					if (bitmap != null && !mIsDownStrategy) {
	        							Matrix m = new Matrix(); 
	        							m.setRotate(addDegree);
	        							mPhotoImage = PixDpUtil.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m);
	        							bitmap.recycle();
	        					} else {
	        						mPhotoImage = bitmap;
	        					}
	        					mPreviewImageView.setImageBitmap(mPhotoImage);
	        				} else
	        				{
	        					// Landscape bitmap: resized to (w, h) and rotated by addDegree
	        					// plus 90, or by 90 alone in down-strategy mode.
	        					Bitmap bitmap = PixDpUtil.resizeBitmap(mBitmap, w, h);
	        					if (bitmap != null) {
	        						Matrix m = new Matrix();
	        						m.setRotate(mIsDownStrategy?90:(addDegree+90));
	        						mPhotoImage = PixDpUtil.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(), m);
	        						bitmap.recycle();
	        					}
	        					mPreviewImageView.setImageBitmap(mPhotoImage);
	        				}
	        			} else
	        			{

	        				float f = bmp_w / bmp_h;
	        				float f1 = im_w / im_h;
	        				// Combined angle 0 with a landscape bitmap: resized to camera height
	        				// by camera width and rotated by 90 when addDegree is at most 90, by
	        				// 270 otherwise, or by 90 in down-strategy mode. The shot orientation
	        				// becomes (addDegree + 90) % 180, so 90 for an addDegree of 0.
	        				if (bmp_w > bmp_h)
	        				{
	        					
	        					Bitmap bmp = PixDpUtil.resizeBitmap(mBitmap,  (int)im_h, (int)im_w);
	        					if( bmp == null )
	        					{
	        						mPhotoImage = null;
	        					}
	        					else
	        					{
	        						mShotOrientation = (addDegree + 90) % 180;
	        						int i = addDegree <= 90 ? 90 : 270;
		        					
		        					Matrix matrix = new Matrix();  
		        					matrix.setRotate(mIsDownStrategy?90:i);

		        					mPhotoImage = PixDpUtil.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix);
		        					bmp.recycle();
		        					mPreviewImageView.setImageBitmap(mPhotoImage);
		        					
		        					// Brings the new preview in line with the current orientation.
		        					setShowPicRotate();
	        					}
	        				} else
	        				{
	        					
	        					// Portrait bitmap at combined angle 0: resized to the camera size
	        					// and rotated by addDegree in live mode.
	        					Bitmap bitmap = PixDpUtil.resizeBitmap(mBitmap, (int)im_w, (int)im_h);
	        					if ( bitmap != null && !mIsDownStrategy ) {
	        							Matrix m = new Matrix();
	        							m.setRotate(addDegree);
	        							mPhotoImage = PixDpUtil.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m);
	        							bitmap.recycle();
	        					} else {
	        						mPhotoImage = bitmap;
	        					}
	        					mPreviewImageView.setImageBitmap(mPhotoImage);
	        				}
	        			}
	                   
	        			// The decoded source is no longer needed once mPhotoImage exists.
	        			if(mBitmap != null){
	        				mBitmap.recycle();
	        				System.gc();
	        			}
	                    
	                    
	                } catch (OutOfMemoryError ex) {
	                	// Out of memory only flags the process to be killed; the jump carries on
	                	// with the state changes below.
	                	CameraMainActivity.SHOULD_KILL_PROCESS = true;
	                	LogUtil.e("PixDpUtil", "PixDpUtil oom exception ", ex);
	                    ZebraLog.e(TAG, "CameraActivity OutOfMemoryError", ex);
	                }
        	}
				// Preview state: watermark data is cleared, WatermarkShow receives the shot and
				// current orientations, currentState becomes 1 and the camera is no longer marked
				// as opening.
				WatermarkDataManager.getInstance().clearWaterMarkData();
				WatermarkShow.getInstance().SetReadPorOrLanParamWhenShowActivityChanged(false);
				WatermarkShow.getInstance().mCurrentOrientateion = mOrientationStatus;
				WatermarkShow.getInstance().mShotOrientateion = mShotOrientation;
				WatermarkShow.getInstance().SetSrcOrientationWhenShowActivityChanged(mShotOrientation);
				setCurrentViewState(1);

				CameraMainActivity.isOpeningCamera = false;

		// A single-watermark refresh and a fresh check of the timer and sampling complete the
		// switch.
		if(DataManager.getInstance().getCameraHandler() != null) {
			DataManager.getInstance().getCameraHandler().sendEmptyMessage(105);
		}

		checkTimer();
		collectDecibel();
		jumping = false;
		ZebraLog.e(TAG, "JumpToPreviewPhotoActivity end");
		ZebraLog.d("BENCHMARK", "[BENCHMARK] Shoot JumpToPreview End, time="+System.currentTimeMillis());

	} catch (Exception e) {
		e.printStackTrace();
	}
}

	private void doAnimation() {
		if (this.mBottomBarAnimator != null) {
			this.mBottomBarAnimator.cancel();
			this.mBottomBarAnimator = null;
		}

		if (this.mTopBarAnimator != null) {
			this.mTopBarAnimator.cancel();
			this.mTopBarAnimator = null;
		}

		if (this.mBottomBarAlphaAnimator != null) {
			this.mBottomBarAlphaAnimator.cancel();
			this.mBottomBarAlphaAnimator = null;
		}

		if (this.mTopBarAlphaAnimator != null) {
			this.mTopBarAlphaAnimator.cancel();
			this.mTopBarAlphaAnimator = null;
		}
		// mTransDuration holds a pixel dimension used as a distance, not a duration: the top bar
		// starts that far, plus its own height, above its resting place.
		int mTransDuration = (int) getResources().getDimension(R.dimen.zebra_top_bar_marginTop);
		int mTopBarViewHeight = (int) getResources().getDimension(R.dimen.zebra_top_view_height);
		int mBottomViewHeight = (int) getResources().getDimension(R.dimen.zebra_bottom_bar_height);
		// The bottom bar slides up from one bar height to 0 while fading from 0.33 to 1, both over
		// 200 ms with deceleration.
		this.mBottomBarAnimator = ValueAnimator.ofFloat(mBottomViewHeight, 0).setDuration(200);
		this.mBottomBarAnimator.setInterpolator(new DecelerateInterpolator(1.0F));
		this.mBottomBarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mBottomBar.setTranslationY((Float) animation.getAnimatedValue());
			}
		});

		this.mBottomBarAlphaAnimator = ValueAnimator.ofFloat(0.33F, 1.0F).setDuration(200);
		this.mBottomBarAlphaAnimator.setInterpolator(new DecelerateInterpolator(1.0F));
		this.mBottomBarAlphaAnimator
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						mBottomBar.setAlpha((Float) animation.getAnimatedValue());
					}
				});

		this.mTopBarAnimator = ValueAnimator.ofFloat(
				-(mTransDuration + mTopBarViewHeight), 0).setDuration(200);
		this.mTopBarAnimator.setInterpolator(new DecelerateInterpolator(1.0F));
		this.mTopBarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mTopBar.setTranslationY((Float) animation.getAnimatedValue());
			}
		});

		this.mTopBarAlphaAnimator = ValueAnimator.ofFloat(0.33F, 1.0F).setDuration(200);
		this.mTopBarAlphaAnimator.setInterpolator(new DecelerateInterpolator(1.0F));
		this.mTopBarAlphaAnimator
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						mTopBar.setAlpha((Float) animation.getAnimatedValue());
					}
				});

		// Each bar's slide and fade run together as one set.
		this.mTopBarSet = new AnimatorSet();
		this.mTopBarSet.play(this.mTopBarAnimator).with(this.mTopBarAlphaAnimator);
		this.mTopBarSet.start();

		this.mBottomBarSet = new AnimatorSet();
		this.mBottomBarSet.play(this.mBottomBarAnimator).with(this.mBottomBarAlphaAnimator);
		this.mBottomBarSet.start();

		// Made visible after the sets start, because init leaves the top bar invisible.
		mTopBar.setVisibility(View.VISIBLE);
	}

	public View getShutterSwitcher() {
		return mShutterSwitcher;
	}
	
	public static void refreshData(){
		ZebraLog.d(TAG,"CameraActivity refreshData in");
		
		// Static, so it can only work through the WatermarkShow singleton.
		if(WatermarkShow.getInstance() != null)
			WatermarkShow.getInstance().RefreshData();
	}

	void startFromQzoneReport(){
		Intent i = getIntent();
		if(i != null){
			uin = i.getLongExtra("uin", 0);
			// Only a positive uin triggers the report; the extras are stored in the fields first.
			if(uin > 0){
				vkey = i.getByteArrayExtra("vkey");
				a8 = i.getByteArrayExtra("a8");
				a8time = i.getByteArrayExtra("a8time");
				sid = i.getStringExtra("sid");

				// Five seconds later a new thread sends one GET carrying sid and uin. A 200
				// response body is logged, any other body is consumed, and the client is shut down
				// in every case.
				mHandler.postDelayed(new Runnable(){
					public void run(){
						new Thread(new Runnable(){
							public void run(){
								HttpClient httpclient = new DefaultHttpClient();
								try {
									String strUrl = String.format(AddressUtil.SELF_REPORT_URL + "?cid=1002&gameid=5&cpid=999999&tt=0&isnew=0&sid=%s&uin=%d", sid, uin);
									ZebraLog.d("QQCamera","Qzone geturl");
									HttpGet httpRequest = new HttpGet(strUrl); 

									HttpResponse httpResponse = httpclient.execute(httpRequest); 

									int httpCode=httpResponse.getStatusLine().getStatusCode();
									if(httpCode == 200)
									{ 
										String strResult = EntityUtils.toString(httpResponse.getEntity()); 
										ZebraLog.d("QQCamera","Qzone geturl result:"+strResult);

									} 

									if (httpCode != 200 && httpResponse.getEntity() != null)
									{
										httpResponse.getEntity().consumeContent();
									}
								} catch (Exception e) {
						            e.printStackTrace();
						        } finally {
									httpclient.getConnectionManager().shutdown();
								}
							}
						}).start();
					}
				}, 5000);
			}
		}
	}

	protected void DeleteTimeClockTime(){
		// Clears the stored preview date and shutter time. It runs on a background thread from
		// onCreate and on the calling thread from startTimer.
		ZebraLog.d("WatermarkShow","CameraActivity checkTimer DeleteTimeClockTime in null");
		DataManager.getInstance().setJumpToPreviewPhotoViewTime(null);
		DataManager.getInstance().setLastShutterButtonPressTime(null);
	}
	
	protected void SaveTimeClockTime(){
		 // Stores the date as yyyy-MM-dd, and the hour (0-23), minute and second as strings passed
		 // through CameraMainActivity.toTwoChars.
		 SimpleDateFormat   df = new   SimpleDateFormat( "yyyy-MM-dd");
		 String date = df.format( new Date());
		 DataManager.getInstance().setJumpToPreviewPhotoViewTime(date);
		 Calendar cal = Calendar.getInstance();
		 int hour = cal.get(Calendar.HOUR_OF_DAY);
		 String hour_s = CameraMainActivity.toTwoChars(hour);
		 int min = cal.get(Calendar.MINUTE);
		 String min_s = CameraMainActivity.toTwoChars(min);
		 int second = cal.get(Calendar.SECOND);
		 String second_s = CameraMainActivity.toTwoChars(second);
		 DataManager.getInstance().setLastShutterButtonPressTime(new String[]{hour_s,min_s,second_s});
	}
	
	private void jmpToSharePtfm(String imagePath) {
       
		// Returns result 20022 with the image path.
		Intent i = new Intent();
		i.putExtra("IMAGEPATH", imagePath);
		finishWithFlag(20022,i);
	}

	private void returnToQzone(String imagePath, String shareTopic) {
		// Returns result 10007 with the saved path, the user's text, the share topic and the
		// watermark name. savePhoto calls it from its worker thread.
		ZebraLog.d("zebra", "imagePath, shareTopic = "+imagePath+" , "+shareTopic);
		Intent i = new Intent();
		i.putExtra("IMAGEPATH", imagePath);
		i.putExtra("USER_TEXT_CONTENT", DataManager.getInstance().getCurUserContent());
		i.putExtra("SHARETOPIC", shareTopic);
		i.putExtra("WM_ID", WatermarkDataManager.getInstance().GetWatermarkNowName());
		
		finishWithFlag(10007,i);
	}

	private void releaseRes() {
		// Asynchronous release: the view is cleared and the bitmap recycled later on the UI
		// thread, while gc is requested at once on the calling thread.
		ZebraLog.e("PreviewPhotoActivity", "releaseData in");

		getThisActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mPreviewImageView != null)
					mPreviewImageView.setImageBitmap(null);
				
				if (mPhotoImage != null && !mPhotoImage.isRecycled()) {
					mPhotoImage.recycle();
				}
				mPhotoImage = null;
			}
		});
		System.gc();
	}
	
	private void releaseResOnUIThread() {
		// Synchronous form of releaseRes. Callers must be on the main thread, since it touches the
		// view.
		ZebraLog.e("PreviewPhotoActivity", "releaseData in");

		if (mPreviewImageView != null)
			mPreviewImageView.setImageBitmap(null);
		
		if (mPhotoImage != null && !mPhotoImage.isRecycled()) {
			mPhotoImage.recycle();
		}
		mPhotoImage = null;
		System.gc();
	}
	
	

	protected void GoToPreviewImageView() {
		if(mPreviewImageViewBg != null)
			mPreviewImageViewBg.setVisibility(View.VISIBLE);

	}

	
	protected void GoToPreviewButton() {

		// Hides the camera controls and shows the save and rotate controls.
		if (mShutter != null) {
			mShutter.setVisibility(View.INVISIBLE);
		}
		if (mAlbumBorderButton != null) {
			mAlbumBorderButton.setVisibility(View.INVISIBLE);
		}
		if (mSavePhoto != null) {
			mSavePhoto.setVisibility(View.VISIBLE);
		}

		// 编辑图片时隐藏左上按钮
		if (mLeftTopButton != null) {
			if (mIsEditPic) {
				mLeftTopButton.setVisibility(View.INVISIBLE);
			} else {
				mLeftTopButton.setVisibility(View.VISIBLE);
			}
		}

		// 顶部栏旋转按钮
		if (mRotatePictureBtn != null) {
			mRotatePictureBtn.setVisibility(View.VISIBLE);
		}
		if (mRotatePictureLabel != null) {
			 if (topSpaceHeight > 0) {
				 mRotatePictureLabel.setVisibility(View.VISIBLE);
			 }		 		
		}

		// 按当前方向刷新切换图标
		setSwitchIcon(mOrientationStatus);
		
		if (mTopBar != null && mTopBar.getVisibility() != View.VISIBLE) {
			mTopBar.setVisibility(View.VISIBLE);
		}

		// Down-strategy mode keeps the top bar with the rotate controls and album button and hides
		// the camera-only views; live mode hides the flash, switch and tip views.
		if (mIsDownStrategy) {
			if (mLeftBottomButton != null) {
				mLeftBottomButton.setVisibility(View.VISIBLE);
			}
			
			if (mRotatePictureBtn != null) {
				mRotatePictureBtn.setVisibility(View.VISIBLE);
			}
			if (mRotatePictureLabel != null) {
				 if (topSpaceHeight > 0) {
					 mRotatePictureLabel.setVisibility(View.VISIBLE);
				 }		 		
			}
			
			mTopBar.setVisibility(View.VISIBLE);
			mTopRightPart.setVisibility(View.VISIBLE);
			mCameraSwitch.setVisibility(View.GONE);
			mTipsView.setVisibility(View.GONE);
			mTipContainer.setVisibility(View.INVISIBLE);

			mCameraFlashModeSelectionView.setVisibility(View.GONE);
			
		} else {
			hideTopBar();
		}

		
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		ZebraLog.d(TAG, "CameraActivity onActivityResult requestCode=" + requestCode + ";resultCode=" + resultCode);
		// Dispatches by request code; codes not listed fall through to the base class and, in live
		// mode, to the module.
		switch (requestCode) {
		case REQUEST_PREVIEW_TO_SHARE:
			switch (resultCode) {
			case RESULT_OK: {
				Intent intent = new Intent();
				intent.putExtra("OutPutCurrentIndex", WatermarkDataManager.getInstance().GetWatermarkNowName());
				finishWithFlag(10007, intent);
			}
				break;
			}
			break;

		// 10015: refreshes on OK and re-enables the location button in every case.
		case 10015:
			if (resultCode == RESULT_OK && WatermarkShow.getInstance() != null) {
				WatermarkShow.getInstance().RefreshSingleWatermarkData();
			}
			mLocationBtn.setClickable(true);
			break;

		// VIP page: on OK the user is marked as VIP and the save is tried again; other results do
		// nothing.
		case 1004: {
			switch (resultCode) {
			case RESULT_OK: {
				DataManager.getInstance().updateUserVipInfo();
				DataManager.getInstance().setUserVip(true);
				PressSaveButton();
			}
				break;
			default: {

			}
				break;
			}
		}
			break;

		case CHOOSE_PICTURE: {

			// A null result (nothing picked) restores view state 1 in down-strategy mode and 0
			// otherwise. A non-OK result with data changes nothing. The album button takes taps
			// again whatever the picker returned.
			mLeftBottomButton.setClickable(true);
			if (null != data) {
				if (resultCode == android.app.Activity.RESULT_OK) {
					// A picked image goes to PictureCropActivity with request 10014; an OK result
					// without a URI only shows a toast.
					Uri mImageCaptureUri = data.getData();

					if (mImageCaptureUri != null) {
						Intent intent = new Intent(getThisActivity(), PictureCropActivity.class);
						intent.putExtra("image_uri", mImageCaptureUri);
						startActivityForResult(PictureCropActivity.class,intent, 10014);
					} else {
						Toast.makeText(getThisActivity(), getResources().getString(R.string.zebra_not_find_picture), Toast.LENGTH_LONG).show();
					}
				}
			} else {
				if (mIsDownStrategy) {
					setCurrentViewState(1);
				} else {
					setCurrentViewState(0);
				}
			}

		}
			break;

		case 10014: {
			// Crop result. OK with a path enters preview and posts the decode; OK without a path
			// finishes with 20019. Any other result restores the earlier state and, when
			// existOnCancel is set, returns through returnToQzone with no image.
			if (null != data && resultCode == android.app.Activity.RESULT_OK) {
				final String savepicpath = data.getStringExtra("OutPutCropPhotoPath");
				ZebraLog.d(TAG, "CameraActivity onActivityResult CAMERA_FROM_SELECTPHOTO_TO_CROP savepicpath=" + savepicpath);
				
				if (savepicpath != null) {
					// State 1 is set before the posted decode runs.
					setCurrentViewState(1);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							File file = new File(savepicpath);
							boolean exists = file.exists();
							Uri uri;
							try {
								if(exists){
									// The cropped file is decoded and re-encoded as a quality-100
									// JPEG into PHOTO_JPEG_DATA, the same input a camera capture
									// provides.
									Bitmap bmp = BitmapFactory.decodeFile(savepicpath);
									if(bmp!=null){
						                 ByteArrayOutputStream bao = new ByteArrayOutputStream();  
						                 bmp.compress(Bitmap.CompressFormat.JPEG, 100, bao);  
						                 byte[]  jpegData = bao.toByteArray();
						                 if(jpegData != null){
						    				ZebraLog.d(TAG,"CameraActivity onActivityResult CAMERA_FROM_SELECTPHOTO_TO_CROP jpegData.l="+jpegData.length);
						                 }else{
						    				ZebraLog.d(TAG,"CameraActivity onActivityResult CAMERA_FROM_SELECTPHOTO_TO_CROP jpegData==null");
						                 }
						     	        WatermarkDataManager.getInstance().PHOTO_JPEG_DATA = jpegData; 
						     	       if(jpegData != null){
						    				ZebraLog.d(TAG,"CameraActivity onActivityResult CAMERA_FROM_SELECTPHOTO_TO_CROP WatermarkDataManager.getInstance().PHOTO_JPEG_DATA.l="+WatermarkDataManager.getInstance().PHOTO_JPEG_DATA.length);
						                 }else{
						    				ZebraLog.d(TAG,"CameraActivity onActivityResult CAMERA_FROM_SELECTPHOTO_TO_CROP WatermarkDataManager.getInstance().PHOTO_JPEG_DATA==null");
						                 }
						     	        bmp.recycle();
										uri = Uri.fromFile(file);
										
										// The GPS position comes from the EXIF of DataManager's
										// photo path, not from the cropped file, and is kept only
										// when found.
										double[] ret = com.tencent.zebra.util.Util.readExifPosition(DataManager.getInstance().getPicPathFromQzone());
										if(ret != null){
											DataManager.getInstance().setLatitude(ret[0]);
											DataManager.getInstance().setLongitude(ret[1]);
										}
										
										JumpToPreviewPhotoActivity(uri);
									}
								}
							} catch (Exception e) {
								ZebraLog.e(TAG, "Error caught while jump to preview.", e);
							}
						}
					});
				} else {
					finishWithFlag(20019, null);
				}
			}else{
				if (mIsDownStrategy) {
					setCurrentViewState(1);
				} else {
					setCurrentViewState(0);
				}
				if (existOnCancel) {
					returnToQzone(null,null);
				}
			}
		}
			break;
		case 20481:{
			switch (resultCode) {
			case RESULT_OK:
				if(WatermarkShow.getInstance() != null){
					WatermarkShow.getInstance().RefreshSingleWatermarkData();
				}
				break;
			default:
				break;
			}
		}
			break;
		case 20482:{
			switch (resultCode) {
			case RESULT_OK:
				if(WatermarkShow.getInstance() != null){
					WatermarkShow.getInstance().RefreshSingleWatermarkData();
				}
				break;
			default:
				break;
			}
		}
			break;

		case 20483:
			// Location result: on OK the chosen place name, or an empty string, goes into
			// placeOrCity. The button is re-enabled either way.
			if (resultCode == android.app.Activity.RESULT_OK) {
				WaterMarkDictionary.getInstance().updateLogicData("placeOrCity",
						DataManager.getInstance().getLastChosenLocInfo().name == null ? ""
						: DataManager.getInstance().getLastChosenLocInfo().name);
				if (WatermarkShow.getInstance() != null) {
					WatermarkShow.getInstance().RefreshSingleWatermarkData();
				}
			}
			mLocationBtn.setClickable(true);
			break;
		case BACK_FROM_SYSTEMCAMERA:
		{
			ZebraLog.e(TAG, "back from SystemCamera, result code:"+resultCode+"|filename:"+tempFileName);
			// Reads the whole output file in 1 KB chunks into PHOTO_JPEG_DATA and enters preview.
			// A read failure or a non-OK result clears the dictionary and finishes without setting
			// a result.
			if(resultCode == android.app.Activity.RESULT_OK){
				BufferedInputStream in = null;
				ByteArrayOutputStream bos = null;
				try	{
					in =  new BufferedInputStream(new FileInputStream(tempFileName));
					bos = new ByteArrayOutputStream(1024);
					byte[] buffer = new byte[1024];
					int len = -1;  
					while ((len = in.read(buffer)) != -1) {   
						    bos.write(buffer, 0, len);   
					}   
					in.close();   
					byte[] photoData = bos.toByteArray();
					WatermarkDataManager.getInstance().PHOTO_JPEG_DATA = photoData;
					JumpToPreviewPhotoActivity(Uri.EMPTY);
				}catch(Exception e){
					ZebraLog.e(TAG, "Error caught while jump to preview.", e);
					WaterMarkDictionary.getInstance().clearAllData();
					finish();
				}finally{
					try {
						if (in != null)
							in.close();
						if (bos != null)
							bos.close();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}else {
				WaterMarkDictionary.getInstance().clearAllData();
				finish();
			}
		}
		break;
		case REQ_CAMERA_TO_HOMETOWN:{
			if (resultCode == RESULT_OK && WatermarkShow.getInstance() != null) {
				WatermarkShow.getInstance().RefreshSingleWatermarkData();
			}
		}
		break;

		default: {
			super.onActivityResult(requestCode, resultCode, data);
			if (!mIsDownStrategy) {
				if (mCurrentModule != null) {
					mCurrentModule.onActivityResult(requestCode, resultCode, data);
				}
			}
		}
		}
	}

	public void setEnableedCancelBtn(boolean enable) {
		
	}
	
	private void PressSaveButton(){
		// VIP watermarks are checked only for users who are not VIP. A VIP-only watermark opens
		// the VIP page with request 1004, and its OK result calls this method again.
		boolean bWatermarkVip = false;
		if (!DataManager.getInstance().isCurUserVip())
		{
			bWatermarkVip = WatermarkDataManager.getInstance().waterMarkIsVip(
					WatermarkDataManager.getInstance().GetWatermarkNowIndex());
		}
		if (bWatermarkVip) {
			ZebraLog.d(TAG, "user want to use item but not vip!! item name:" + WatermarkDataManager.getInstance().GetWatermarkNowName());
			// 不是VIP用户，打开VIP页面
			Intent intent = QzoneIntent.newIntent(getThisActivity(), 6);
			startActivityForResult(intent, 1004);
		} else {
			// If the promotion ad targets the current watermark, this press shows the promotion
			// dialog and does not save.
			final WMsAdItem adInfo = DataManager.getInstance().getPromotionAdItem();
			if (null != adInfo && !TextUtils.isEmpty(adInfo.getWmId()) && adInfo.getWmId().equals(
					WatermarkDataManager.getInstance().GetWatermarkNowName()))
			{
				// 弹框推广
				final Dialog dialog = new Dialog(getThisActivity(), R.style.zebra_Theme_CustomDialog);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.zebra_promotion_dialog);
				dialog.setCancelable(true);

				// 加载广告封面图像
				String promotionFilePath = getFilesDir() + File.separator + DataManager.SPECIAL_WATERMARK_AD_FILENAME;
				Bitmap bitmap = BitmapFactory.decodeFile(promotionFilePath);
				if (bitmap != null)
				{
					BannerImageView coverImage = new BannerImageView(getThisActivity());
					coverImage.setImageBitmap(bitmap);
					RelativeLayout layout = (RelativeLayout) dialog.findViewById(R.id.zebra_promotion_dialog_cover);
					layout.addView(coverImage, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
				}

				// 设置推广文字，小屏幕使用较小字号
				if (!TextUtils.isEmpty(adInfo.getContent()))
				{
					TextView textView = (TextView) dialog.findViewById(R.id.zebra_promotion_dialog_message);
					// Literal backslash-n sequences in the ad text become HTML line breaks. The
					// text size drops from 12 to 10 dip when Screen_h is 400 or less.
					textView.setText(Html.fromHtml(adInfo.getContent().replace("\\n", "<br />")));
					
					int textSize = 12;
					if (WatermarkShow.getInstance().Screen_h <= 400)
						textSize = 10;
					textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
				}

				// 设置关闭按钮点击事件
				Button closeButton = (Button) dialog.findViewById(R.id.zebra_promotion_dialog_close);
				closeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						dialog.cancel();
					}
				});

				// 设置按钮点击事件
				Button button = (Button) dialog.findViewById(R.id.zebra_promotion_dialog_go);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						dialog.cancel();

						// 上报服务器
						DataReport.getInstance().report(
								ReportInfo.create(5, 23));
						
						// 打开推广页面
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// Opens the ad's package URL; a failure to start it is only logged.
						intent.setData(Uri.parse(adInfo.getPkgUrl()));
						try
						{
							startActivity(intent);
						} catch (Exception e)
						{
							ZebraLog.e("zebra_promotion_dialog", e.toString());
						}

					}
				});

				dialog.show();
			}
			else
			{
				// The flag is set before the report, the dialog and the save start, so a second
				// press while a save is running does nothing.
				if (!saving) {
					saving = true;

					// 上报保存操作，然后弹出等待对话框
					DataReport.getInstance().report(
							ReportInfo.createWithCurrentWatermarkInfo(3, 5));

					try
					{
						// Indeterminate and not cancelable, so it stays until savePhoto,
						// SAVING_FAILED or SAVING_TIMEOUT dismisses it.
						mProgressDialog = ProgressDialog.show(getThisActivity(), null, "\u6b63\u5728\u4fdd\u5b58", true, false);
					} catch (Exception e)
					{
						// 对话框无法显示时不保留引用
						mProgressDialog = null;
					}

					// 10秒后发送保存超时消息
					mHandler.sendEmptyMessageDelayed(SAVING_TIMEOUT, 10000L);

					savePhoto();
				}
			}
		}
	}

  class RemindTask extends TimerTask {
    
    @Override
    public void run() {
      // Runs on the Timer thread once a second and only posts to the handler. Any queued 105 is
      // removed before one is sent, so refreshes do not pile up.
      if (DataManager.getInstance().getCameraHandler() != null) {
        DataManager.getInstance().getCameraHandler().removeMessages(105);
        DataManager.getInstance().getCameraHandler().sendEmptyMessage(105);
      }
    }
  }
  
  private void savePhoto() {
    
    mSaveThread = new Thread(new Runnable() {
      
      @Override
      public void run() {
        String msavepicturepath = null;
        try {
          {// 没有水印时直接保存原图，不重新绘制图层
            // With the "empty" watermark and a source file, the original JPEG is kept. Its EXIF
            // orientation gains the manual rotation, it is returned and registered, and no bitmap
            // is drawn.
            if (mSrcJpegFilePath != null
                && WatermarkDataManager.getInstance()
                    .GetWatermarkNowName().equals("empty")) {
              Exif.setOrientation(mBtnRotateOrientation
                  + Exif.getOrientation(mSrcJpegFilePath),
                  mSrcJpegFilePath);
              returnToQzone(mSrcJpegFilePath,
                  null);
              Storage.newImage(getContentResolver(),
                  mSrcJpegFilePath);
              mHandler.removeMessages(SAVING_TIMEOUT);
              mSrcJpegFilePath = null;
              saving = false;
              if (mProgressDialog != null) {
                mProgressDialog.dismiss();
              }
              return;
            }
          }
          
          ZebraLog.d(TAG, "PreviewPhotoActivity mOKButton onClick in ");
          ZebraLog.d("BENCHMARK",
              "[BENCHMARK] SavePic Start, time="
                  + System.currentTimeMillis());
          // No preview bitmap: the save reports failure, releases resources and clears the saving
          // flag.
          if (mPhotoImage == null) {
            com.tencent.zebra.util.Util.showToast(getThisActivity(),
                "内存不足，无法处理照片");
            ZebraLog.d(TAG, "savePhoto mPhotoImage is null");
            mHandler.sendEmptyMessage(SAVING_FAILED);
            releaseRes();
            saving = false;
            return;
          }
          // Storage is missing or full. The helper has already shown a toast, so only the timeout,
          // the flag and the dialog are cleaned up.
          if (judgeSdCardStatus()) {
            mHandler.removeMessages(SAVING_TIMEOUT);
            saving = false;
            
            if (mProgressDialog != null) {
              mProgressDialog.dismiss();
            }
            return;
          }
          
          ZebraLog.d(TAG,
              "CameraActivity mOKButton onClick in mPhotoImage.w="
                  + mPhotoImage.getWidth()
                  + ";mPhotoImage.h="
                  + mPhotoImage.getHeight());
          
          // WaterBase_Height holds the photo's width and WaterBase_Width its height, so the final
          // bitmap below gets the photo's own size.
          int WaterBase_Height = mPhotoImage.getWidth();
          int WaterBase_Width = mPhotoImage.getHeight();
          // The overlay canvas is always portrait-shaped, short side by long side. For example, a
          // 1200x900 photo gets a 900x1200 overlay for parseXMLFile to draw the watermark on.
          Bitmap WaterBase_Bitmap2 = Bitmap.createBitmap(
              Math.min(mPhotoImage.getWidth(), mPhotoImage.getHeight()),
              Math.max(mPhotoImage.getWidth(), mPhotoImage.getHeight()),
              Bitmap.Config.ARGB_8888);
          
          Canvas WaterBase_Canvas2 = new Canvas();
          
          WaterBase_Canvas2.setBitmap(WaterBase_Bitmap2);
          
          int flag = 0;
          
          // Portrait photos use the portrait watermark parameters. Landscape photos pick flag 1
          // for a shot orientation of 90 and flag 2 otherwise, and WatermarkShow takes that
          // orientation.
          if (mPhotoImage.getHeight() > mPhotoImage.getWidth()) {
            WatermarkShow.getInstance()
                .SetReadPorOrLanParamWhenShowActivityChanged(true);
          } else {
            if (WatermarkShow.getInstance().mShotOrientateion == 90) {
              flag = 1;
            } else {
              flag = 2;
            }
            WatermarkShow.getInstance()
                .SetmOrientationStatus(WatermarkShow.getInstance().mShotOrientateion);
          }
          Paint WaterBase_Paint = new Paint(Paint.FILTER_BITMAP_FLAG);
          WatermarkShow.getInstance().parseXMLFile(
              WaterBase_Canvas2, WaterBase_Paint);
          String sid = WatermarkDataManager.getInstance()
              .GetWatermarkNowName();
          String sceneId = DataManager.getInstance().getChosenSceneId(
              sid);
          String topic = DataManager.getInstance().getShareTopic(sid,
              sceneId);
          
          // Turns the portrait overlay to fit a landscape photo: -90 for flag 1, +90 for flag 2,
          // so 900x1200 becomes 1200x900.
          if (flag == 1) {
            Matrix matrix2 = new Matrix();
            matrix2.postRotate(-90f);
            WaterBase_Bitmap2 = Bitmap.createBitmap(WaterBase_Bitmap2, 0,
                0, WaterBase_Bitmap2.getWidth(),
                WaterBase_Bitmap2.getHeight(), matrix2, true);
            
          } else if (flag == 2) {
            Matrix matrix2 = new Matrix();
            matrix2.postRotate(90f);
            WaterBase_Bitmap2 = Bitmap.createBitmap(WaterBase_Bitmap2, 0,
                0, WaterBase_Bitmap2.getWidth(),
                WaterBase_Bitmap2.getHeight(), matrix2, true);
            
          }
          Bitmap WaterBase_Bitmap = Bitmap.createBitmap(WaterBase_Height,
              WaterBase_Width, Bitmap.Config.ARGB_8888);
          Canvas WaterBase_Canvas = new Canvas();
          
          WaterBase_Canvas.setBitmap(WaterBase_Bitmap);
          
          // The photo is drawn first and the watermark on top of it, both at the origin.
          WaterBase_Canvas.drawBitmap(mPhotoImage, 0, 0, WaterBase_Paint);
          WaterBase_Canvas.drawBitmap(WaterBase_Bitmap2, 0, 0,
              WaterBase_Paint);
          if (WaterBase_Bitmap2 != null
              && !WaterBase_Bitmap2.isRecycled()) {
            WaterBase_Bitmap2.recycle();
          }
          System.gc();
          
          ZebraLog.d(TAG, "CameraActivity After ParseXmlFile....");
          
          // With device orientation 90, the composed image is rotated -90 degrees before it is
          // stored.
          if (mOrientationStatus == 90) {
            Matrix matrix2 = new Matrix();
            matrix2.postRotate(-90f);
            Bitmap temp = Bitmap.createBitmap(WaterBase_Bitmap, 0, 0,
                WaterBase_Bitmap.getWidth(),
                WaterBase_Bitmap.getHeight(), matrix2, true);
            if (WaterBase_Bitmap != null
                && !WaterBase_Bitmap.isRecycled()) {
              WaterBase_Bitmap.recycle();
            }
            WaterBase_Bitmap = temp;
          }
          
          long timelong = System.currentTimeMillis();
          // The title is the current time with colons and spaces replaced by underscores, so it
          // can serve as a file name.
          String mDateTime = DateFormat
              .format("yyyy:MM:dd kk:mm:ss", timelong).toString()
              .replace(":", "_").replace(" ", "_");
          msavepicturepath = storeImage(WaterBase_Bitmap, null, mDateTime,
              null, WaterBase_Bitmap.getWidth(),
              WaterBase_Bitmap.getHeight(), 0);// 保存图片,返回保存路径
          if (WaterBase_Bitmap != null
              && !WaterBase_Bitmap.isRecycled()) {
            WaterBase_Bitmap.recycle();
          }
          System.gc();
          try {
            
            // EXIF from the source JPEG is copied unless disabled. The stored coordinates are
            // divided by 1E6, so 39906000 becomes 39.906. Failures are only logged.
            if (CameraMainActivity.IS_EXIF_DISABLE) {
              ZebraLog.d(TAG,
                  "savePhoto, will not copyExif");
            } else {
              ZebraLog.d(TAG, "savePhoto, can copyExif");
              LocationInfoItem item = new LocationInfoItem();
              item.setLatitude(DataManager.getInstance()
                  .getLatitude() / 1E6);
              item.setLongitude(DataManager.getInstance()
                  .getLongitude() / 1E6);
              ExifUtil.copyExif(mSrcJpegFilePath,
                  msavepicturepath, item);
            }
          } catch (Exception e) {
            e.printStackTrace();
            ZebraLog.e(TAG, "savePhoto, exception when copyExif", e);
          }
          
          try {
            
            if (CameraMainActivity.IS_EXIF_DISABLE) {
              ZebraLog.d(TAG,
                  "savePhoto, will not writeExifInfo");
            } else {
              ZebraLog.d(TAG,
                  "savePhoto, can writeExifInfo");
              com.tencent.zebra.util.Util.writeExifInfo(msavepicturepath);
            }
          } catch (Exception e) {
            e.printStackTrace();
            ZebraLog.e(TAG,
                "savePhoto, exception when writeExifInfo", e);
          }
          
          System.gc();
          // The flag is cleared and the dialog dismissed before the second storage check, which
          // can still end the save.
          saving = false;
          if (mProgressDialog != null) {
            mProgressDialog.dismiss();
          }
          if (judgeSdCardStatus()) {
            mHandler.removeMessages(SAVING_TIMEOUT);
            saving = false;
            return;
          }
          
          mHandler.removeMessages(SAVING_TIMEOUT);
          
          // The temporary source JPEG is deleted once the save has gone through.
          if (mSrcJpegFilePath != null) {
            new File(mSrcJpegFilePath).delete();
            mSrcJpegFilePath = null;
          }
          
          ZebraLog.d(TAG,
              "mOKButton onClick in after cons Bitmap file msavepicturepath="
                  + msavepicturepath);
          if (TextUtils.isEmpty(msavepicturepath)) {// 保存失败
            mHandler.sendEmptyMessage(SAVING_FAILED);
            ZebraLog.d("PreviewPhotoActivity",
                "mOKButton onClick in SAVE_FAILED");
          } else {
            ZebraLog.d("PreviewPhotoActivity",
                "mOKButton onClick in SAVE_SUCCESS");
            // Only the worker still referenced by mSaveThread returns a result, so a save
            // abandoned by SAVING_TIMEOUT ends without one.
            if (Thread.currentThread() == mSaveThread) {
              returnToQzone(msavepicturepath,
                  topic);
            }
            ZebraLog.d(
                "BENCHMARK",
                "[BENCHMARK] SavePic End, Back to QZone, time="
                    + System.currentTimeMillis());
          }
          
          ZebraLog.d(TAG, "savePhoto, end");
          
        } catch (Exception e) {
          // An InterruptedException sends no failure message. Every other exception reports
          // SAVING_FAILED.
          if (e instanceof InterruptedException) {
            
          } else {
            mHandler.sendEmptyMessage(SAVING_FAILED);
          }
          // 发生异常时图片可能没有完整写入，删掉该文件
          if (!TextUtils.isEmpty(msavepicturepath)) {
            File file = new File(msavepicturepath);
            if (file != null && file.exists()) {
              file.delete();
            }
          }
          saving = false;
          
          e.printStackTrace();
          ZebraLog.e(TAG, "savePhoto, Exception", e);
        } catch (OutOfMemoryError e) {
          // Out of memory flags the process to be killed and shows a toast; no SAVING_FAILED is
          // sent.
          CameraMainActivity.SHOULD_KILL_PROCESS = true;
          saving = false;
          com.tencent.zebra.util.Util.showToast(getThisActivity(),
              "内存不足，无法处理照片");
          e.printStackTrace();
        }
        // Reached after the normal path, an exception or an out-of-memory error; the early returns
        // skip it.
        WaterMarkDictionary.getInstance().clearAllData();
      }
    });
    
    mSaveThread.start();
    
  }
  
  // SD卡不存在或空间已满时提示并返回true
  private boolean judgeSdCardStatus() {
    boolean shouldDismissProgressView;
    String errortip = null;
    // Card presence is checked first, so the full-card toast appears only when a card exists.
    if (!QPUtil.isSdCardExist()) {
      // 提示preview
      errortip = "未找到SD卡，请确认SD卡正常";
      com.tencent.zebra.util.Util.showToast(getThisActivity(), errortip);
      shouldDismissProgressView = true;
    } else if (!Storage.hasEnoughSpace()) {
      // 提示preview 空间已满
      errortip = "SD卡空间已满，请删除一些照片后再试";
      com.tencent.zebra.util.Util.showToast(getThisActivity(), errortip);
      shouldDismissProgressView = true;
    } else {
      shouldDismissProgressView = false;
    }
    return shouldDismissProgressView;
  }
  
  private void gotoSelectLocalPhotoActivity(int requestCode) {
    try {
      ZebraLog.d("CameraMainActivity",
          "CameraMainActivity gotoSelectLocalPhotoActivity requestCode="
              + requestCode);
      Intent intent = new Intent();
      intent.setType("image/*");
      intent.setAction(Intent.ACTION_GET_CONTENT);
      startActivityForResult(Intent.createChooser(intent,
          getResources().getString(R.string.zebra_choose_picture)),
          requestCode);
    } catch (Exception e) {
      e.printStackTrace();
      com.tencent.zebra.util.Util.showToast(getThisActivity(),
          "抱歉，无法选择本地图片");
    }
  }
  
  private String storeImage(Bitmap bitmap, Uri imageUri, String title,
      Location loc, int width, int height, int orientation) {
    boolean success = false;
    String finalFilePath = null;
    // Returns null at once when storage is missing or full.
    if (!QPUtil.isSdCardExist() || !Storage.hasEnoughSpace()) {
      return finalFilePath;
    }
    
    // A new MediaStore entry is created when no URI is given; savePhoto, the only caller here,
    // passes null.
    if (imageUri == null) {
      imageUri = Storage.newImage(getContentResolver(), title,
          System.currentTimeMillis(), bitmap.getWidth(), bitmap.getHeight());
    }
    success = Storage.updateImage(getContentResolver(), imageUri, title, loc,
        orientation, null, bitmap, width, height);
    if (success)
      Util.broadcastNewPicture(getThisActivity(), imageUri);
    
    ZebraLog.d("PreviewPhotoActivity", "PreviewPhotoActivity storeImage ok=" + success);
    // The path is built from the title only after a successful write.
    if (success && imageUri != null) {
      finalFilePath = Storage.generateFilepath(title);
      ZebraLog.d("PreviewPhotoActivity", "PreviewPhotoActivity storeImage path=" + finalFilePath);
    }
    return finalFilePath;
  }
  
  //根据当前水印和状态启动或停止计时器
  public void checkTimer() {
    String sid = WatermarkDataManager.getInstance()
        .GetWatermarkNowName();
    ZebraLog.d(TAG, "checkTimer, isRunning:" + mIsTimmerRunning + "|key:" + sid + "|mIsActivityInFront:" + mIsActivityInFront);
    // Runs the timer only for the "timeClock" watermark (the value of XMLTag_SID_KEY), while in
    // front and on the live camera. Leaving that state, or any other watermark, stops a running
    // timer.
    if ("timeClock".equals(sid) && mIsActivityInFront) {
      ZebraLog.d(TAG, "checkTimer start...");
      if (currentState == 0) {
        if (!mIsTimmerRunning) {
          startTimer();
        }
      } else if (mIsTimmerRunning) {
        stopTimer();
      }
    } else {
      ZebraLog.d(TAG, "checkTimer stop...");
      if (mIsTimmerRunning) {
        stopTimer();
      }
    }
    
  }

  // 采集分贝
  private void startDecibelCollect() {
    // A new engine is made only when none exists or the current one is not running.
    // hasStartDbCollectOnce records that a start has happened.
    if (splEngine == null || !splEngine.isRunning()) {
      try {
        splEngine = new SplEngine(mHandler, mContext);
      } catch (Exception e) {
        e.printStackTrace();
      }
      if (splEngine != null) {
        splEngine.start_engine();
        hasStartDbCollectOnce = true;
      }
    }
  }

  //检测要不要进行分贝采样
  public void collectDecibel() {
    String sid = WatermarkDataManager.getInstance()
        .GetWatermarkNowName();
    WaterMarkDomData tmpWatermarkDomData = WatermarkDataManager
        .getInstance().getWaterMarkDomData(sid);
    // Applies only to a watermark of type "db" while in front. The live camera samples
    // continuously; the preview samples for 500 ms, and only while no db value exists yet. Every
    // other case stops sampling.
    if (mIsActivityInFront && tmpWatermarkDomData != null
        && tmpWatermarkDomData.mWatermarkType != null
        && tmpWatermarkDomData.mWatermarkType
            .compareTo("db") == 0) {
      if (currentState == 0) {
        startDecibelCollect();
        return;
      } else if (currentState == 1) {
        Object obj = WaterMarkDictionary.getInstance().getSingleLogicData(
            "db");
        if (obj == null) {
          startDecibelForMoment();
          return;
        }
      }
    }
    
    stopCollectingDecibel();
  }
  
  //短暂开启分贝采样
  public void startDecibelForMoment() {
    startDecibelCollect();
    // Stops after 500 ms, whatever the engine has produced.
    mHandler.postDelayed(new Runnable() {
      
      @Override
      public void run() {
        stopCollectingDecibel();
      }
    }, 500L);
  }

  // 停止采集分贝
  public void stopCollectingDecibel() {
    if (splEngine != null) {
      splEngine.stop_engine();
    }
  }

  private void startTimer() {
    // Clears the stored record, then refreshes every second after a first delay of one second.
    DeleteTimeClockTime();
    mTimeClockTimer = new Timer();
    mTimeClockTimer.schedule(new RemindTask(), 1000, 1000);
    mIsTimmerRunning = true;
  }
  
  private void stopTimer() {
    // The flag is reset only when a timer existed.
    if (mTimeClockTimer != null) {
      mTimeClockTimer.cancel();
      mTimeClockTimer = null;
      // 定时器标志修改
      mIsTimmerRunning = false;
    }
  }
  
  private void finishWithFlag(int resultCode, Intent data) {
    // Resources are released on the main thread 2000 ms after finishing.
    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
      
      @Override
      public void run() {
        try {
          releaseResOnUIThread();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }, 2000);
    
    // Without data the launching intent is returned, so its extras go back to the caller together
    // with the third-app flag.
    if (data == null) {
      data = getIntent();
    }
    data.putExtra("load_from_third_app",
        mLoadFromThirdApp);
    // The result is set before finish so the caller receives it.
    setResult(resultCode, data);
    finish();
  }

    /**
     * 显示刷新成功tips.
     */
    private void showRefreshSucceedTips() {
        ZebraLog.d("zebra", "showRefreshSucceedTips");
        Date curDate = new Date();
        String time =  mDateFormatter.format(curDate);
        
        // Two lines: the success text and a yyyy-MM-dd HH:mm:ss stamp. setTipsView schedules its
        // own hide as well, so two hides are pending.
        setTipsView(mRefreshedSucceedText + "\n" + time, false, false, View.VISIBLE);
        if (mTipsView != null) {
            mTipsView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mTipsView.setVisibility(View.GONE);
                }
            }, 3000);
        }
    }

    /**
     * 显示失败tips.
     * @param text 失败tips
     */
    private void showFailedTips(String text) {
        // After 2 s the failure tip is replaced by the refresh button. Each setTipsView call
        // schedules its own 3 s hide, and earlier hides are not cancelled.
        setTipsView(text, false, true, View.VISIBLE);
        if (mTipsView != null) {
            mTipsView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showRefreshButton();
                }
            }, 2000);
        }
    }

    /**
     * 显示刷新按钮.
     */
    private void showRefreshButton() {
        setTipsView(mRefreshText, true, true, View.VISIBLE);
        if (mTipsView != null) {
            // Tapping the button sends the startup broadcast with forceRefresh.
            mTipsView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    sendStartupBoradCast(true);
                }
            });
        }
    }

    /**
     * 显示tips.
     * @param text 文字
     * @param isButton 是否为button
     * @param isSingleLine 是否为单行
     * @param visibility 显示状态
     */
    private void setTipsView(String text, boolean isButton, boolean isSingleLine, int visibility) {
        // Skipped when there is no tip view. A button draws on the refresh drawable; a plain tip
        // draws on the tips background only when there is no top strip.
        if(mTipsView != null && getThisActivity() != null) {
            Bitmap bmp;
            int fontsize = (int) getResources().getDimension(R.dimen.zebra_top_bar_tip_size);
            if (isButton) {
                Bitmap bg = BitmapFactory.decodeResource(getResources(), R.drawable.zebra_refresh);
                bmp = ZebraUtils.makeTextBitmap(text, bg, false, fontsize);
            }else {
                Bitmap bg = null;
                if (topSpaceHeight <= 0) {
                    bg = BitmapFactory.decodeResource(getResources(), R.drawable.zebra_refresh_tips_bg);
                }
                bmp = ZebraUtils.makeTextBitmap(text, bg, true, fontsize);
            }
            mTipsView.setImageBitmap(bmp);
            mTipsView.setVisibility(visibility);
    
            // Without a top strip the top bar is laid out again for the new tip size.
            if (topSpaceHeight <= 0) {
                freshTopBar();
            }
            
            if (mTipsView != null) {
                mTipsView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mTipsView.setVisibility(View.GONE);
                    }
                }, 3000);
            }
        }
    }

    private void refreshWeatherAndLocationInfo() {
    	refreshWeatherAndLocationInfo(false);
    }
    
    private void refreshWeatherAndLocationInfo(boolean forceSend) {
    	ZebraLog.d("zebra", "refreshWeatherAndLocationInfo forceRefresh = "  + forceSend);
    	// A forced call only shows the refreshing tip; the startup broadcast is sent only by an
    	// unforced call.
    	if (forceSend) {
    		setTipsView(mRefreshingText, false, true, View.VISIBLE);
    	}else {
            ZebraLog.d("zebra", "lastRefreshTime = " + lastRefreshTime);
            
            // Unforced calls run at most once per 30 minutes (1800000 ms); a call made 10 minutes
            // after the last one returns at once.
            if (lastRefreshTime != -1 &&
                    System.currentTimeMillis() - lastRefreshTime < 1800000) {
                return;
            }
    		
            lastRefreshTime = System.currentTimeMillis();
    		sendStartupBoradCast(false);
            ZebraLog.d("zebra", "setTipsView VISIBLE.");
    		setTipsView(mRefreshingText, false, true, View.VISIBLE);	
    	}
    }
    
    /**
     * 显示文本提示编辑控件. 
     *
     * @param context 上下文
     * @param data the data
     * @param handler the handler
     */
    public void showTextEditor(Context context, Bundle data, final Handler handler) {
    	// Opening any editor or chooser ends the third guide.
    	disableShow3rdGuide();
    	
    	final PropertyHolder propertyHolder = new PropertyHolder();
        final StyleableDialog dialog = new StyleableDialog(context, 530);
        dialog.setCanceledOnTouchOutside(true);
        View content = LayoutInflater.from(context).inflate(R.layout.zebra_wm_chooser_text_editor, null);
        final EditText editText = (EditText) content.findViewById(R.id.edit_text);
        final TextView tooltip = (TextView) content.findViewById(R.id.tooltip);
        final ImageView clearBtn = (ImageView) content.findViewById(R.id.btn_clear);
        
        final ImageButton cancelButton = (ImageButton) content.findViewById(R.id.cancel);
        final ImageButton confirmButton = (ImageButton) content.findViewById(R.id.confirm);

        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	editText.setText("");
            }
        });
        
        int type = -1;
        String value = "";
        final String s1;
        // Bundle keys are keyName, keyBoardType, defaultTxtValue (line breaks removed) and maxLen.
        // Without a Bundle the type is -1, the value is empty and the limit stays at 12.
        if(data == null){
        	s1 = "";
        }else{
        	s1 = data.getString("keyName");
        }
        if(data != null){
        	type = data.getInt("keyBoardType");
        	value = data.getString("defaultTxtValue").replace("\n", "");
            propertyHolder.maxLength = data.getInt("maxLen");            
        }
        
		int index = value.indexOf("_$SUF$_");
        if (index != -1)
        {//去掉末尾的标记符号
        	value = value.substring(0,index);
        }
        
        //计算输入字符长度
    	int length = value.length();
        if ( length < 0 ){
        	length = 0;
        }
        
        //显示输入字符数
        final int final_len = propertyHolder.maxLength;
        String lengthStr = "";
        // The counter shows the length in red when it is over the limit, for example 15/12.
        if ( length > propertyHolder.maxLength ){
        	lengthStr = "<font color=\"#E74C3C\">" + length + "</font>";
        }else{
        	lengthStr = length + "";
        }    
        
        //特殊情况下，不显示输入提示
        if(propertyHolder.maxLength == 9999){
        	tooltip.setVisibility(View.INVISIBLE);
        }else{
        	tooltip.setVisibility(View.VISIBLE);
        	tooltip.setText(
        			Html.fromHtml((new StringBuilder()).append(lengthStr).append("/").append(propertyHolder.maxLength).toString())
        	);
        }
        
        // Keyboard type 1 is text and 3 is numeric; other values set only the multi-line flag.
        switch (type) {
		case 1:
			editText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_TEXT);
			break;
		case 3:
			editText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_NUMBER);
			break;
		default://other
			editText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			break;
		}

        editText.setText(value);
        editText.setMaxLines(3);
        editText.setCursorVisible(true);
        editText.setFocusable(true);
        editText.requestFocus();
        
        /*
         * 当用户在键盘按下确定键的时候，应该给出和confirmButton一样的事件。
         */
        final String s = s1;
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handle = false;
				// Done, or action id 0, commits the text the same way the confirm button does.
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == 0){
					updateTextLogicData(s,editText,final_len);
					dialog.dismiss();
					handle = true;
				}
				
				return handle;
			} });

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	int length = s.length();
            	// Over the limit the excess characters are colored; otherwise the whole text gets
            	// the current color.
            	if(length > propertyHolder.maxLength){
            		changeTextColor(s, propertyHolder.maxLength, mContext.getResources().getColor(R.color.zebra_text_too_long_color), editText,propertyHolder);
            	}
            	else{
            		changeTextColor(s, 0, editText.getCurrentTextColor(), editText, propertyHolder);
            	}
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){
            }

            @Override
            public void afterTextChanged(Editable s) {
            	// Re-arms changeTextColor for the next edit.
            	propertyHolder.flag = false;
            	String lengthStr = "0";
            	int length = editText.getText().length();
                if (length >= 0 ) {
                    lengthStr = Integer.toString(length);
                    if (length > propertyHolder.maxLength) {
                    	lengthStr = "<font color=\"#E74C3C\">" + lengthStr + "</font>";
                    }
                    
                    if(propertyHolder.maxLength == 9999){
                    	tooltip.setVisibility(View.INVISIBLE);
                    }else{
                    	tooltip.setVisibility(View.VISIBLE);
                    	tooltip.setText(
                    			Html.fromHtml((new StringBuilder()).append(lengthStr).append("/").append(propertyHolder.maxLength).toString())
                    	);
                    }
           
                }
                // The clear button hides while the field is empty.
                clearBtn.setVisibility(length <= 0 ? View.GONE : View.VISIBLE);
            }
        });

        cancelButton.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        }); 

        confirmButton.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
            	updateTextLogicData(s1,editText,final_len);
                dialog.dismiss();
            }
        });
        
        dialog.addContentView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        
        // The dialog's own right button writes the raw text with no trimming, length limit or
        // suffix marker, unlike the confirm button.
        dialog.setRightButtonOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WaterMarkDictionary.getInstance().updateLogicData(s1, editText.getText().toString());
                WatermarkShow.getInstance().RefreshData();
                dialog.dismiss();
            }
        });

        // Shown only while in front; errors while showing it are logged.
        if (mIsActivityInFront) {
            try {
                Window window = dialog.getWindow();
                window.setWindowAnimations(R.style.zebra_animBottomInAndOut);
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 保存编辑后的文字并刷新水印.
     */
    private void updateTextLogicData(String keyName, EditText editText, int length) {
        String content = editText.getText().toString();
        content = content.trim();
        // The limit drops by one when the boundary expression is present. With a limit of 12, a
        // 15-character text keeps 12 characters, or 11 in that case.
        if (com.tencent.zebra.util.Util.isBoundaryExpressionExist(content, length)) {
            length--;
        }
        if (content != null && content.length() > length) {
            content = content.substring(0, length);
        }
        // The plain text is saved as user content before the marker is appended, so only the
        // dictionary copy carries the marker.
        DataManager.getInstance().saveUserContent(content);
        //末尾加上标记符号
        content = content + "_$SUF$_";
        WaterMarkDictionary.getInstance().updateLogicData(keyName, content);
        WatermarkShow.getInstance().RefreshData();
    }

    /**
     * 将超出部分的文字标成指定颜色.
     */
    private void changeTextColor(CharSequence s, int defaultLength, int color, EditText et,
            PropertyHolder propertyHolder) {
        // setText below fires onTextChanged again. The flag stops that nested call, and
        // afterTextChanged clears it.
        if (!propertyHolder.flag) {
            propertyHolder.flag = true;
            SpannableString ss = new SpannableString(s.toString());
            int selection = et.getSelectionEnd();
            ForegroundColorSpan span = new ForegroundColorSpan(color);
            // Colors from defaultLength (one less with a boundary expression) to the end; with a
            // limit of 12 and 15 characters, indices 12 to 14 are colored.
            ss.setSpan(span,
                    com.tencent.zebra.util.Util.isBoundaryExpressionExist(s, propertyHolder.maxLength) ? defaultLength - 1 : defaultLength,
                    s.toString().length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            et.setText(ss);
            // The cursor is put back because setText moves it.
            et.setSelection(selection);
        }
    }

	private void showTopBar(boolean show) {

		if (mTopBar != null) {
			mTopBar.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		}
	}
	
	public void showFullScreenListChooser(final Context context, Object key) {
		disableShow3rdGuide();
		
		// key must be a String logic key. The first entry from matchLogicKeyName names the
		// dictionary value, and that value's current content marks the selected scene.
		final String keyName = (String) key;
		final String sid = WatermarkDataManager.getInstance().GetWatermarkNowName();
		final String keyType = DataManager.getInstance().getCurrentType(sid, keyName);
		
		
		final int size = context.getResources().getDimensionPixelSize(R.dimen.zebra_wm_chooser_grid_item_image_size);
		final String[] result = com.tencent.zebra.util.Util.matchLogicKeyName(keyName);
		
		
		
		ArrayList<WaterMarkSceneItem> tmp = DataManager.getInstance().getWaterMarkSceneData(sid);		
		
		String defaultValue = String.valueOf(WaterMarkDictionary.getInstance().getSingleLogicData(result[0]));
		
		// With no scenes, nothing is shown.
		if (tmp == null || tmp.size() == 0) 
			return;
		
		final StyleableDialog dialog = new StyleableDialog(context, 33);

		
		dialog.setTitle(DataManager.getInstance().getPickerTitle(sid, keyName));
		dialog.setBackgroundColor(mContext.getResources().getColor(R.color.zebra_watermark_chooser_bg));
		
		dialog.setLeftButtonStyle(3);
		dialog.setRightButtonStyle(1);
		dialog.setRightButtonText(context.getString(R.string.zebra_cancel));
		dialog.setRightButtonOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
		View view = LayoutInflater.from(context).inflate(R.layout.zebra_wm_chooser_list, null);
		ListView list = (ListView) view.findViewById(android.R.id.list);
		
		class ChooserAdapter extends BaseAdapter {
		    Context mContext;
		    List<WaterMarkSceneItem> mData;
		    private final String mDefaultSceneId;
		    
		    public ChooserAdapter(Context context, List<WaterMarkSceneItem> data, String sceneId) {
		        mContext = context;
		        mData = data;
		        mDefaultSceneId = sceneId;
		    }
		    
		    @Override
		    public int getCount() {
		        return mData.size();
		    }

		    @Override
		    public Object getItem(int position) {
		        return mData.get(position);
		    }

		    @Override
		    public long getItemId(int position) {
		        return position;
		    }
		    
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				if(convertView == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(mContext).inflate(R.layout.zebra_wm_chooser_list_item, null);
					holder.container = (FrameLayout) convertView.findViewById(R.id.container);
					holder.label = (TextView) convertView.findViewById(R.id.text_item);
					holder.image =(ImageView) convertView.findViewById(R.id.image_item);
					holder.button = (TextView) convertView.findViewById(R.id.button);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder)convertView.getTag();
				}
				final WaterMarkSceneItem item = mData.get(position);
				final boolean isSelected;
				
				// Items without a scene id are never marked as selected.
				if(TextUtils.isEmpty(item.getSceneId())){
				    isSelected = false;
				}else{
				    isSelected = (item.getSceneId().equals(mDefaultSceneId));
				}
				
				// An item with no local picture but a URL is not downloaded yet. It shows only a
				// download button, whose DownloadIconTask has no image view or cache.
				if (TextUtils.isEmpty(item.getPicPath()) && !TextUtils.isEmpty(item.getOnlineURL())) {
					//NOT download yet
					holder.container.setForeground(null);
					holder.label.setCompoundDrawables(null, null, null, null);
					holder.label.setVisibility(View.GONE);
					holder.image.setImageResource(0);
					holder.button.setVisibility(View.VISIBLE);
					holder.button.setBackgroundResource(R.drawable.zebra_btn_icon_download);
					holder.button.setText(R.string.zebra_download);
					holder.button.setOnClickListener( new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new DownloadIconTask(null, (TextView) v, item, dialog, null).execute(position, size);
                        }
                    });
				} else {
				    // An item with a URL whose resource is missing gets a "new" mask in the
				    // top-right corner; otherwise it gets the selection check and highlight color.
				    if(!TextUtils.isEmpty(item.getOnlineURL()) && com.tencent.zebra.util.Util.isResExist(context,item) == false){//未下载的
				        holder.container.setForeground(mContext.getResources().getDrawable(R.drawable.zebra_new_mask));
				        holder.container.setForegroundGravity(Gravity.TOP |Gravity.RIGHT);
				    }else{//下载过的或不需要下载的
				        holder.container.setForeground(null);
	                    if (isSelected) {
	                        holder.label.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.zebra_icon_selected_2, 0);
	                        holder.label.setTextColor(mContext.getResources().getColor(R.color.zebra_list_item_text_highlight_color));
	                    } else {
	                        holder.label.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	                        holder.label.setTextColor(mContext.getResources().getColorStateList(R.color.zebra_list_text_color));
	                    }
				    }
					// starrating scenes show their decoded picture; other scenes show their name.
					if("starrating".equals(keyType)){
					    holder.label.setText(null);
					    holder.image.setImageBitmap(decodeBitmap(item, size));
					    holder.label.setVisibility(View.VISIBLE);
					    holder.button.setVisibility(View.GONE);
					}else{
					    holder.label.setText(item.getSceneName());
					    holder.image.setImageResource(0);
					    holder.label.setVisibility(View.VISIBLE);
					    holder.button.setVisibility(View.GONE);
					}
					
					
				}
				// The row background depends on position: single, top, bottom or middle.
				if (position == 0) {
					if (getCount() == 1) {
						convertView.setBackgroundResource(R.drawable.zebra_list_single_item_bg);
					} else {
					    convertView.setBackgroundResource(R.drawable.zebra_list_item_bg_top);
					}
				} else if (position == getCount() - 1) {
					convertView.setBackgroundResource(R.drawable.zebra_list_item_bg_bottom);
				} else {
					convertView.setBackgroundResource(R.drawable.zebra_list_item_bg_middle);
				}
				return convertView;
			}
			
			class ViewHolder {
				FrameLayout container;
				TextView label;
				ImageView image;
				TextView button;
			}
		};
		
		ChooserAdapter adapter = new ChooserAdapter(context, tmp, defaultValue);
		list.setAdapter(adapter);
		
		list.setOnItemClickListener( new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				WaterMarkSceneItem data = (WaterMarkSceneItem) parent.getAdapter().getItem(position);
				
				// Stores the scene id, or the 1-based position when there is none ("3" for the
				// third row). The value is cached in the dictionary and also saved.
				String value = data.getSceneId();
				
				if(TextUtils.isEmpty(value)){
				    value = (position + 1) + "";
				}else{
				    value = data.getSceneId();
				}
				
				WaterMarkDictionary.getInstance().updateLogicData(result[0], value);
				ZebraLog.d("zebra","saveChosenSceneId result, value = " + result[0] + " : " + value );
				DataManager.getInstance().saveChosenSceneId(result[0], value);
				
				dialog.dismiss();
				WatermarkShow.getInstance().RefreshData();
				
			}
			
		});
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int margin = mContext.getResources().getDimensionPixelSize(R.dimen.zebra_wm_chooser_grid_margin);
		lp.leftMargin = margin;
		lp.rightMargin = margin;
		
        dialog.addContentView(view, lp);
        // Built but not shown while the activity is in the background.
        if (!mIsActivityInFront) {
            return;
        }
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.zebra_animBottomInAndOut);
        dialog.show();
	}

	private Bitmap decodeBitmap(WaterMarkSceneItem data, int targetSize) {
		InputStream is = null;
		Bitmap bitmap = null;
		if (data == null)
			return null;
		// Search order: the storage file named by picPath minus its last four characters, then the
		// full name in storage, then picPath as a path on its own, then the bundled asset
		// zebrawatermark/<sid>/<picPath>. For example, picPath "star.png" first tries "star".
		if (data.getPicPath() != null) {
			try {
				String localPicPath = data.getPicPath().substring(0,
						data.getPicPath().length() - 4);
				File file = new File(DataManager.DEFAULT_STORATE_PATH + File.separator + data.getSid() + File.separator + localPicPath);
				if (file.exists()) {
					bitmap = com.tencent.zebra.util.Util.decodeBitmap(
							file.getAbsolutePath(), targetSize, targetSize);
				} else {
					file = new File(DataManager.DEFAULT_STORATE_PATH + File.separator + data.getSid() + File.separator + data.getPicPath());
					if (file.exists()) {
						bitmap = com.tencent.zebra.util.Util.decodeBitmap(
								file.getAbsolutePath(), targetSize, targetSize);
					} else {
						bitmap = com.tencent.zebra.util.Util.decodeBitmap(
								data.getPicPath(), targetSize, targetSize);
					}
				}
				if (bitmap == null) {
					// fall back to the watermark resources bundled in the assets
					try {
						is = getResources().getAssets().open(
								"zebrawatermark/" + data.getSid() + "/"
										+ data.getPicPath());
						bitmap = com.tencent.zebra.util.Util.decodeBitmap(
								new BufferedInputStream(is), targetSize, targetSize);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			} finally {
				// The asset stream is closed whatever happened.
				if (null != is) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return bitmap;
	}

	public void showFullScreenGridChooser(Context context, Object attachKey) {
		disableShow3rdGuide();
		final StyleableDialog dialog = new StyleableDialog(context, 33);
		
		final int targetSize = context.getResources().getDimensionPixelSize(R.dimen.zebra_wm_chooser_grid_item_image_size);
		
		dialog.setBackgroundColor(mContext.getResources().getColor(
				R.color.zebra_watermark_chooser_bg));
		dialog.setLeftButtonStyle(3);
		dialog.setRightButtonText(context.getString(R.string.zebra_cancel));
		dialog.setRightButtonStyle(1);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		int dialogMargin = (int) mContext.getResources().getDimensionPixelSize(R.dimen.zebra_wm_chooser_grid_margin);
		ZebraLog.d(TAG, "showWaterMarkChooser, margin:" + dialogMargin);
		params.leftMargin = dialogMargin;
		params.rightMargin = dialogMargin;

		// Three columns.
		final int numColumns = 3;
		
		View chooserView = LayoutInflater.from(context).inflate(R.layout.zebra_wm_chooser_grid, null);
		
		String sid = WatermarkDataManager.getInstance().GetWatermarkNowName();

		dialog.setTitle(DataManager.getInstance().getPickerTitle(sid, String.valueOf(attachKey)));
		final String[] wmScene = com.tencent.zebra.util.Util.matchLogicKeyName(String.valueOf(attachKey));
		
		final ArrayList<WaterMarkSceneItem> dataSource = DataManager.getInstance().getWaterMarkSceneData(sid);
		
		// The currently selected value, read the same way as in the list chooser.
		final String currentSelectId = String.valueOf(WaterMarkDictionary.getInstance().getSingleLogicData(wmScene[0]));
		
		final GridView grid = (GridView) chooserView.findViewById(R.id.grid);
		grid.setNumColumns(numColumns);
		
		// With no scenes, returns before the dialog is shown.
		if (dataSource == null || dataSource.size() == 0) {
			return;
		} 
		// A cache keyed by position with room for every item, since each entry counts as one.
		final LruCache<Integer, Bitmap> imageCache = new LruCache<Integer, Bitmap>(
				dataSource.size());

		class ChooserAdapter extends BaseAdapter {

			private final Context mContext;
			private final List<WaterMarkSceneItem> mData;
			private final int mNumColumns;
			private final String mSelectedId;

			public ChooserAdapter(Context context, List<WaterMarkSceneItem> data,
					int numColumns, String selectedId) {
				mContext = context;
				mData = data;
				mNumColumns = numColumns;
				mSelectedId = selectedId;
			}

			@Override
			public int getCount() {
				// Pads the last row with blank cells: 7 items give 9 cells, while 6 stay 6.
				int count = mData.size();
				
				// pad the last row with blank cells
				if (count == 0) {
					count = 0;
				} else if (count % mNumColumns != 0) {
					count += (mNumColumns - count % mNumColumns);
				}
				return count;
			}

			@Override
			public Object getItem(int position) {
				// Padding cells have no item.
				if (position >= mData.size()) {
					return null;
				}
				return mData.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			class ViewHolder {
				TextView label;
				TextView button;
				ImageView image;
			}

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				ViewHolder viewHolder;
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.zebra_wm_chooser_grid_item, null);
					viewHolder.image = (ImageView) convertView
							.findViewById(R.id.image);
					viewHolder.label = (TextView) convertView
							.findViewById(R.id.label);
					viewHolder.button = (TextView) convertView
							.findViewById(R.id.button);

					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				final WaterMarkSceneItem item = (WaterMarkSceneItem) getItem(position);
				final boolean isEmptyItem = item == null;
				boolean selectedItem = isEmptyItem ? false : TextUtils
						.isEmpty(item.getSceneId()) ? false : item.getSceneId()
						.equals(mSelectedId);
				final FrameLayout frameLayout = (FrameLayout) convertView;
				// A one-row grid uses the s_1 to s_3 backgrounds. A taller grid picks by position,
				// and the first match wins: top row, then bottom-left, bottom-middle,
				// bottom-right, then left and right columns. With 9 cells, position 6 gets 3_1, 7
				// gets 3_2, 8 gets 3_3 and 3 gets 2_1. Blank cells use the _normal variants, or
				// plain white in the middle.
				if (getCount() == mNumColumns) {
					if (position == 0) {
						convertView
								.setBackgroundResource(isEmptyItem ? R.drawable.zebra_grid_s_1_bg_normal
										: R.drawable.zebra_grid_s_1_bg);
					} else if (position == mNumColumns - 1) {
						convertView
								.setBackgroundResource(isEmptyItem ? R.drawable.zebra_grid_s_3_bg_normal
										: R.drawable.zebra_grid_s_3_bg);
					} else {
						convertView
								.setBackgroundResource(isEmptyItem ? R.drawable.zebra_grid_s_2_bg_normal
										: R.drawable.zebra_grid_s_2_bg);
					}
				} else {
					if (position == 0) {
						convertView
								.setBackgroundResource(isEmptyItem ? R.drawable.zebra_grid_1_1_bg_normal
										: R.drawable.zebra_grid_1_1_bg);
					} else if (position < mNumColumns - 1) {
						convertView
								.setBackgroundResource(isEmptyItem ? R.drawable.zebra_grid_1_2_bg_normal
										: R.drawable.zebra_grid_1_2_bg);
					} else if (position == mNumColumns - 1) {
						convertView
								.setBackgroundResource(isEmptyItem ? R.drawable.zebra_grid_1_3_bg_normal
										: R.drawable.zebra_grid_1_3_bg);
					} else if (position == getCount() - mNumColumns) {
						convertView
								.setBackgroundResource(isEmptyItem ? R.drawable.zebra_grid_3_1_bg_normal
										: R.drawable.zebra_grid_3_1_bg);
					} else if (position > getCount() - mNumColumns
							&& position == getCount() - 2) {
						convertView
								.setBackgroundResource(isEmptyItem ? R.drawable.zebra_grid_3_2_bg_normal
										: R.drawable.zebra_grid_3_2_bg);
					} else if (position == getCount() - 1) {
						convertView
								.setBackgroundResource(isEmptyItem ? R.drawable.zebra_grid_3_3_bg_normal
										: R.drawable.zebra_grid_3_3_bg);
					} else if (position % mNumColumns == 0) {
						convertView
								.setBackgroundResource(isEmptyItem ? R.drawable.zebra_grid_2_1_bg_normal
										: R.drawable.zebra_grid_2_1_bg);
					} else if (position % mNumColumns == mNumColumns - 1) {
						convertView
								.setBackgroundResource(isEmptyItem ? R.drawable.zebra_grid_2_3_bg_normal
										: R.drawable.zebra_grid_2_3_bg);
					} else {
						if (isEmptyItem) {
							convertView.setBackgroundColor(mContext.getResources()
									.getColor(android.R.color.white));
						} else {
							convertView
									.setBackgroundResource(R.drawable.zebra_grid_2_2_bg);
						}
					}
				}
				if (!isEmptyItem) {
					// Decodes on a cache miss. If no bitmap results, a download button is shown
					// that carries the image view in its tag.
					Bitmap bitmapTemp = imageCache.get(position);
					if (bitmapTemp == null) {
						bitmapTemp = decodeBitmap(item, targetSize);
					}
					
					if (bitmapTemp == null) {
						
						viewHolder.image.setImageBitmap(null);
						viewHolder.button.setBackgroundResource(R.drawable.zebra_btn_icon_download);
						viewHolder.button.setTag(viewHolder.image);
						viewHolder.button.setText(R.string.zebra_download);
						viewHolder.button
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View view) {
										ZebraLog.d(TAG, "image click and download...");
										DownloadIconTask task = new DownloadIconTask(
												(ImageView) view.getTag(),
												(TextView) view, item,
												dialog, imageCache);
										task.execute(position, targetSize);
									}
								});
						viewHolder.button.setVisibility(View.VISIBLE);
					} else {
						imageCache.put(position, bitmapTemp);
						viewHolder.image.setImageBitmap(bitmapTemp);
						viewHolder.button.setVisibility(View.GONE);
					}
					
					viewHolder.label.setText(item.getSceneName());
					// A missing download gets the mask first; otherwise the selected item gets the
					// check mark.
					if (!TextUtils.isEmpty(item.getOnlineURL())
							&& !com.tencent.zebra.util.Util.isResExist(context, item)) {
						frameLayout.setForeground(mContext.getResources()
								.getDrawable(R.drawable.zebra_new_mask));
						frameLayout.setForegroundGravity(Gravity.TOP
								| Gravity.RIGHT);
					} else if (selectedItem) {
						frameLayout.setForeground(mContext.getResources()
								.getDrawable(R.drawable.zebra_icon_selected));
						frameLayout.setForegroundGravity(Gravity.BOTTOM
								| Gravity.RIGHT);

					} else {
						frameLayout.setForeground(null);
					}
				} else {
					viewHolder.image.setImageBitmap(null);
					viewHolder.label.setText(null);
					frameLayout.setForeground(null);
					viewHolder.button.setVisibility(View.GONE);
				}
				return convertView;
			}
		}
		final ChooserAdapter adapter = new ChooserAdapter(mContext, dataSource,
				numColumns, currentSelectId);

		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Blank cells and items without a cached bitmap ignore the click, so an item that
				// is not yet downloaded cannot be picked.
				if (position >= dataSource.size()) {
					return;
				}
				Bitmap bitmap = imageCache.get(position);
				
				if (bitmap == null) {
					return;
				}

				WaterMarkSceneItem data = dataSource.get(position);
				// Same value rule as the list chooser: the scene id, or the 1-based position.
				String value = TextUtils.isEmpty(data.getSceneId()) ? (position + 1) + "" : data.getSceneId();
				WaterMarkDictionary.getInstance().updateLogicData(wmScene[0],
						value);

				ZebraLog.d("zebra", "saveChosenSceneId result, value = " + wmScene[0] + " : "
						+ value);
				DataManager.getInstance().saveChosenSceneId(wmScene[0], value);

				dialog.dismiss();
				WatermarkShow.getInstance().RefreshData();
				if(imageCache!=null){
					imageCache.evictAll();
				}
			}
		});

		
		// Scrolls to the selected item; with no match the index equals the size and no selection
		// is set.
		int selectPosition = 0;
		for (WaterMarkSceneItem item : dataSource) {
			// default select's position value is 0.
			if ((item == null ? false
					: TextUtils.isEmpty(item.getSceneId()) ? false
							: item.getSceneId().equals(currentSelectId))) {
				break;
			}
			selectPosition++;
		}
		if (selectPosition < dataSource.size()) {
			grid.setSelection(selectPosition);
		}

		// Cancel also empties the cache.
		dialog.setRightButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(imageCache!=null){
					imageCache.evictAll();
				}
			}
		});

		
		dialog.addContentView(chooserView, params);
		//检查Activity是否在前台
		if(mIsActivityInFront) {
			try {
				final Window window = dialog.getWindow();
				window.setWindowAnimations(R.style.zebra_animBottomInAndOut);
				dialog.show();
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 长文本默认最大长度 **/
	private static final int TYPE_LONG_TEXT_MAX_LENGTH = 12;

	/** 长文本属性 **/
	class PropertyHolder {
		/**
		 * Per-dialog length limit, plus the re-entry flag used by changeTextColor.
		 */
		int maxLength = -1;// maxLength
		boolean flag = false;
		public PropertyHolder(){
			maxLength = TYPE_LONG_TEXT_MAX_LENGTH;
		}
	}
	
	/**
	 * 长文本选择框
	 */
	private void showLongTextChooser(final Context context, Bundle bundle) {

		// 关闭引导提示
		disableShow3rdGuide();
		final PropertyHolder propertyHolder = new PropertyHolder();

		// keyName and the default text come from the Bundle, with line breaks and the suffix
		// marker removed.
		final String keyName = bundle == null ? "" : bundle
				.getString("keyName");
		// 获取传入的默认值
		final String defaultTextTmp = bundle == null ? "" : TextUtils
				.isEmpty(bundle
						.getString("defaultTxtValue")) ? ""
				: bundle.getString("defaultTxtValue")
						.replaceAll("\n", "");
		// 过滤后缀 “_$SUF$_”
		String tempString = defaultTextTmp;
		int startIndex = tempString.indexOf("_$SUF$_");
		if (startIndex != -1) {
			tempString = tempString.substring(0, startIndex);
		}
		final String defaultText = tempString;
		
		if (bundle != null) {
			propertyHolder.maxLength = bundle.getInt("maxLen");
			bundle.getInt("keyBoardType");
		}
		final int defaultTextLength = defaultText.length() < 0 ? 0
				: defaultText.length();

		// 当前使用的水印的id
		String sid = WatermarkDataManager.getInstance().GetWatermarkNowName();
		// 逻辑标签从WaterMarkDictionary里取
		final List<String> data = WaterMarkDictionary.getInstance()
				.getRecommData(sid, keyName);

		// Recommended texts for this watermark and key come from WaterMarkDictionary; the title
		// falls back to the generic long-text title when none is configured.
		final StyleableDialog dialog = new StyleableDialog(context, 289);
		final String title = TextUtils.isEmpty(DataManager.getInstance()
				.getPickerTitle(sid, keyName)) ? mContext
				.getString(R.string.zebra_wm_chooser_long_text_title)
				: DataManager.getInstance().getPickerTitle(sid, keyName);
		dialog.setTitle(title);
		dialog.setBackgroundColor(mContext.getResources().getColor(R.color.zebra_watermark_chooser_bg));
		dialog.setRightButtonText(context.getString(R.string.zebra_cancel));
		dialog.setLeftButtonStyle(3);
		dialog.setRightButtonStyle(1);

		View view = LayoutInflater.from(context).inflate(
				R.layout.zebra_wm_chooser_long_text, null);

		TextView textView = (TextView) view.findViewById(R.id.text_item);
		ListView list = (ListView) view.findViewById(android.R.id.list);
		final FrameLayout container = (FrameLayout) view
				.findViewById(R.id.container);

		// A shadow foreground appears once the list scrolls past its top, and it clears when the
		// first row is fully visible again.
		list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem == 0) {
					if (view.getChildAt(0) != null && view.getChildAt(0).getTop() < 0) {
						if (container.getForeground() == null) {
							container.setForeground(mContext.getResources().getDrawable(
									R.drawable.zebra_long_text_chooser_text_shadow));
						}
					} else {
						if (container.getForeground() != null) {
							container.setForeground(null);
						}
					}
				} else {
					if (container.getForeground() == null) {
						container.setForeground(mContext.getResources().getDrawable(
								R.drawable.zebra_long_text_chooser_text_shadow));
					}
				}

			}
		});

		textView.setText(defaultText);
		// Tapping the default text opens a second dialog to edit it; confirming there closes both
		// dialogs.
		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final StyleableDialog dialogEdit = new StyleableDialog(context, 545);
				dialogEdit.setBackgroundColor(mContext.getResources().getColor(
						R.color.zebra_watermark_chooser_bg));
				dialogEdit.setTitle(R.string.zebra_wm_chooser_long_text_title_edit);
				dialogEdit.setLeftButtonStyle(4);
				dialogEdit.setLeftButtonText(title);
				dialogEdit.setRightButtonText(context.getString(R.string.zebra_confirm));
				dialog.setBackgroundColor(mContext.getResources().getColor(
						R.color.zebra_watermark_chooser_bg));
				View editContent = LayoutInflater.from(context).inflate(
						R.layout.zebra_wm_chooser_long_text_edit, null);
				final EditText editText = (EditText) editContent
						.findViewById(R.id.edit_text);

				editText.setText(defaultText);
				editText.setSelection(defaultTextLength);

				final TextView lengthTip = (TextView) editContent
						.findViewById(R.id.label);
				// The initial counter is red when the default text is already too long.
				String defaultTextLengthStr = defaultTextLength > propertyHolder.maxLength ? "<font color=\"#DD4F4F\">"
						+ defaultTextLength + "</font>" : "" + defaultTextLength;
				lengthTip.setText(Html.fromHtml(new StringBuilder(
						defaultTextLengthStr).append("/").append(propertyHolder.maxLength)
						.toString()));

				final ImageView clearBtn = (ImageView) editContent
						.findViewById(R.id.btn_clear);
				clearBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						editText.setText("");
					}
				});
				clearBtn.setVisibility(defaultTextLength > 0 ? View.VISIBLE
						: View.GONE);

				editText.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						int defaultTextLengthTmp = s.length();
						if (defaultTextLengthTmp > propertyHolder.maxLength) {
							changeTextColor(s, propertyHolder.maxLength, mContext.getResources()
									.getColor(R.color.zebra_text_too_long_color), editText, propertyHolder);
						} else {
							changeTextColor(s, 0, editText.getCurrentTextColor(), editText, propertyHolder);
						}
				}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						propertyHolder.flag = false;
						int defaultTextLength = editText.getText().length();
						if (defaultTextLength >= 0) {
							String defaultTextLengthStr = Integer
									.toString(defaultTextLength);
							if (defaultTextLength > propertyHolder.maxLength) {
								defaultTextLengthStr = "<font color=\"#DD4F4F\">"
										+ defaultTextLengthStr + "</font>";
							}

							lengthTip
									.setText(Html.fromHtml(new StringBuilder(
											defaultTextLengthStr).append("/")
											.append(propertyHolder.maxLength).toString()));
						}
						clearBtn.setVisibility(defaultTextLength <= 0 ? View.GONE
								: View.VISIBLE);
					
					}
				});

				dialogEdit.setLeftButtonOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogEdit.dismiss();
					}
				});

				dialogEdit.setRightButtonOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Trims the text, cuts it to the limit (one less with a boundary
						// expression), saves it as user content and writes it with the suffix
						// marker.
						String content = editText.getText().toString();
						content = content.trim();
						
						// 处理括号问题
						int realMaxLength = propertyHolder.maxLength;
						if (com.tencent.zebra.util.Util.isBoundaryExpressionExist(content, realMaxLength)) {
							realMaxLength--;
						}
						
						if (content != null && content.length() > realMaxLength) {
							content = content.substring(0, realMaxLength);
						}

						DataManager.getInstance().saveUserContent(content);
						WaterMarkDictionary.getInstance().updateLogicData(
								keyName, content + "_$SUF$_");
						WatermarkShow.getInstance().RefreshData();
						dialogEdit.dismiss();
						dialog.getWindow().setWindowAnimations(
								R.style.zebra_animRightInAndOut);
						dialog.dismiss();
					}
				});
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				dialogEdit.addContentView(editContent, lp);
				if(mIsActivityInFront) {
					dialogEdit.getWindow().setWindowAnimations(
							R.style.zebra_animRightInAndOut);
					dialogEdit.show();
				}
			}
		});

		// Row 0 is a header; item rows map to data index position - 1.
		class ChooserAdapter extends BaseAdapter {
			private static final int TYPE_HEADER = 0;
			private static final int TYPE_ITEM = 1;

			private LayoutInflater mInInflater;
			private Context mContext;
			private List<String> mData;

			public ChooserAdapter(Context context, List<String> data) {
				mContext = context;
				mData = data;
				mInInflater = LayoutInflater.from(mContext);
			}

			@Override
			public int getCount() {
				// One extra row for the header, or no rows without data.
				return mData == null ? 0 : mData.size() + 1;
			}

			@Override
			public Object getItem(int position) {
				return mData == null ? null : mData.get(position - 1);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public int getItemViewType(int position) {
				return position == 0 ? TYPE_HEADER : TYPE_ITEM;
			}

			@Override
			public int getViewTypeCount() {
				return 2;
			}

			class ViewHolder {
				TextView text;
				ViewGroup container;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder = null;
				if (convertView == null) {
					holder = new ViewHolder();
					if (getItemViewType(position) == TYPE_HEADER) {
						convertView = mInInflater.inflate(
								R.layout.zebra_wm_chooser_long_text_list_header, null);
						holder.text = (TextView) convertView.findViewById(R.id.header);
					} else {
						convertView = mInInflater.inflate(
								R.layout.zebra_wm_chooser_long_text_list_item, null);
						holder.text = (TextView) convertView
								.findViewById(R.id.text_item);
						holder.container = (ViewGroup) convertView
								.findViewById(R.id.container);
					}
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				if (getItemViewType(position) == TYPE_HEADER) {
					holder.text.setText(R.string.zebra_wm_chooser_label_recommend);
				} else {
					holder.text.setText((String) getItem(position));
					int size = getCount();
					// A getCount of 2 means there is a single item.
					if (size == 2) {
						holder.container
								.setBackgroundResource(R.drawable.zebra_list_single_item_bg);
					} else {
						if (position == 1) {
							holder.container
									.setBackgroundResource(R.drawable.zebra_list_item_bg_top);
						} else if (position == size - 1) {
							holder.container
									.setBackgroundResource(R.drawable.zebra_list_item_bg_bottom);
						} else {
							holder.container
									.setBackgroundResource(R.drawable.zebra_list_item_bg_middle);
						}
					}
				}

				return convertView;
			}

		}

		ChooserAdapter adapter = new ChooserAdapter(context, data);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Header taps are ignored. A recommendation is written with the suffix marker and
				// without any length check.
				if (position > 0) {
					String text = data.get(position - 1);
					ZebraLog.d(TAG, "onItemClick, position:" + position + "|text:"
							+ text);
					WaterMarkDictionary.getInstance().updateLogicData(
							keyName, text + "_$SUF$_");
					WatermarkShow.getInstance().RefreshData();
					dialog.dismiss();
				}
			}
		});

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		dialog.addContentView(view, lp);
		dialog.setRightButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Shown only while in front.
		if(mIsActivityInFront) {
			Window windowDialog = dialog.getWindow();
			windowDialog.setWindowAnimations(R.style.zebra_animBottomInAndOut);
			dialog.show();
		}
	}

	public void setCurrentViewState(int state) {
		currentState = state;
	}
	
	private void changeAudioStatus() {
		// Silences the ringer only when GlobalConfig's silent code is 1.
		if (GlobalConfig.getSilentCode() == 1) {
			AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			
			// Switch the ringer to silent mode
			silent(mAudioManager);
		}
	}
	private void recoverAudioStatus(){
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Restore the saved ringer mode
		ring(mAudioManager);
	}
	
	// Set ring or silent mode
	protected void ring(AudioManager audio) {
		// Restores only a mode that silent has saved.
		if( ringmode!= -1)
			audio.setRingerMode(ringmode);
	}

	protected void silent(AudioManager audio) {
		// Mode 0 is RINGER_MODE_SILENT. A ringer that is already silent is left alone, so ringmode
		// keeps the last non-silent mode.
		int tempringmode = audio.getRingerMode();
		if (tempringmode != 0) {
			ringmode = tempringmode;
			audio.setRingerMode(0);
		}
	}
	
	public boolean subHandleMessage(Message msg) {
		// Hook for subclasses: returning true consumes the message before mHandler's switch sees
		// it.
		return false;
	}

	
	/*********************************************************************************************
	 * 水印从消息中心进入
	 */
	private void dealWithNotificationScene(Intent intent) {
		try {
			if (intent == null || intent.getExtras() == null || mHandler == null) {
				return ;
			}
			// Needs both extras; the tag must be true, and the scene id must be non-empty and not
			// "0".
			if (intent.getExtras().containsKey("fromNotificationTag")
					&& intent.getExtras().containsKey(
							"fromNotificationKeyName")) {

				boolean tag = intent.getBooleanExtra("fromNotificationTag",
						false);
				String sceneId = intent
						.getStringExtra("fromNotificationKeyName");

				if (tag == true && !TextUtils.isEmpty(sceneId) && !sceneId.equals("0")) {// 点击的是场景推送
					WatermarkShow.getInstance().GetWatermarkViewAtIndex(
							WatermarkDataManager.getInstance().GetWatermarkNowIndex());
					List<WaterMarkSceneItem> list = DataManager.getInstance()
							.getWaterMarkSceneData(
									WatermarkDataManager.getInstance().GetWatermarkNowName());
					
					if (list == null || list.size() == 0) {
						return ;
					}

					boolean isScenePicExist = false;
					String sceneKeyName = "";

					// Looks for the scene among the current watermark's scenes.
					for (WaterMarkSceneItem item : list) {
						if (item == null) {
							continue;
						}
						String itemTmp = item.getSceneId();
						if (sceneId.equals(itemTmp)) {
							isScenePicExist = true;
							sceneKeyName = item.getPicKeyName();
							break;
						}
					}
					if (isScenePicExist) {// 场景水印已存在
						// When the scene item has no key, the first key of the watermark that
						// matches a logic key name is used.
						if (TextUtils.isEmpty(sceneKeyName)) {// 场景未配置标签时，从当前水印的标签中查找
							List<String> keyNameList = DataManager.getInstance().getKeyNameAccordSid(
									WatermarkDataManager.getInstance().GetWatermarkNowName());
							
							for (String name : keyNameList) {
								String[] res = com.tencent.zebra.util.Util.matchLogicKeyName(String.valueOf(name));
								if (res != null && res.length > 0 && !TextUtils.isEmpty(res[0])) {
									sceneKeyName = res[0];
									break;
								}
							}
							
							WaterMarkDictionary.getInstance().updateLogicData(sceneKeyName,sceneId);// 缓存选中的
							DataManager.getInstance().saveChosenSceneId(sceneKeyName, sceneId);
						} else {
							WaterMarkDictionary.getInstance().updateLogicData(sceneKeyName,sceneId);// 缓存选中的
							DataManager.getInstance().saveChosenSceneId(sceneKeyName, sceneId);
						}

						WatermarkShow.getInstance().RefreshData();
					} else {
						// For an unknown scene, message 10008 opens the grid chooser after 1 s
						// with the scene id as its key.
						Message msgLong = mHandler.obtainMessage(10008);
						msgLong.obj = sceneId;
						mHandler.sendMessageDelayed(msgLong, 1000);
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*********************************************************************************************
	 * 修改引导提示临时缓存
	 */
	private void setBooleanPrefernce(String tag, boolean show) {
		SharedPreferences pref = getThisActivity().getSharedPreferences("zebra_guide_prefs",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor pEdit = pref.edit();
		pEdit.putBoolean(tag, show);
		// commit writes synchronously.
		pEdit.commit();
	}
	
	private boolean getBooleanPrefernce(String tag, boolean def) {
		SharedPreferences pref = getThisActivity().getSharedPreferences("zebra_guide_prefs",
				Context.MODE_PRIVATE);
		return pref.getBoolean(tag, def);
	}
    
    private void updateCameraInfo() {
    	try {
    		// Reports "1" when the switch button is hidden, "-1" with no module or on any error,
    		// "0" for the front camera and "1" otherwise.
    		if (mCameraSwitch.getVisibility() == View.GONE || mCameraSwitch.getVisibility() == View.INVISIBLE) {
    			DataReport.getInstance().setCamera("1");
    		} else if (mCurrentModule == null) {
    			DataReport.getInstance().setCamera("-1");
    		} else {
    			if (!mIsDownStrategy && ((PhotoModule) mCurrentModule).isFrontCamera()) {
    				DataReport.getInstance().setCamera("0");
    			} else {
    				DataReport.getInstance().setCamera("1");
    			}
    		}
    	} catch (Exception e) {
    		DataReport.getInstance().setCamera("-1");
			e.printStackTrace();
		}
    }
    public int getTopBarLayoutId() {
    	// Overridable so that subclasses can supply other bar layouts.
    	return R.layout.zebra_camera_top_bar;
    }
    public int getBottomBarLayoutId() {
    	return R.layout.zebra_camera_bottom_bar;
    }

	class OnCameraGestureListener extends GestureDetector.SimpleOnGestureListener {

		public OnCameraGestureListener() {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return super.onSingleTapUp(e);
		}


		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			return super.onScroll(e1, e2, distanceX, distanceY);
		}



		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {      

			// A leftward fling (negative velocityX) on the last watermark brings the shutter
			// switcher to the front. Every fling is reported as handled.
			if((WatermarkDataManager.getInstance().isLastWatermarkNow()&&velocityX<0)&&mShutterSwitcher!=null){
				mShutterSwitcher.bringToFront();
			}
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// A tap flagged through setTapFlag turns flip on and uses up the flag; any other
			// confirmed tap turns flip off.
			if (mTapFlag) {
        		setGesturesFlipStatus(true);
        		mTapFlag = false;
			} else {

        		setGesturesFlipStatus(false);
			}
			return super.onSingleTapConfirmed(e);
		}
	}

	public void showGuideLogic() {
		int mWatermarkIndex = WatermarkDataManager.getInstance().GetWatermarkNowIndex();
		// Steps through three guides stored in zebra_guide_prefs. On the first watermark, guide 1
		// is marked done. On other watermarks the first index seen is recorded, and moving to a
		// different index marks guide 2 done. While guide 2 is pending, portrait shows the
		// flip-left guide; once only guide 3 is pending, portrait shows that one.
		if (!orientationChanged) {
			if (mWatermarkIndex == 0) {
				setBooleanPrefernce(AnimationGuide.guide1Tag, false);
				if (AnimationGuide.curGuideTag == AnimationGuide.guide1Tag) {
					AnimationGuide.stopGuideAnimation(mGuideRootView, mContext);
					guideComeupIndex = -1;
				}
				return;
			} else {
				if (getBooleanPrefernce(AnimationGuide.guide1Tag,true)) {
					if (guideComeupIndex >= 0 && mWatermarkIndex > 0) {
						if(guideComeupIndex != mWatermarkIndex) {
							setBooleanPrefernce(AnimationGuide.guide2Tag, false);
							return;
						}
					} else if (guideComeupIndex < 0) {
						guideComeupIndex = mWatermarkIndex;
					}

				} else if (getBooleanPrefernce(AnimationGuide.guide2Tag,true)) {

					if (guideComeupIndex >= 0 && mWatermarkIndex > 0) {
						if(guideComeupIndex != mWatermarkIndex) {
							setBooleanPrefernce(AnimationGuide.guide2Tag, false);
							AnimationGuide.stopGuideAnimation(mGuideRootView, mContext);
							guideComeupIndex = -1;
							return;
						}
					} else if (guideComeupIndex < 0) {
						guideComeupIndex = mWatermarkIndex;
					}

					if (mOrientationStatus == 0) { 
						AnimationGuide.addFlip2LeftGuide(mGuideRootView, mContext);
					}
				} else if (getBooleanPrefernce(AnimationGuide.guide3Tag,true)) {
					// 检测到第二条引导已经显示，并且第三条引导仍未显示，此时才显示第三条引导
					if (mOrientationStatus == 0) {
						setShow3rdGuide(mWatermarkIndex);
					}
				}
			}
		} else if (orientationChanged && mOrientationStatus == 90) {
			// Turning to landscape forgets the recorded index, marks the guide being shown as done
			// and stops it.
			guideComeupIndex = -1;
			if (AnimationGuide.curGuideTag == AnimationGuide.guide1Tag) {
				setBooleanPrefernce(AnimationGuide.guide1Tag, false);
			} else if (AnimationGuide.curGuideTag == AnimationGuide.guide2Tag){
				setBooleanPrefernce(AnimationGuide.guide2Tag, false);
			} else if (AnimationGuide.curGuideTag == AnimationGuide.guide3Tag){
				setBooleanPrefernce(AnimationGuide.guide3Tag, false);
			}
			AnimationGuide.stopGuideAnimation(mGuideRootView, mContext);
			return;
		}
	}

	public void setShow3rdGuide(int thisindex) {
		String sPlayID = WatermarkDataManager.getInstance().GetWatermarkNowNameAtIndex(thisindex);
		
		if ("paragraph".equals(sPlayID)) {//第三个水印是文字
			WaterMarkDomData data = WatermarkDataManager.getInstance().getWaterMarkDomData("paragraph");
			if(data != null){
				// Places the touch guide on the paragraph watermark, scaled from a layout 320
				// wide. A 720 px viewport gives a scale of 2.25, so x = port x + 405 and y = view
				// height + topSpaceHeight - 270.
				float portScale = WatermarkShow.getInstance().Camera_viewport_w/320f;
				int xInParent = data.rootElement.mPortPos[0] + (int)(180f*portScale);
				int yInParent = data.rootView.getHeight()+topSpaceHeight - (int)(120f*portScale);
				AnimationGuide.addWMTouchGuide(mGuideRootView, getThisActivity(),xInParent, yInParent);
			}
		} else if (AnimationGuide.curGuideTag == AnimationGuide.guide3Tag) {
			// Any other watermark stops a third guide that is showing.
			AnimationGuide.stopGuideAnimation(mGuideRootView, getThisActivity());
		}
	}

	public void disableShow3rdGuide() {
		// Marks guide 3 done and stops it if it is showing; every chooser and editor calls this.
		setBooleanPrefernce(AnimationGuide.guide3Tag, false);
		if (AnimationGuide.curGuideTag == AnimationGuide.guide3Tag) {
			AnimationGuide.stopGuideAnimation(mGuideRootView, getThisActivity());
		}
	}


	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		ZebraLog.d("STARTUPTIMELOG", "[STARTUPTIMELOG] CameraActivity onWindowFocusChanged start, time=" + System.currentTimeMillis());
		// First call only: resets the guide tag, marks guide 1 done, runs the guide logic and
		// sends the start-up report.
		if (firstrunin) {
			firstrunin = false;
			AnimationGuide.curGuideTag = AnimationGuide.noguideTag;
			setBooleanPrefernce(AnimationGuide.guide1Tag, false);
			showGuideLogic();
			startFromQzoneReport();
		}
		// Each focus gain may refresh location and weather, subject to the 30-minute limit.
		if (hasFocus) {
			refreshWeatherAndLocationInfo();
		}

		long time_cameramainshow = System.currentTimeMillis();
		ZebraLog.d(TAG, "zebra watermark startup show camera start time = "+time_cameramainshow+";hasFocus="+hasFocus);

	}

	/**
	 * Downloads a scene picture in the background and then updates the chooser cell; the image
	 * view and cache may be null, as in the list chooser.
	 */
	class DownloadIconTask extends AsyncTask<Integer, Integer, Integer> {
		private TextView mButton;
		private ImageView mImage;
		private LruCache<Integer, Bitmap> mImageCache;
		private int mPosition, mSize;
		private WaterMarkSceneItem mItem;
		private Dialog mDialog;

		DownloadIconTask(ImageView image, TextView button, WaterMarkSceneItem item, Dialog dialog,
				LruCache<Integer, Bitmap> imageCache) {
			mImage = image;
			mButton = button;
			mItem = item;
			mDialog = dialog;
			mImageCache = imageCache;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mButton.setBackgroundResource(R.drawable.zebra_btn_icon_downloading); 
			mButton.setText(null); 
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// params hold the position and the target size; the method always returns 100.
			mItem = DataManager.getInstance().downloadSceneRes(mItem);
			mPosition = params[0];
			mSize = params[1];
			return 100;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			// Skips the UI update once the dialog is gone.
			if (mDialog != null && mDialog.isShowing())
			{
				Bitmap bmp = decodeBitmap(mItem, mSize);
				// On success the picture is shown, cached and the button hidden; on failure the
				// download button comes back and a toast is shown.
				if (bmp != null)
				{
					if (mImage != null)
						mImage.setImageBitmap(bmp);
					if (mImageCache != null)
						mImageCache.put(mPosition, bmp);

					mButton.setVisibility(View.GONE);
				}
				else
				{
					mButton.setBackgroundResource(R.drawable.zebra_btn_icon_download);
					mButton.setText(R.string.zebra_download);

					Toast.makeText(getThisActivity(), R.string.zebra_pic_download_failed, Toast.LENGTH_SHORT)
					.show();

					ZebraLog.d(TAG, "DownloadIconTask failed:"+mItem.getOnlineURL());
				}
			}
		}
	}	

	private class MyOrientationEventListener extends OrientationEventListener  {
		public MyOrientationEventListener(Context context) {
			super(context);
		}

		public MyOrientationEventListener(Context context, int rate) {
			super(context, rate);
		}

		@Override
		public void onOrientationChanged(int orientation) {
			// We keep the last known orientation. So if the user first orient
			// the camera then point the camera to floor or sky, we still have
			// the correct orientation.


			if (orientation == ORIENTATION_UNKNOWN) {
				// An unknown angle, reported when the device lies flat, cancels pending rotations.
				mHandler.removeMessages(MSG_ROTATE);
				return;
			}

			// Only orientations in [0, 45) or [225, 360) are handled.
			if ((orientation >= 0 && orientation < 45)
					|| (orientation >= 225 && orientation < 360)) {
				mOrientation = Utils.roundOrientation(orientation, mOrientation);

				int orientationCompensation = (mOrientation + Util
						.getDisplayRotation(getThisActivity())) % 360;

				if (mOrientationCompensation != orientationCompensation) {

					mOrientationCompensation = orientationCompensation;
				}

				// Posts the raw angle, not the rounded one, 500 ms later; rotations already
				// pending are not removed.
				Message msg = mHandler.obtainMessage();
				msg.what = MSG_ROTATE;
				msg.arg1 = orientation;
				mHandler.sendMessageDelayed(msg, 500);

			}
		}
	}

}
