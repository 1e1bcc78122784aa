/*
 * Runs the start-up screen of a watermark camera. onCreate checks external storage, lays out the
 * camera frame, copies launch extras into the shared DataManager and loads watermark templates.
 * onResume then checks the network, and ConnectAnd2Camera picks a watermark id and opens
 * QzoneCameraActivity, or GalleryActivity for some push launches. Results come back through
 * onActivityResult, which returns the finished photo to the caller, reopens the camera or
 * finishes. Static state such as the chosen sid, the exit flag and the kill flag is shared with
 * other screens. Refresh work reaches the UI as messages on mUpateWeatherHandler, and onDestroy
 * saves the last watermark choice for the next InitWatermark.
 */
package com.tencent.zebra.ui.camera;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.camera.CameraActivity;
import com.android.camera.Storage;
import com.syteria.model.weather.Weather;
import com.tencent.camera.BottomBarWrap;
import com.tencent.cameraui.QzoneCameraActivity;
import com.tencent.watermark.WaterMarkDictionary;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.watermark.WatermarkShow;
import com.tencent.watermark.WatermarkViewCache;
import com.tencent.zebra.logic.datamgr.DataManager;
import com.tencent.zebra.logic.datamgr.callbacks.AppSourceJSONReqCallback;
import com.tencent.zebra.ui.ZebraBaseActivity;
import com.tencent.zebra.ui.crop.PictureCropActivity;
import com.tencent.zebra.ui.gallery.GalleryActivity;
import com.tencent.zebra.util.BlackList;
import com.tencent.zebra.util.CalendarManager;
import com.tencent.zebra.util.DateUtil;
import com.tencent.zebra.util.GlobalConfig;
import com.tencent.zebra.util.LocationInfo;
import com.tencent.zebra.util.QPUtil;
import com.tencent.zebra.util.SdkUtils;
import com.tencent.zebra.util.Util;
import com.tencent.zebra.util.WeatherInfo;
import com.tencent.zebra.util.data.database.LocNameAndType;
import com.tencent.zebra.util.data.database.MarkTypeItem;
import com.tencent.zebra.util.data.database.WMopDataItem;
import com.tencent.zebra.util.data.database.WaterMarkItem;
import com.tencent.zebra.util.data.database.WeatherInfoItem;
import com.tencent.zebra.util.data.local.LocalPreData;
import com.tencent.zebra.util.log.ZebraLog;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebra.util.report.ReportInfo;
import com.tencent.zebraqzonesdk.R;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Implements AppSourceJSONReqCallback so that onSvrReceive can record whether the app-source
 * report was accepted by the server.
 */
@TargetApi(9)
public class CameraMainActivity extends ZebraBaseActivity implements AppSourceJSONReqCallback {
	private final static String TAG = CameraMainActivity.class.getSimpleName();
	/**
	 * updateParamsReceiver listens for this action; any broadcast with it reapplies its extras
	 * through updateStartUpParams and queues a watermark refresh.
	 */
	private static final String ACTION = "com.tencent.qzone.zebra.broadcast"; // 广播接受命令
	/**
	 * sendStartupBoradCast uses this action when the handler receives
	 * REFRESH_LOC_WEATHER_FROM_QZONE.
	 */
	private static final String ACTION_STARTUP = "com.tencent.qzone.zebra.broadcast.startup"; // 启动命令
	public static final String UPDATE_APP_BROADCAST = "com.tencent.zebra.update.app"; // 检测更新命令
	public static final String WEATHERMARK_DATA_KEY = "watermark_data"; // 天气水印数据
	/**
	 * gotoCameraActivity puts the chosen watermark sid under this key.
	 */
	public static final String INPUT_CURRENT_INDEX = "InputCurrentIndex";
	public static final String INPUT_SIDFROMWATERMARKSHOP_PATH = "itemId";
	public static final String INPUT_TIDFROMWATERMARKSHOP_PATH = "typeId";
	public static final String INPUT_WATERMARK_POI_STRING = "WatermarkPoiString";
	public static final String OUTPUT_WATERMARK_POI_NAME = "OutPutPOIString";
	public static final String OUTPUT_WEATHERMARK_NOW_ORIENTATIONSTATUS = "OrientationStatus";
	/**
	 * The RESULT_CANCELED and CAMERA_FROM_PREVIEW_TO_TAKEPHOTO results are read back under this
	 * key as the watermark sid.
	 */
	public static final String OUTPUT_WEATHERMARK_TEMPLATE_ID = "OutPutCurrentIndex";
	public static final String OUTPUT_WEATHERMARK_SHOW_SCROLLER = "ShowScroller";
	/**
	 * Carries the cropped file path into the RESULTCODE_CAMERA_FROM_CROP_TO_PREVIEW branch of
	 * onActivityResult.
	 */
	public static final String OUTPUT_CROPPHOTO_PATH = "OutPutCropPhotoPath";

	public static final String WATERMARK_SCROLLER_SHOW = "WatermarkScrollerShow";
	public static final String WATERMARK_CLICK_REPORT_KEY = "WatermarkCameraUploadInfo";
	public static final String JUMP_FROM = "jump_from";
	/**
	 * The shop result carries Y under this key when a package was downloaded, and that makes the
	 * cancel path reload templates.
	 */
	public static final String WATER_MARK_SHOP_HAS_DOWNLOAD_ZIP = "HAS_DOWNLOAD_ZIP";
	/**
	 * Boolean launch extra, copied into mLoadFromThirdApp and forwarded to the camera, gallery and
	 * crop screens.
	 */
	public static final String KEY_LOAD_FROM_THIRD_APP = "load_from_third_app";
	public static final String APP_SOURCE_ID = "app_source_id";

	public static final String INTENT_EXTRA_CITY_NAME = "cityname";
	public static final String INTENT_EXTRA_CITY_TYPE = "citytype";
	/**
	 * Host-supplied flag stored in DataManager; IsDownStrategy starts from it but may override it
	 * after its own checks.
	 */
	public static final String INTENT_EXTRA_DOWN_STRATEGY = "down_strategy";
	public static final String INTENT_EXTRA_GPS_TYPE = "gpstype";
	public static final String INTENT_EXTRA_LATITUDE = "latitude";
	public static final String INTENT_EXTRA_LOCAL_PHOTO_CITY_NAME = "localphoto_cityname";
	public static final String INTENT_EXTRA_LONGITUDE = "longitude";
	public static final String INTENT_EXTRA_NICK_NAME = "nickname";
	public static final String INTENT_EXTRA_PHONE_MODEL = "device_name";
	/**
	 * When true, a push launch opens the watermark gallery instead of the camera; see
	 * dealWithPushRequest.
	 */
	public static final String INTENT_EXTRA_PUSH_JMP_WMSHOP = "jmp_wmshop";
	/**
	 * A non-empty scene id makes the next camera launch carry FROM_NOTIFICATION_TAG.
	 */
	public static final String INTENT_EXTRA_PUSH_SCENE_ID = "sceneid";
	public static final String INTENT_EXTRA_PUSH_SID = "pushsid";
	public static final String INTENT_EXTRA_PUSH_TID = "pushtid";
	/**
	 * Read with getLong. It also becomes the report uin, but only when the key is present.
	 */
	public static final String INTENT_EXTRA_QQ_ACCOUNT = "uin";
	public static final String INTENT_EXTRA_VIP_LEVEL = "vip_level";
	public static final String INTENT_EXTRA_VIP_TYPE = "vip_type";
	public static final String INTENT_EXTRA_YELLOW_DMND = "ylwDmd";

	public static final String POI_LAT = "poilat";
	public static final String POI_LON = "poilon";
	public static final String POI_NAME = "poiname";
	public static final String QRCODE_DESC = "desc";
	public static final String QRCODE_TID = "tid";

	public static final String SHARE_APN_KEY = "apn_key";
	public static final String SHARE_DATE_KEY = "date_key";
	public static final String SHARE_GPS_KEY = "gps_key";
	public static final String SHARE_GPS_TIME_KEY = "gps_time_key";
	public static final String SHARE_POI_KEY = "poi_key";
	public static final String SHARE_WEATHER_KEY = "weather_key";

	public static final int VIP_LEVEL_NONE = 0;
	public static final int VIP_LEVEL_NORMAL = 1;
	public static final int VIP_LEVEL_LUXURY = 2;

	public static final int CAMERA_OK = 10001;// 打开成功
	public static final int BACK_FROM_CROP_TO_TAKEPHOTO = 10012;
	public static final int FINISHCROP_FROM_CROP_TO_PREVIEWPHOTO = 10013;
	public static final int CAMERA_ERROR = 10004;// 打开失败
	public static final int EXIT_ZEBRA = 10017;
	/**
	 * onActivityResult returns at once for this result code, whatever the request was.
	 */
	public static final int KILLED_BY_SYSTEM_AND_RELOAD = 10018;
	/**
	 * Besides showing a dialog, this result sets SHOULD_KILL_PROCESS.
	 */
	public static final int CAMERA_ERROR_DOUBLE_OPEN = 10019;// 重复打开失败
	public static final int CAMERA_CREATE_PHOTO_FAIL = 10008;// 创建照片出错
	public static final int CAMERA_FROM_SELECTPHOTO_TO_PREVIEW = 10006;
	public static final int CAMERA_FROM_PREVIEW_TO_TAKEPHOTO = 10007;// 从预览选取后信息更新
	public static final int CAMERA_FROM_SELECTPHOTO_TO_CROP = 10014;// 选取完照片结束并进入剪切
	public static final int CAMERA_FROM_TAKEPHOTO_TO_PREVIEW = 10005;
	public static final int WATERMARK_AUTO_CANCEL = 10009;
	public static final int REFRESH_SINGLE_WATERMARK_DATA = 105;// 水印模板拉单个水印信息
	/**
	 * WaterMarkShowRefresh coalesces this message; when it arrives the handler calls refreshData.
	 */
	public static final int RECEIVE_WATERMARK_DATA = 103;
	public static final int SCROLLER_SHOW_ORNOT = 104;
	public static final int REFRESH_AFTER_BOOT_WATERMARK = 10021;// boot后waterMark数据刷新
	public static final int REFRESH_LOC_WEATHER_FROM_QZONE = 10020;
	public static final int JUMP_TO_LOCATION = 10015;// 跳转位置
	public static final int CAMERA_TO_WATERMARKSHOP = 10010;// 发给WaterMarkShop的Code
	public static final int CAMERA_TO_SELECT_LOCAL_PHOTO = 10011;
	public static final int MSG_UPDATE_WEATHER = 13;
	public static final int PREVIEWPHOTO_TO_WATERMARKSHOP = 10016;// 编辑界面发给WaterMarkShop的Code
	public static final int FROM_WATERMARK_ENTRANCE = 10;// 跳转至水印选择From_Tag
	/**
	 * Result code answered with the cropped photo; CROP_PICTURE results are redispatched under it.
	 */
	public static final int RESULTCODE_CAMERA_FROM_CROP_TO_PREVIEW = 20019;
	public static final int RESULTCODE_BACK_TO_THIRD_APP = 20020;// 第三方拍照相机结束返回第三方
	public static final int RESULTCODE_MUST_EXIT = 20021;
	public static final int RESULTCODE_BACK_TO_MOBILE_QQ = 20022;// QQ拍照相机结束返回第三方
	public static final int FROM_QRCODE = 11;
	public static final int WATERMARK_REQUEST_CHANGELOCATION = 10002;// 启动物理位置转换Request
	public static final int PREVIEW_CAMERA_EDIT_TEXT_REQUEST_CODE = 20481;
	public static final int ANNIVERSARY_EDIT_REQUEST_CODE = 20482;
	public static final int POI_LIST_REQUEST_CODE = 20483;

	public static String mWatermarkPoiString;
	public static int mCurrentOrientationStatus = 0;
	/**
	 * Holds the request code of the last screen this activity launched.
	 */
	private static int mWatermarkCameraStatus = 0;// 相机WaterMark状态
	public static int flagRequestFromWaterPress = 0;
	private static final int TYPE_GET_WEATHER = 1; // 天气更新标识
	public static boolean isGetting = false; // 获取信息判断状态

	/**
	 * 支持当前设备
	 */
	public static final int SUPPORT_CAMERA_SDK = 0;// 支持的SDK
	/**
	 * Shared WatermarkShow instance, captured when the class loads.
	 */
	public static WatermarkShow mWatermarkShow = WatermarkShow.getInstance();

	/**
	 * Current watermark sid, shared by every path here. It is set from preferences, pushes,
	 * operation lists, shop and preview results, passed to the camera, and normalised by
	 * SetWatermarkNowName.
	 */
	public static String mWatermarkDataShowSid = null;
	/**
	 * Static so that a release task posted by onDestroy can see a later onCreate reset it to
	 * false, and then skip its work.
	 */
	private static AtomicBoolean mCanExit = new AtomicBoolean(false);
	/**
	 * Set on CAMERA_ERROR_DOUBLE_OPEN. Together with GlobalConfig.canExit(), it makes onDestroy
	 * end the process after releasing data.
	 */
	public static boolean SHOULD_KILL_PROCESS = false;// 是否使用重启DVM和rom解决底层crash问题，遗留命题
	/**
	 * IsDownStrategy writes this from the EXIF blacklist check, and only on its non-reduced path.
	 */
	public static boolean IS_EXIF_DISABLE = false;
	public static boolean isOpeningCamera = true;

	private static final int APP_NUM = 1001;
	private static final int WAITING_TIME = 3000;
	private static final int PREVIEW_PICTURE_CODE_FINISH = 102;
	private static final int TAKE_PICTURE_CODE_FINISH = 101;
	/**
	 * Preference keys: onDestroy writes the last type and name under them, and InitWatermark reads
	 * them back.
	 */
	private static final String PREF_SAVED_WATERMAR_ITEM = "WaterMarkLastSid";
	private static final String PREF_SAVED_WATERMAR_TYPE = "WaterMarkLastTid";
	private boolean mLoadFromThirdApp = false; // 是否从第三方调用启动

	private Context mContext;
	private SharedPreferences mSettings;
	private int mFrom;
	private int takephototimes = 0; // 拍照次数
	/**
	 * The start-up toast is kept here so that showConnectionDialog can cancel it before the dialog
	 * appears.
	 */
	private Toast mToast;

	/**
	 * initWatermarkShow sets this from the memory class: 2 below 42, otherwise 0.
	 */
	public int CameraSizeLevel = 0; // 相机分辨率级别

	private DataManager dataManager = DataManager.getInstance();
	private IntentFilter intentFilter;

	private boolean firstRun = false;

	private ImageView splash = null;

	/**
	 * Filled from the notification_request extra; getNotificationRequest also sets the report
	 * launch mode.
	 */
	private int notificationRequestCode;
	// 初始化用的
	public static final int SPLASH_DISPLAY_LENGHT = 100; // 延迟100毫秒
	// 初始化用的
	public static final int INITWATERMARK_DISPLAY_LENGHT = 3200; // 延迟3200毫秒
	// 初始化用的
	public static final int INIT3RDSDK_DISPLAY_LENGHT = 3200; // 延迟3200毫秒
	public static final int CHECKUPDATE_DISPLAY_LENGHT = 3000; // 延迟3000毫秒

	public static final int GUIDE_PAGES = 200;// 转至应用开始帮助界面Code 200

	public static final int CROP_PICTURE = 0x100002;

	public static final String FROM_NOTIFICATION_TAG = "fromNotificationTag";
	public static final String FROM_NOTIFICATION_KEYNAME = "fromNotificationKeyName";

	/**
	 * dealWithPushRequest sets this when a push has a scene id; gotoCameraActivity forwards it
	 * once and clears it.
	 */
	private boolean fromNotificationTag = false;
	private String fromNotificationKeyName = "";

	/**
	 * Guards the one-time delayed network check that onResume posts when no connection dialog
	 * exists yet.
	 */
	private boolean firstStart = true;

	/**
	 * Created with the activity on the main thread. InitBaseData installs it as DataManager's
	 * camera-main handler, so static methods and other screens can post refresh work here.
	 */
	public Handler mUpateWeatherHandler = new Handler() { // 天气线程的
		// Handler
		// 用于改变界面显示
		@Override
		public void handleMessage(Message msg) {
			ZebraLog.d(TAG, "CameraMainActivity mUpateWeatherHandler handleMessage msg.what=" + msg.what);
			// Drops messages once the activity is finishing or detached, so late refreshes do not
			// touch a closing screen.
			if (isFinishing() || isDetached())
				return;
			switch (msg.what) {
			// After boot data changes, reloads the template list for the current type and then
			// queues a display refresh.
			case REFRESH_AFTER_BOOT_WATERMARK:
				initWatermarkData();
				WaterMarkShowRefresh();
				break;
			// Queued by WaterMarkShowRefresh; only the newest request survives, because older ones
			// are removed before sending.
			case RECEIVE_WATERMARK_DATA:
				refreshData();
				break;
			// Camera opened: reloads templates and tells the camera screen, if one is registered,
			// to drop its loading tips.
			case CAMERA_OK:
				initWatermarkData();
				if (DataManager.getInstance().getCameraHandler() != null) {
					DataManager.getInstance().getCameraHandler().sendEmptyMessage(CameraActivity.FINISHFRESH_TIPS_VIEW);
				}
				break;
			// updateStartUpParams sends this after new weather arrives; the refresh happens only
			// when a camera handler is registered.
			case CAMERA_FROM_SELECTPHOTO_TO_PREVIEW:
				ZebraLog.d("zebra", "MSG_UPDATE_WEATHER_INFO.");
				if (DataManager.getInstance().getCameraHandler() != null) {
					DataManager.getInstance().getCameraHandler().sendEmptyMessage(CameraActivity.FINISHFRESH_TIPS_VIEW);
					WaterMarkShowRefresh();
				}
				break;
			case CAMERA_FROM_TAKEPHOTO_TO_PREVIEW:
				ZebraLog.d("zebra", "WaterMarkShowRefresh...");
				WaterMarkShowRefresh();
				break;
			// Removes the splash view only when it is visible and still attached to a ViewGroup.
			case JUMP_TO_LOCATION:
				if (splash != null && splash.getVisibility() == View.VISIBLE && splash.getParent() != null
						&& splash.getParent() instanceof ViewGroup) {
					((ViewGroup) splash.getParent()).removeView(splash);
				}
				break;
			// Forwards a Bundle payload as a startup broadcast; when obj is absent or of another
			// type, the broadcast goes out bare.
			case REFRESH_LOC_WEATHER_FROM_QZONE:
				if (msg.obj != null && msg.obj instanceof Bundle) {
					sendStartupBoradCast((Bundle) msg.obj);
				} else {
					sendStartupBoradCast(null);
				}
				break;
			}

		}
	};

	/**
	 * Decides whether the camera runs in its reduced mode. It starts from the host flag in
	 * DataManager, then isDeviceSupport overrides it: SUPPORT_CAMERA_SDK forces false, while
	 * NOT_SUPPORT_SDK_VERSION forces true and reports. Only if the answer is still false does it
	 * consult BlackList. Example: a host flag of true on a supported device with no blacklist hit
	 * gives false.
	 */
	public boolean IsDownStrategy() {
		boolean isDownStrateg = DataManager.getInstance().isDownStrategy();
		int resultCode = isDeviceSupport(getThisActivity());
		switch (resultCode) {
		case SUPPORT_CAMERA_SDK:
			isDownStrateg = false;
			break;
		case NOT_SUPPORT_SDK_VERSION:
			isDownStrateg = true;
			DataReport.getInstance().report(ReportInfo.create(10, 42));
			break;
		case NOT_SUPPORT_DEVICE:
			isDownStrateg = true;
			DataReport.getInstance().report(ReportInfo.create(10, 42));
			break;
		case NOT_SUPPORT_SDCARD_NOT_FOUND:
			isDownStrateg = true;
			break;
		case NOT_SUPPORT_SDCARD_TOO_SMALL:
			isDownStrateg = true;
			break;
		}
		// The blacklist runs only on the non-reduced path, so IS_EXIF_DISABLE keeps its old value
		// whenever an earlier check chose reduced mode. An exception from BlackList keeps the
		// current answer.
		if (!isDownStrateg) {
			try {
				BlackList blacklist = new BlackList(getThisActivity());
				boolean inblacklist = blacklist.isInBlackList();
				IS_EXIF_DISABLE = blacklist.isInExifBlackList();
				ZebraLog.d(TAG, "blacklist = " + blacklist);
				if (inblacklist) {
					ZebraLog.i("wjy", "wjy:IN BLACK LIST");
					isDownStrateg = true;
					DataReport.getInstance().report(ReportInfo.create(10, 41));
				} else {
					ZebraLog.i("wjy", "wjy:NOT IN BLACK LIST");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return isDownStrateg;
	}

	/**
	 * 不支持当前设备
	 */
	private static final int DEVICE_NOT_SUPPORT = 1;

	/**
	 * 内存不足
	 */
	private static final int MEMORG_NOT_ENOUGH = 4;

	/**
	 * SD卡不存在
	 */
	private static final int SDCARD_NOT_EXIST = 2;

	/**
	 * SD卡空间不足
	 */
	private static final int SDCARD_MEMORG_NOT_ENOUGH = 3;

	/**
	 * SD卡可用
	 */
	public static final int SDCARD_IS_PREPARED = 5;

	/**
	 * These codes share values with the private constants above, so each result must be compared
	 * only with the set its own method returns.
	 */
	public static final int NOT_SUPPORT_SDK_VERSION = 1;

	public static final int NOT_SUPPORT_DEVICE = 2;

	public static final int NOT_SUPPORT_SDCARD_NOT_FOUND = 3;

	public static final int NOT_SUPPORT_SDCARD_TOO_SMALL = 4;

	/**
	 * Gates only on the platform version: API levels below FROYO (8) give NOT_SUPPORT_SDK_VERSION,
	 * and anything else gives SUPPORT_CAMERA_SDK.
	 */
	public int isDeviceSupport(Context ctx) {
		// 2.2版本以下不支持
		if (SdkUtils.version() < Build.VERSION_CODES.FROYO)
		{
			ZebraLog.e("CameraMainActivity ", "CameraMainActivity 系统版本过低");
			return NOT_SUPPORT_SDK_VERSION;
		}
		return SUPPORT_CAMERA_SDK;
	}

	/**
	 * Checks external storage and toasts the reason on failure. Unmounted storage gives
	 * NOT_SUPPORT_SDCARD_NOT_FOUND. Less than 10485760 bytes (10 x 1024 x 1024) free gives
	 * NOT_SUPPORT_SDCARD_TOO_SMALL. Otherwise the result is SDCARD_IS_PREPARED, which is 5 and so
	 * cannot clash with the failure codes 3 and 4.
	 */
	public int isDeviceSupportWithoutCtx() {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			ZebraLog.e("CameraMainActivity ", "CameraMainActivity 无SD卡存在");
			if (getThisActivity() != null) {
				Toast.makeText(getThisActivity(), "无SD卡存在", Toast.LENGTH_LONG).show();
			}
			return NOT_SUPPORT_SDCARD_NOT_FOUND;
		} else if (Storage.getAvailableSpace() < 10485760L) { // 10MB
			ZebraLog.e("CameraMainActivity ", "CameraMainActivity SD卡空间不足");
			if (getThisActivity() != null) {
				Toast.makeText(getThisActivity(), "SD卡空间不足", Toast.LENGTH_LONG).show();
			}
			return NOT_SUPPORT_SDCARD_TOO_SMALL;
		}
		return SDCARD_IS_PREPARED;
	}

	/**
	 * Must run before the layout code in onCreate, which reads WatermarkShow sizes. It must also
	 * run before anything posts to DataManager's camera-main handler, since this is where that
	 * handler is installed.
	 */
	public void InitBaseData() {
		initWatermarkShow();
		dataManager.initUseContext(getThisActivity());
		dataManager.setCameraMainHandler(mUpateWeatherHandler);
		GlobalConfig.setContext(getThisActivity());

	}

	public static final String STATS_UPLOAD_NAME = "SYXJ";

	/**
	 * Runs on a worker thread. The built-in version 10 is compared with the stored one; when it is
	 * newer, the reported flag is reset, so the source is submitted once for this version.
	 * Example: a stored 9 becomes 10 and a report goes out; on the next launch, 10 is not greater
	 * than 10, so nothing is sent while the flag stays true.
	 */
	private void appSourceReport() {
		int currentVersionCode = 10;
		int lastVersionCode = GlobalConfig.getLastVersionCode();

		if (currentVersionCode > lastVersionCode) {
			// 版本升级，重新上报
			GlobalConfig.setAppResourceReported(false);
			GlobalConfig.setLastVersionCode(currentVersionCode);
		}

		if (!GlobalConfig.isAppResourceReported()) {
			submitAppSource();
		}
	}

	/**
	 * Assembles the app-source JSON (platform 0, app 1003, version code, IMEI, current time). It
	 * then records a ReportInfo with the launch mode as refer and marks the source as reported;
	 * onSvrReceive can later set that flag back to false.
	 */
	private void submitAppSource() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		String date;

		JSONObject appSourceJson = new JSONObject();

		Util.DisplayInfo("1 submitAppSource");

		try {

			appSourceJson.put("PlatformId", 0);
			appSourceJson.put("AppId", 1003);

			appSourceJson.put("AppVersion", String.valueOf(QPUtil.getAppVersionCode(getThisActivity())));
			appSourceJson.put("AppSourceId", "app_source_id");
			appSourceJson.put("IMEI", Util.getImei(getThisActivity()));

			date = Util.getCurrentDate();

			appSourceJson.put("Time", date);
			appSourceJson.put("Reserved", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		params.add(new BasicNameValuePair("data", appSourceJson.toString()));

		Util.DisplayInfo("2 combine appSourceReport json" + appSourceJson.toString());

		ReportInfo info = ReportInfo.create(1, 2);
		info.setRefer(DataReport.getInstance().getLauchMode());
		DataReport.getInstance().report(info);

		GlobalConfig.setAppResourceReported(true);
	}

	/**
	 * Records a ReportInfo tagged with the current launch mode; getNotificationRequest may have
	 * set that mode to 2 earlier in onCreate.
	 */
	public void CheckClientUpdate() {
		ReportInfo info = ReportInfo.create(1, 1);
		info.setRefer(DataReport.getInstance().getLauchMode());
		DataReport.getInstance().report(info);
	}

	private AlertDialog connectionDlg;
	private NetstateReceiver netstateReceiver;

	/**
	 * Returns false and shows connectionDlg when there is no network. The start-up toast is
	 * cancelled first so it does not cover the dialog. Requires initConnectionDialog to have run.
	 */
	private boolean showConnectionDialog() {
		boolean hasNetworkConn = true;
		if (!Util.hasNetworkConnection(mContext)) {
			hasNetworkConn = false;
			try {
				if (mToast != null) {
					mToast.cancel();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			connectionDlg.show();
		}
		return hasNetworkConn;
	}

	/**
	 * Builds the offline dialog. The negative button and the back key both cancel it, and onCancel
	 * drops the network receiver and carries on to the camera, so the user can proceed offline.
	 * The positive button opens wireless settings, and that click dismisses rather than cancels.
	 * So onCancel does not run, and opening the camera waits for NetstateReceiver or the next
	 * onResume.
	 */
	private void initConnectionDialog() {
		connectionDlg = new AlertDialog.Builder(getThisActivity())
				.setTitle(R.string.zebra_network_unavailable_title)
				.setMessage(R.string.zebra_network_unavailable_tips)
				.setPositiveButton(R.string.zebra_try_connect_network, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						try {
							startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				})
				.setNegativeButton(R.string.zebra_continue_without_network, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Uses cancel, not dismiss, so that onCancel below runs.
						if (connectionDlg != null)
							connectionDlg.cancel();
					}
				}).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						if (netstateReceiver != null) {
							unregisterReceiver(netstateReceiver);
							netstateReceiver = null;
						}
						ConnectAnd2Camera();
					}
				}).create();
	}

	/**
	 * Asks the default home app whether a favourite titled with the app name exists. It scans that
	 * launcher's providers for one guarded by a known launcher READ_SETTINGS permission and
	 * queries its favorites table. It stops after the first such provider, whatever the answer. An
	 * unknown launcher package, or no matching provider, gives false.
	 */
	private boolean doesShortCutExist() {
		boolean ifexist = false;
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		ResolveInfo resolveInfo = getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
		final String currentHomePackage = resolveInfo.activityInfo.packageName;
		ZebraLog.d("doesShortCutExist", "Launcher is " + currentHomePackage);

		Cursor c = null;
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(currentHomePackage, PackageManager.GET_PROVIDERS);
			ProviderInfo[] providers = packageInfo.providers;
			if (providers != null) {
				for (int i = 0, length = providers.length; i < length; i++) {
					ProviderInfo provider = providers[i];
					if (!"com.android.launcher.permission.READ_SETTINGS".equals(provider.readPermission)
							&& !"com.android.launcher2.permission.READ_SETTINGS".equals(provider.readPermission) && !"com.android.launcher3.permission.READ_SETTINGS"
							.equals(provider.readPermission)) {
						continue;
					}
					ZebraLog.d("doesShortCutExist", "Launcher authority is " + provider.authority);
					final ContentResolver cr = getContentResolver();

					final String url = "content://" + provider.authority + "/favorites?notify=true";
					c = cr.query(Uri.parse(url), new String[] { "title", "iconResource" }, "title=?", new String[] { getString(R.string.zebra_app_name) }, null);

					if (c != null && c.getCount() > 0) {
						ifexist = true;
						break;
					} else {
						ifexist = false;
						break;
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			ZebraLog.d("doesShortCutExist", "Resolve failed. Cannot find launcher: " + currentHomePackage);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		ZebraLog.d("doesShortCutExist", ifexist ? "ShortCut already exists." : "ShortCut does not exist.");
		return ifexist;
	}

	/**
	 * Loads data and picks the starting watermark. The saved type and name are used unless the
	 * type is empty, the literal string null, or not in LocalPreData.ARRAY_TIDS; then both fall
	 * back to the first default pair. The very first run also forces the defaults once and commits
	 * the flag. Templates then load through initWatermarkCamera, and the camera screen, if
	 * registered, is told that initialisation finished.
	 */
	public void InitWatermark() {
		dataManager.initData();
		dataManager.doCheckAndUpdate(false);
		WatermarkDataManager.getInstance().initAllWatermarkData();
		String sid = mSettings.getString(PREF_SAVED_WATERMAR_ITEM, LocalPreData.ARRAY_SIDS[0][1]);
		String tid = mSettings.getString(PREF_SAVED_WATERMAR_TYPE, LocalPreData.ARRAY_TIDS[0]);
		// A stored literal null string counts as no type at all.
		if (TextUtils.isEmpty(tid) || "null".equals(tid)) {
			tid = LocalPreData.ARRAY_TIDS[0];
			sid = LocalPreData.ARRAY_SIDS[0][1];
		}
		boolean hasAvailableType = false;
		for (String type : LocalPreData.ARRAY_TIDS) {
			if (tid.equals(type)) {
				hasAvailableType = true;
				break;
			}
		}
		if (!hasAvailableType) {
			tid = LocalPreData.ARRAY_TIDS[0];
			sid = LocalPreData.ARRAY_SIDS[0][1];
		}
		// A separate preference file; its first_time flag reads true until this block commits
		// false.
		SharedPreferences first_time_cameramain = getThisActivity().getSharedPreferences("zebrafirst_timecameramain",
				Context.MODE_PRIVATE);
		if (first_time_cameramain != null && first_time_cameramain.getBoolean("first_time", true)) {
			tid = LocalPreData.ARRAY_TIDS[0];
			sid = LocalPreData.ARRAY_SIDS[0][1];
			WatermarkDataManager.getInstance().mWatermarkDataShowTid = tid;
			mWatermarkDataShowSid = sid;
			first_time_cameramain.edit().putBoolean("first_time", false).commit();
		} else {
			WatermarkDataManager.getInstance().mWatermarkDataShowTid = tid;
			mWatermarkDataShowSid = sid;
		}
		WaterMarkDictionary.getInstance().initDefaultData();
		initWatermarkCamera();
		if (DataManager.getInstance().getCameraHandler() != null) {
			DataManager.getInstance().getCameraHandler().sendEmptyMessage(CameraActivity.INIT_SWITCH_AFTER_INIT_WATERMARKDATA);
		}
	}

	/**
	 * The report work runs off the main thread. An OutOfMemoryError while starting that thread is
	 * swallowed after a GC request.
	 */
	private void startInitInSubThreadAppSourceReport() {
		try {
			new Thread(new Runnable() {
				@Override
				public void run() {
					appSourceReport();
				}
			}).start();
		} catch (OutOfMemoryError oe) {
			oe.printStackTrace();
			System.gc();
		}
	}

	/**
	 * Runs InitWatermark directly on the calling thread.
	 */
	private void startInitInSubThreadWatermark() {
		InitWatermark();
	}

	/**
	 * Copies launch or broadcast extras into DataManager and LocationInfo. Missing keys fall back
	 * to Bundle defaults (false, 0 or null), except city names and pic_path, which overwrite only
	 * when non-empty. It then reloads templates for the first type. Next it either stores weather
	 * from a Weather extra and requests a refresh, or sends the camera handler message 10013. It
	 * is called from onCreate, from every onResume and by the ACTION broadcast.
	 */
	private void updateStartUpParams(Bundle data) {
		ZebraLog.d("zebra", "updateStartUpParams");
		if (getThisActivity() == null) {
			ZebraLog.d("zebra", "getActivity is null");
			return;
		}
		DataManager.getInstance().setUserVip(data.getBoolean(INTENT_EXTRA_YELLOW_DMND));
		ZebraLog.d("zebra", "vip ? " + data.getBoolean(INTENT_EXTRA_YELLOW_DMND));
		DataManager.getInstance().setLongitude(data.getInt(INTENT_EXTRA_LONGITUDE));
		ZebraLog.d("zebra", "long ? " + data.getInt(INTENT_EXTRA_LONGITUDE));
		DataManager.getInstance().setLatitude(data.getInt(INTENT_EXTRA_LATITUDE));
		ZebraLog.d("zebra", "lat ? " + data.getInt(INTENT_EXTRA_LATITUDE));
		// The host's fix is the one LocInfo asks for places around; LocationInfo holds degrees.
		LocationInfo.getInstance().longitude = data.getInt(INTENT_EXTRA_LONGITUDE) / 1E6;
		// Latitude uses the same scaling: 39908000 becomes 39.908.
		LocationInfo.getInstance().latitude = data.getInt(INTENT_EXTRA_LATITUDE) / 1E6;
		DataManager.getInstance().setGps_type(data.getInt(INTENT_EXTRA_GPS_TYPE));
		ZebraLog.d("zebra", "Gps_type ? " + data.getInt(INTENT_EXTRA_GPS_TYPE));
		DataManager.getInstance().setQqAccount(String.valueOf(data.getLong(INTENT_EXTRA_QQ_ACCOUNT)));
		ZebraLog.d("zebra", "q_account ? " + data.getLong(INTENT_EXTRA_QQ_ACCOUNT));
		// The uin reaches DataReport only when the key exists, so a missing key does not reset it
		// to 0. In that case the DataManager account above becomes the string 0.
		if (data.containsKey(INTENT_EXTRA_QQ_ACCOUNT)) {
			long uin = data.getLong(INTENT_EXTRA_QQ_ACCOUNT, 0);
			DataReport.getInstance().setUin(uin);
		}
		DataManager.getInstance().setCurNickName(data.getString(INTENT_EXTRA_NICK_NAME));
		ZebraLog.d("zebra", "nick ? " + data.getString(INTENT_EXTRA_NICK_NAME));
		DataManager.getInstance().setCurVipLevel(data.getInt(INTENT_EXTRA_VIP_LEVEL, 0));
		ZebraLog.d("zebra", "viplevel ? " + DataManager.getInstance().getCurVipLevel());
		DataManager.getInstance().setCurVipType(data.getInt(INTENT_EXTRA_VIP_TYPE, 0));
		ZebraLog.d("zebra", "viptype ? " + DataManager.getInstance().getCurVipType());
		DataManager.getInstance().setPhoneModel(data.getString(INTENT_EXTRA_PHONE_MODEL));
		ZebraLog.d("zebra", "phoneModel ? " + data.getString(INTENT_EXTRA_PHONE_MODEL));
		DataManager.getInstance().setDownStrategy(data.getBoolean(INTENT_EXTRA_DOWN_STRATEGY));
		ZebraLog.d("zebra", "down strategy ? " + data.getBoolean(INTENT_EXTRA_DOWN_STRATEGY));

		// Empty values are ignored, so a broadcast without a city keeps the previous name.
		String lcalPhotoCityName = data.getString(INTENT_EXTRA_LOCAL_PHOTO_CITY_NAME);
		if (!TextUtils.isEmpty(lcalPhotoCityName)) {
			DataManager.getInstance().setLocalPhotoCityName(lcalPhotoCityName);
		}
		ZebraLog.d("zebra", "local photo city name ? " + data.getString(INTENT_EXTRA_LOCAL_PHOTO_CITY_NAME));

		String curCityName = data.getString(INTENT_EXTRA_CITY_NAME);
		if (!TextUtils.isEmpty(curCityName)) {
			DataManager.getInstance().setCurCityName(curCityName);
		}
		ZebraLog.d("zebra", "city name ? " + data.getString(INTENT_EXTRA_CITY_NAME));

		DataManager.getInstance().setPushSid(data.getString(INTENT_EXTRA_PUSH_SID));
		ZebraLog.d("zebra", "PushSid ? " + data.getString(INTENT_EXTRA_PUSH_SID));

		DataManager.getInstance().setPushTid(data.getString(INTENT_EXTRA_PUSH_TID));
		ZebraLog.d("zebra", "PushTid ? " + data.getString(INTENT_EXTRA_PUSH_TID));

		DataManager.getInstance().setPushSceneId(data.getString(INTENT_EXTRA_PUSH_SCENE_ID));
		ZebraLog.d("zebra", "PushSceneId ? " + data.getString(INTENT_EXTRA_PUSH_SCENE_ID));

		DataManager.getInstance().setJmpToWmShop(data.getBoolean(INTENT_EXTRA_PUSH_JMP_WMSHOP));
		ZebraLog.d("zebra", "JmpToWmShop ? " + data.getBoolean(INTENT_EXTRA_PUSH_JMP_WMSHOP));

		String picPath = data.getString("pic_path");
		if (!TextUtils.isEmpty(picPath)) {
			DataManager.getInstance().setPicPathFromQzone(picPath);
		}
		ZebraLog.d("zebra", "pic_path ? " + DataManager.getInstance().getPicPathFromQzone());

		// Reloads templates for type index 0. When the current index is 0, this also clears the
		// chosen sid, leaving the pick to WatermarkDataManager.
		initWatermarkData(0, WatermarkDataManager.getInstance().GetWatermarkNowIndex());

		// Only a Weather instance is used here. The weather's city fills the current city only
		// when no city was given.
		Object obj = data.get("weather");
		if (obj != null && obj instanceof Weather) {
			WeatherInfo info = new WeatherInfo(getThisActivity());
			WeatherInfoItem weatherInfo = info.generateWeatherObj(((Weather) obj));
			DataManager.getInstance().setWeatherInfo(weatherInfo);

			if (TextUtils.isEmpty(DataManager.getInstance().getCurCityName())) {
				DataManager.getInstance().setCurCityName(weatherInfo.getCityName());
			}

			ZebraLog.d("zebra", "city Name = " + weatherInfo.getCityName());
			ZebraLog.d("zebra", "weatherInfo = " + weatherInfo.toString());
			mUpateWeatherHandler.sendEmptyMessage(CAMERA_FROM_SELECTPHOTO_TO_PREVIEW);
			// 把本次刷新信息保存
			DataManager.getInstance().setLastTimeRefreshLocAndWeather(System.currentTimeMillis());
		} else {
			// Without weather, the camera screen gets message 10013 instead of a refresh.
			if (DataManager.getInstance().getCameraHandler() != null) {
				DataManager.getInstance().getCameraHandler().sendEmptyMessage(10013);
			}
		}
	}

	/**
	 * Creates the ACTION filter once; repeated calls reuse it.
	 */
	private void initBroadCastReceiver() {
		if (intentFilter == null) {
			intentFilter = new IntentFilter(ACTION);
		}
	}

	/**
	 * Re-reads the launch extras on each resume, then routes to the camera. Once connectionDlg
	 * exists, which happens only after an offline first start, every resume rechecks the network.
	 * Offline shows the dialog and re-registers one NetstateReceiver; online goes straight to
	 * ConnectAnd2Camera. After gotoCameraActivity clears connectionDlg, and with firstStart
	 * already false, later resumes do not relaunch the camera.
	 */
	@Override
	public void onResume() {
		super.onResume();
		ZebraLog.e(TAG, "onResume begin");
		ZebraLog.d("STARTUPTIMELOG", "[STARTUPTIMELOG]cameramainactivity onResume start : " + System.currentTimeMillis());

		Intent intent = getIntent();
		Bundle data = intent.getExtras();
		if (null != data) {
			mLoadFromThirdApp = getIntent().getExtras().getBoolean(KEY_LOAD_FROM_THIRD_APP, false);
		} else {
			mLoadFromThirdApp = false;
		}

		if (null != data) {
			updateStartUpParams(data);
		}

		if (connectionDlg != null) {
			if (!Util.hasNetworkConnection(mContext)) {
				ZebraLog.d("Check connection", "register");
				connectionDlg.show();
				// Unregisters any earlier receiver first, so at most one is registered.
				if (netstateReceiver != null) {
					unregisterReceiver(netstateReceiver);
				}
				netstateReceiver = new NetstateReceiver();
				IntentFilter filter = new IntentFilter();
				filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
				registerReceiver(netstateReceiver, filter);
			} else {
				ConnectAnd2Camera();
			}
		} else {
			ZebraLog.d("Zebra", "CameraMainActivity onWindowFocusChanged in firstStart=" + firstStart);
			if (firstStart) {
				firstStart = false;
				// Deferred by 100 ms. An exception inside is logged, and the camera is then not
				// opened.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							if (!Util.hasNetworkConnection(mContext)) {
								ZebraLog.d("Check connection", "Not connected!");
								initConnectionDialog();
								showConnectionDialog();
							} else {
								ZebraLog.d("Check connection", "Connected!");
								ConnectAnd2Camera();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 100);
			}
		}
		ZebraLog.e(TAG, "onResume end");
		ZebraLog.d("STARTUPTIMELOG", "[STARTUPTIMELOG]cameramainactivity onResume end : " + System.currentTimeMillis());
	}

	@Override
	public void onStop() {
		ZebraLog.d(TAG, "onStop");
		super.onStop();
	}

	/**
	 * Sends ACTION_STARTUP with the given extras; null sends it bare.
	 */
	private void sendStartupBoradCast(Bundle extras) {
		Intent intent = new Intent();
		intent.setAction(ACTION_STARTUP);
		if (extras != null) {
			intent.putExtras(extras);
		}
		sendBroadcast(intent);
	}

	/**
	 * Order matters here. The receiver is registered before the storage check so that onDestroy's
	 * unregister always has a matching register. InitBaseData runs before the layout and before
	 * updateStartUpParams. InitWatermark runs before onResume opens the camera. A pic_path extra
	 * marks an edit launch, which skips the start-up toast and the camera layout.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		long time_cameramainshow = System.currentTimeMillis();
		ZebraLog.d(TAG, "zebra watermark startup start time = " + time_cameramainshow);
		// Full-screen is requested before super.onCreate and before any content view is set.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		ZebraLog.d(TAG, "CameraMainActivity onCreate");
		ZebraLog.d("zebra", "cameramainactivity onCreate : " + System.currentTimeMillis());
		ZebraLog.d("STARTUPTIMELOG", "[STARTUPTIMELOG] CameraMainActivity onCreate, time=" + System.currentTimeMillis());
		firstStart = true;
		registerBoradcast();
		int sdcardstatus = this.isDeviceSupportWithoutCtx();
		if (sdcardstatus != SDCARD_IS_PREPARED) {
			// No start from onResume either: the screen only ends.
			firstStart = false;
			// Finishes one second later, leaving the storage toast showing while the screen
			// closes.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 1000);
			return;
		}
		boolean isEditPic = false;
		if (null != getIntent() && null != getIntent().getExtras() && getIntent().getExtras().containsKey("pic_path")) {
			isEditPic = true;
		}

		if (!isEditPic) {
			try {
				mToast = Toast.makeText(this.getApplicationContext(), "正在启动水印相机，请稍候...", Toast.LENGTH_LONG);
				mToast.setGravity(Gravity.CENTER, 0, 0);
				mToast.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Clears the static exit flag, so any release task still posted by an earlier instance's
		// onDestroy skips its work.
		mCanExit.set(false);

		SdkUtils.initForSdk(getThisActivity());
		try {
			Bundle extras = this.getIntent().getExtras();
			if (extras != null) {
				// 推广渠道问题
				if (extras.containsKey("market")) {
					// A non-empty market value becomes the report channel; an empty one leaves the
					// channel unchanged.
					String market = extras.getString("market");
					ZebraLog.d("zebra", "market ? " + market);
					if (!TextUtils.isEmpty(market)) {
						DataReport.getInstance().setMarket(market);
					}
				}
				// The qq extra sets the report uin; updateStartUpParams may later overwrite it
				// from the uin extra.
				if (extras.containsKey("qq")) {
					long uin = extras.getLong("qq", 0);
					DataReport.getInstance().setUin(uin);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mContext = getThisActivity();
		// Preference file holding the last watermark type and name.
		mSettings = getSharedPreferences("MOB_QZONE_WMC_setting_infos", Context.MODE_PRIVATE);
		InitBaseData();

		if (!isEditPic) {
			try {
				setContentView(R.layout.zebra_camera_main_2_3);
				RelativeLayout mBottomBar = (RelativeLayout) findViewById(R.id.bottom_bar_container);
				getLayoutInflater().inflate(R.layout.zebra_qzone_camera_bottom_bar, mBottomBar);
				mBottomBar.setVisibility(View.VISIBLE);
				View mBottomBarContainer = findViewById(R.id.camera_bottom_bar);

				setCameraViewPort(WatermarkShow.getInstance().Camera_viewport_w, WatermarkShow.getInstance().Camera_viewport_h);

				setCameraMarginTop(CameraActivity.topSpaceHeight);

				// With no top space, the bar wrap gets a solid black background.
				if (CameraActivity.topSpaceHeight == 0) {
					BottomBarWrap barWrap = (BottomBarWrap) findViewById(R.id.bar_wrap);
					barWrap.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
				}
				View mFrame = findViewById(R.id.main_content);
				// The preview frame is shifted down by the top space and right by WatermarkShow's
				// left margin; the bottom bar then gets CameraActivity's height.
				RelativeLayout.LayoutParams framelp = (RelativeLayout.LayoutParams) mFrame.getLayoutParams();
				framelp.topMargin = CameraActivity.topSpaceHeight;
				framelp.leftMargin = WatermarkShow.getInstance().Camera_marginLeft;
				mFrame.setLayoutParams(framelp);

				RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) mBottomBarContainer.getLayoutParams();
				params2.height = CameraActivity.bottomBarHeight;
				mBottomBarContainer.setLayoutParams(params2);
				// The switch-camera button is hidden when the layout has one.
				View view2 = findViewById(R.id.switch_camera_button);
				if (view2 != null) {
					view2.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Extras are applied here as well, so DataManager holds them before InitWatermark runs
		// below.
		Intent intent = getIntent();
		Bundle data = intent.getExtras();
		if (null != data) {
			mLoadFromThirdApp = getIntent().getExtras().getBoolean(KEY_LOAD_FROM_THIRD_APP, false);
		} else {
			mLoadFromThirdApp = false;
		}

		if (null != data) {
			updateStartUpParams(data);
		}
		getNotificationRequest();
		startInitInSubThreadWatermark();
		// Hides R.id.content ten seconds after creation, if that view exists.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					View view = findViewById(R.id.content);
					if (view != null) {
						view.setVisibility(View.INVISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 10000);

		checkNoMediaFile();
		startInitInSubThreadAppSourceReport();
		// Flushes pending reports when DataReport allows it; onDestroy does the same.
		if (DataReport.getInstance().canStartReport()) {
			DataReport.getInstance().sendReport();
		}

		// Here, being offline only produces a toast; the dialog comes from onResume.
		if (!Util.hasNetworkConnection(getThisActivity())) {
			Toast.makeText(getThisActivity(), "无法连接网络，请检查你的网络设置", Toast.LENGTH_LONG).show();
		}

		ZebraLog.d("CameraMainActivity", "CameraMainActivity onCreate end");
		ZebraLog.d("STARTUPTIMELOG", "[STARTUPTIMELOG] CameraMainActivity onCreate end, time=" + System.currentTimeMillis());
	}

	/**
	 * Puts an empty .nomedia file in the folder it builds under external storage, so Android's
	 * media scanner skips that folder. Nothing is created when the folder does not exist yet, and
	 * a failed create is only logged.
	 */
	private void checkNoMediaFile() {
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/tencent/zebra");
		if (file.exists() && file.isDirectory()) {
			File fileNoMedia = new File(file.getAbsolutePath() + "/.nomedia");
			if (!fileNoMedia.exists()) {
				try {
					fileNoMedia.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void registerBoradcast() {
		initBroadCastReceiver();
		registerReceiver(updateParamsReceiver, intentFilter);
	}

	private void unRegisterBroadcast() {
		unregisterReceiver(updateParamsReceiver);
	}

	/**
	 * Registered in onCreate for ACTION. It applies any extras and queues a watermark refresh
	 * whenever an intent arrives, even one without extras.
	 */
	private BroadcastReceiver updateParamsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ZebraLog.d("zebra", "onReceive.");
			if (intent != null) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					updateStartUpParams(bundle);
				}
				WaterMarkShowRefresh();
			}
		}
	};

	/**
	 * Saves the current type (an empty string when there is none) and the current watermark name
	 * for InitWatermark. It then flushes reports, unregisters receivers and clears per-launch
	 * DataManager fields. When GlobalConfig.canExit() is set, release work is posted to run after
	 * this call returns. Each step rechecks mCanExit, so a new instance that reset the flag in
	 * onCreate keeps its data. With SHOULD_KILL_PROCESS set, the task ends by killing the process.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		ZebraLog.d(TAG, "onDestroy");
		ZebraLog.d(TAG, "CameraMainActivity onDestroy in");
		if (mSettings != null) {
			mSettings.edit()
					.putString(PREF_SAVED_WATERMAR_TYPE,
							TextUtils.isEmpty(WatermarkDataManager.getInstance().mWatermarkDataShowTid) ? "" : WatermarkDataManager.getInstance().mWatermarkDataShowTid)//
					.putString(PREF_SAVED_WATERMAR_ITEM, WatermarkDataManager.getInstance().GetWatermarkNowName()).commit();
		}
		if (DataReport.getInstance().canStartReport()) {
			DataReport.getInstance().sendReport();
		}
		unRegisterBroadcast();
		// netstateReceiver may still be registered if the activity closes while offline.
		if (netstateReceiver != null) {
			unregisterReceiver(netstateReceiver);
		}
		// Clears values that belong only to this launch, so the next launch starts empty.
		DataManager.getInstance().setPicPathFromQzone("");
		DataManager.getInstance().setLocalPhotoCityName("");

		if (GlobalConfig.canExit()) { // 判断是否存储了可直接退出的标签,如果存储了，则进行数据释放，然后退出。
			if (mCanExit != null) {
				mCanExit.set(true);
				if (SHOULD_KILL_PROCESS) {
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							if (mCanExit.get()) {
								try {
									WatermarkDataManager.getInstance().ReleaseWatermarkData();
									WatermarkShow.getInstance().RefreshData();
								} catch (Exception e) {
									e.printStackTrace();
								}
								try {
									WatermarkViewCache.getInstance().destroy();
								} catch (Exception e) {
									e.printStackTrace();
								}
								if (mCanExit.get()) {
									try {
										if (dataManager != null) {
											dataManager.destroy();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									System.gc();
									if (mCanExit.get()) {
										// Upload data is restored before the process is killed.
										DataReport.getInstance().restoreUploadData();
										android.os.Process.killProcess(android.os.Process.myPid());
										System.exit(0);
									}
								}
							}
						}
					});
				} else {
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							if (DataReport.getInstance().canStartReport()) {
								DataReport.getInstance().sendReport();
							}
							if (mCanExit.get()) {
								try {
									WatermarkDataManager.getInstance().ReleaseWatermarkData();
									WatermarkShow.getInstance().RefreshData();
								} catch (Exception e) {
									e.printStackTrace();
								}
								try {
									WatermarkViewCache.getInstance().destroy();
								} catch (Exception e) {
									e.printStackTrace();
								}
								if (mCanExit.get()) {
									try {
										if (dataManager != null) {
											dataManager.destroy();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									System.gc();
									if (mCanExit.get()) {
										return;
									}
								}
							}
						}
					});
				}
			}
		}
	}

	/**
	 * KILLED_BY_SYSTEM_AND_RELOAD is ignored for every request. Camera results arrive under
	 * TAKE_PICTURE_CODE_FINISH and lead to returning a photo, reopening the camera, cropping or
	 * finishing. Shop results reload templates and reopen the camera. Crop results are
	 * redispatched as a camera crop result. Unknown request or result codes finish the activity.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		ZebraLog.e(TAG, "CameraMainActivity onActivityResult requestCode=" + requestCode + ";resultCode=" + resultCode);
		if (resultCode == KILLED_BY_SYSTEM_AND_RELOAD) {
			return;
		}
		switch (requestCode) {
		case TAKE_PICTURE_CODE_FINISH:
			switch (resultCode) {
			// Returns the photo as a file Uri with RESULT_OK and closes; data must carry the
			// IMAGEPATH extra.
			case RESULTCODE_BACK_TO_MOBILE_QQ: {
				String imagePath_qq = data.getExtras().getString("IMAGEPATH");
				ZebraLog.d(TAG, "QQ CameraMainActivity onActivityResult in RESULTCODE_BACK_TO_MOBILE_QQ in imagePath_qq=" + imagePath_qq);
				Uri uri_qq = Uri.fromFile(new File(imagePath_qq));
				Intent result_qq = new Intent();
				result_qq.setData(uri_qq);
				setResult(Activity.RESULT_OK, result_qq);
				finish();
			}
				break;
			case RESULTCODE_BACK_TO_THIRD_APP: {
				String imagePath = data.getExtras().getString("IMAGEPATH");
				Uri uri = Uri.fromFile(new File(imagePath));
				Intent result = new Intent();
				result.setData(uri);
				setResult(Activity.RESULT_OK, result);
				finish();
			}
				break;
			// With data, an empty path toasts and reopens the camera, and an existing file becomes
			// PHOTO_URI with PHOTO_JPEG_DATA cleared. A missing file changes nothing. Without
			// data, or on any exception, the camera is reopened.
			case RESULTCODE_CAMERA_FROM_CROP_TO_PREVIEW:
				try {
					if (data != null) {
						String cropPhotoPath = data.getStringExtra(OUTPUT_CROPPHOTO_PATH);
						ZebraLog.d(TAG, "CameraMainActivity onActivityResult CROP_PICTURE FINISHCROP_FROM_CROP_TO_PREVIEWPHOTO cropPhotoPath=" + cropPhotoPath);
						if (TextUtils.isEmpty(cropPhotoPath)) {
							Util.showToast(getThisActivity(), "抱歉，处理图片失败");
							gotoCameraActivity(TAKE_PICTURE_CODE_FINISH);
							// Leaves the inner switch, skipping the file check below.
							break;
						}
						File tmpFile = new File(cropPhotoPath);
						if (tmpFile.exists()) {
							WatermarkDataManager.getInstance().PHOTO_URI = Uri.fromFile(tmpFile);
							WatermarkDataManager.getInstance().PHOTO_JPEG_DATA = null;
						}
					} else {
						gotoCameraActivity(TAKE_PICTURE_CODE_FINISH);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Util.showToast(getThisActivity(), "抱歉，处理图片失败");
					gotoCameraActivity(TAKE_PICTURE_CODE_FINISH);
				}
				break;
			case WATERMARK_REQUEST_CHANGELOCATION:
				break;
			case EXIT_ZEBRA:
				finish();
				break;
			// Camera cancelled: photo data and templates are released, and the returned sid is
			// kept before finishing.
			case Activity.RESULT_CANCELED:
				WatermarkDataManager.getInstance().ReSetPhotoData();
				WatermarkDataManager.getInstance().ReleaseWatermarkData();
				if (data != null) {
					mWatermarkDataShowSid = data.getStringExtra(OUTPUT_WEATHERMARK_TEMPLATE_ID);
					ZebraLog.d(TAG, "CameraMainActivity onActivityResult RESULT_CANCELED mWatermarkDataShowSid=" + mWatermarkDataShowSid);
				}
				finish();
				break;
			case RESULTCODE_MUST_EXIT:
				break;
			case CAMERA_ERROR:
				DataReport.getInstance().report(ReportInfo.create(10, 43));
				Toast.makeText(getThisActivity(), "水印相机暂不支持当前机型", Toast.LENGTH_SHORT).show();
				ZebraLog.e("CameraMainActivity ", "CameraMainActivity 相机启动失败");
				finish();
				break;
			// Besides the dialog, SHOULD_KILL_PROCESS makes onDestroy end the process when exit is
			// allowed. The dialog cannot be cancelled, so only OK finishes the activity. If the
			// dialog cannot be shown, the activity finishes at once.
			case CAMERA_ERROR_DOUBLE_OPEN:
				ZebraLog.e("CameraMainActivity ", "CameraMainActivity 重复打开相机");
				SHOULD_KILL_PROCESS = true;
				try {
					AlertDialog.Builder builder = new AlertDialog.Builder(getThisActivity());
					builder.setCancelable(false);
					builder.setTitle(null);
					builder.setMessage("水印相机还未准备好，请再次启动水印相机");
					builder.setCancelable(false);
					builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
					builder.show();
				} catch (Exception e1) {
					e1.printStackTrace();
					finish();
				}
				break;
			case CAMERA_CREATE_PHOTO_FAIL:
				DataReport.getInstance().report(ReportInfo.create(10, 43));
				ZebraLog.e("CameraMainActivity ", "CameraMainActivity 相机创建图片失败");
				finish();
				break;
			case WATERMARK_AUTO_CANCEL:
				finish();
				break;
			// Preview finished: pending photo data is cleared first. isCancel reopens the camera.
			// Otherwise a non-empty IMAGEPATH is returned along with text, place, gps, topic and a
			// one-shot output_poi; with no path, the result is RESULT_CANCELED.
			case CAMERA_FROM_PREVIEW_TO_TAKEPHOTO:
				if (data != null) {
					mWatermarkDataShowSid = data.getStringExtra(OUTPUT_WEATHERMARK_TEMPLATE_ID);
					ZebraLog.d(TAG, "CameraMainActivity onActivityResult CAMERA_FROM_PREVIEW_TO_TAKEPHOTO mWatermarkDataShowSid=" + mWatermarkDataShowSid);
					ZebraLog.d(TAG, "CameraMainActivity onActivityResult CAMERA_FROM_PREVIEW_TO_TAKEPHOTO in");
				}
				WatermarkDataManager.getInstance().PHOTO_JPEG_DATA = null;
				WatermarkDataManager.getInstance().PHOTO_URI = null;
				if (data != null && data.getBooleanExtra("isCancel", false)) {
					gotoCameraActivity(TAKE_PICTURE_CODE_FINISH);
				} else {
					String pic_path = null;
					String userTextContent = "";
					String shareTopic = null;
					if (null != data) {
						pic_path = data.getStringExtra("IMAGEPATH");
						userTextContent = data.getStringExtra("USER_TEXT_CONTENT");
						shareTopic = data.getStringExtra("SHARETOPIC");
					}
					if (!TextUtils.isEmpty(pic_path)) {
						Uri uri = Uri.fromFile(new File(pic_path));
						Intent result = new Intent();
						result.setData(uri);
						// userText is always present. poiText is the current city, replaced by the
						// local photo city when CameraActivity.mChosenFilePath is set and that
						// city is known.
						HashMap<String, String> textMap = new HashMap<String, String>();
						if (!TextUtils.isEmpty(userTextContent)) {
							textMap.put("userText", userTextContent);
						} else {
							textMap.put("userText", "");
						}
						if (!TextUtils.isEmpty(DataManager.getInstance().getCurCityName())) {
							textMap.put("poiText", DataManager.getInstance().getCurCityName());
						}
						if (!TextUtils.isEmpty(CameraActivity.mChosenFilePath) && !TextUtils.isEmpty(DataManager.getInstance().getLocalPhotoCityName())) {
							textMap.put("poiText", DataManager.getInstance().getLocalPhotoCityName());
						}
						result.putExtra("userTextContent", textMap);
						double longtitude = DataManager.getInstance().getLongitude();
						double latitude = DataManager.getInstance().getLatitude();
						// gps is the longitude and the latitude joined by &; for example, 12.5 and
						// 3.0 give 12.5&3.0.
						result.putExtra("gps", longtitude + "&" + latitude);
						ZebraLog.d("zebra", "gps = " + longtitude + "&" + longtitude);
						result.putExtra("poi", DataManager.getInstance().getCurCityName());
						ZebraLog.d("zebra", "poi = " + DataManager.getInstance().getCurCityName());
						ZebraLog.d("zebra", "userTextContent = " + userTextContent);
						result.putExtra("SHARETOPIC", shareTopic);
						ZebraLog.d("zebra", "shareTopic = " + shareTopic);
						ZebraLog.d("zebra", "take photo return DataManager.getInstance().getpoi() = datamgr = " + DataManager.getInstance() + " ,poi "
								+ DataManager.getInstance().getPoi());
						// output_poi is sent once and then cleared, so a later result does not
						// repeat it.
						if (DataManager.getInstance().getPoi() != null) {
							result.putExtra("output_poi", DataManager.getInstance().getPoi());
							DataManager.getInstance().setPoi(null);
						}
						setResult(Activity.RESULT_OK, result);
						finish();
					} else {
						setResult(Activity.RESULT_CANCELED);
						finish();
					}
				}
				break;
			// Opens the crop screen for the picked path with request CROP_PICTURE; when data is
			// absent, nothing happens.
			case CAMERA_FROM_SELECTPHOTO_TO_CROP:
				if (data != null) {
					String photopath = data.getStringExtra("image_path");
					ZebraLog.d(TAG, "CameraMainActivity onActivityResult CAMERA_FROM_SELECTPHOTO_TO_CROP photopath=" + photopath);
					Intent intent1 = new Intent(getThisActivity(), PictureCropActivity.class);
					// PictureCropActivity reads the picture as the Uri extra "image_uri".
					intent1.putExtra("image_uri", photopath == null ? null : Uri.fromFile(new File(photopath)));
					intent1.putExtra(KEY_LOAD_FROM_THIRD_APP, mLoadFromThirdApp);
					startActivityForResult(PictureCropActivity.class, intent1, CROP_PICTURE);
				}
				break;
			default:
				finish();
				break;
			}
			break;
		// Returning from the guide pages opens the camera and records the update check.
		case GUIDE_PAGES:
			firstRun = true;
			gotoCameraActivity(TAKE_PICTURE_CODE_FINISH);
			CheckClientUpdate();
			break;
		// Shop results: a cancel after a download (Y) reloads templates, while OK adopts the
		// returned type and item ids. Either way, the display refreshes and the camera reopens.
		case CAMERA_TO_WATERMARKSHOP:
			if (resultCode == Activity.RESULT_CANCELED) {
				if (data != null) {
					String flag = data.getStringExtra(WATER_MARK_SHOP_HAS_DOWNLOAD_ZIP);
					if ("Y".equals(flag)) {
						initWatermarkData();
					}
				}
			} else if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					WatermarkDataManager.getInstance().mWatermarkDataShowTid = data.getStringExtra(INPUT_TIDFROMWATERMARKSHOP_PATH);
					mWatermarkDataShowSid = data.getStringExtra(INPUT_SIDFROMWATERMARKSHOP_PATH);
					initWatermarkData();
					ZebraLog.d(TAG,
							"CameraMainActivity onActivityResult CAMERA_TO_WATERMARKSHOP RESULTCODE_WATERMARKSHOP_TO_CAMERA_WITH_IDS mWatermarkDataShowTid="
									+ WatermarkDataManager.getInstance().mWatermarkDataShowTid);
					ZebraLog.d(TAG, "CameraMainActivity onActivityResult CAMERA_TO_WATERMARKSHOP RESULTCODE_WATERMARKSHOP_TO_CAMERA_WITH_IDS mWatermarkDataShowSid="
							+ mWatermarkDataShowSid);
				}
			}
			refreshData();
			gotoCameraActivity(TAKE_PICTURE_CODE_FINISH);
			break;
		// Feeds the crop result through the TAKE_PICTURE_CODE_FINISH branch above.
		case CROP_PICTURE:
			onActivityResult(TAKE_PICTURE_CODE_FINISH, RESULTCODE_CAMERA_FROM_CROP_TO_PREVIEW, data);
			break;
		default:
			finish();
			break;
		}
	}

	/**
	 * Chooses the camera size level from the memory class that ActivityManager reports: below 42
	 * gives 2, otherwise 0. For example, 32 gives 2 and 48 gives 0. The level is then handed to
	 * WatermarkShow.
	 */
	private void initWatermarkShow() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		int memorgsize = am.getMemoryClass();
		ZebraLog.d("CameraActivity", "CameraActivity onCreate memorgsize = " + memorgsize);
		if (memorgsize < 36) {
			CameraSizeLevel = 2;
		} else if (memorgsize < 42) {
			CameraSizeLevel = 2;
		} else {
			CameraSizeLevel = 0;
		}
		WatermarkShow.getInstance().InitWithContext(getThisActivity());
		WatermarkShow.getInstance().setCameraSize(CameraSizeLevel);
	}

	/**
	 * Resets the photo counter and loads templates for the current type.
	 */
	private void initWatermarkCamera() {
		takephototimes = 0;
		initWatermarkData();
	}

	/**
	 * Selects the type at tindex in DataManager's list, so tindex must be below the list size. It
	 * loads that type's available items with fresh date and weather JSON. SetWatermarkNowName then
	 * settles the sid, and the returned value is stored. An sindex of 0 clears the sid first,
	 * leaving the choice to WatermarkDataManager. The method ends by queuing a display refresh.
	 */
	public static void initWatermarkData(int tindex, int sindex) {
		String watermarkdata = ConsWatermarkDataJSONString();
		ArrayList<MarkTypeItem> list = DataManager.getInstance().getAllMarkTypes();
		ZebraLog.d(TAG, "CameraMainActivity initWatermarkData int int list.s=" + list.size());
		if (list != null && list.size() > 0) {
			{
				WatermarkDataManager.getInstance().mWatermarkDataShowTid = list.get(tindex).getTid();
				ArrayList<WaterMarkItem> waterMartItems = DataManager.getInstance().getAllAvailableWaterMarkItems(
						WatermarkDataManager.getInstance().mWatermarkDataShowTid);
				// A type with no available items leaves WatermarkDataManager's earlier data in
				// place.
				if (waterMartItems != null && waterMartItems.size() > 0) {
					WatermarkDataManager.getInstance().ReSetData(watermarkdata, null, waterMartItems);
				}
			}
		}

		if (sindex == 0) {
			mWatermarkDataShowSid = null;

		}
		mWatermarkDataShowSid = WatermarkDataManager.getInstance().SetWatermarkNowName(mWatermarkDataShowSid);
		WaterMarkShowRefresh();

	}

	/**
	 * Loads items for the current type. An unset or empty type uses the first entry in the list;
	 * otherwise the entry with an equal tid is used, and no match loads nothing. The sid is then
	 * applied, but unlike the two-argument form, its return value is not stored and no refresh is
	 * queued.
	 */
	private static void initWatermarkData() {
		String watermarkdata = ConsWatermarkDataJSONString();
		ArrayList<MarkTypeItem> list = DataManager.getInstance().getAllMarkTypes();
		int i = 0;
		ZebraLog.d(TAG, "CameraMainActivity initWatermarkData list.s=" + list.size());
		if (list != null && list.size() > 0) {
			for (i = 0; i < list.size(); i++) {
				MarkTypeItem tempmarktypeitem = (MarkTypeItem) list.get(i);
				if (WatermarkDataManager.getInstance().mWatermarkDataShowTid == null
						|| WatermarkDataManager.getInstance().mWatermarkDataShowTid.compareTo("") == 0) {
					ArrayList<WaterMarkItem> waterMartItems = DataManager.getInstance().getAllAvailableWaterMarkItems(tempmarktypeitem.getTid());
					if (waterMartItems != null && waterMartItems.size() > 0) {
						ZebraLog.d(TAG, "CameraMainActivity initWatermarkData waterMartItems.s=" + waterMartItems.size());
						WatermarkDataManager.getInstance().ReSetData(watermarkdata, null, waterMartItems);
					}
					break;
				} else if (WatermarkDataManager.getInstance().mWatermarkDataShowTid.compareTo(tempmarktypeitem.getTid()) == 0) {
					ArrayList<WaterMarkItem> waterMartItems = DataManager.getInstance().getAllAvailableWaterMarkItems(tempmarktypeitem.getTid());
					if (waterMartItems != null && waterMartItems.size() > 0) {
						WatermarkDataManager.getInstance().ReSetData(watermarkdata, null, waterMartItems);
					}
					break;
				}
			}
		}

		WatermarkDataManager.getInstance().SetWatermarkNowName(mWatermarkDataShowSid);
	}

	/**
	 * Builds the JSON of values that watermark templates fill in: date parts, time, week, morning
	 * or afternoon, the current week's days, weather, place and fixed asset names. An exception
	 * stops the filling, and whatever was put so far is returned.
	 */
	private static String ConsWatermarkDataJSONString() {
		JSONObject json = new JSONObject();
		String deviceName = "Android";
		String nickName = "nick";
		// Names longer than 10 chars are cut to their first 9 plus an ellipsis; a 12-char name,
		// for example, keeps 9 chars.
		if (nickName != null && nickName.length() > 10) {
			nickName = nickName.substring(0, 9) + "...";
		}
		try {
			String currentLocationStr = "abc";
			Calendar cal = Calendar.getInstance();
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			DateFormat pdf = new SimpleDateFormat("yyyy.MM.dd");
			DateFormat mdf = new SimpleDateFormat("M.d");
			String date = df.format(cal.getTime());
			String pointDate = pdf.format(cal.getTime());
			String monthDate = mdf.format(cal.getTime());
			if (date != null) {
				String[] temptime = date.split("-");
				if (temptime.length == 3) {
					json.put("year", temptime[0]);
					// month drops a leading zero through Integer.valueOf, while month0/month1 and
					// day0/day1 keep both digits. For example, a month part of 07 gives month 7,
					// month0 0 and month1 7.
					json.put("month", (Integer.valueOf(temptime[1])) + "");
					json.put("day", temptime[2]);
					try {
						String m0 = temptime[1].substring(0, 1);
						json.put("month0", "" + m0);
						String m1 = temptime[1].substring(1, 2);
						json.put("month1", "" + m1);
						String d0 = temptime[2].substring(0, 1);
						json.put("day0", "" + d0);
						String d1 = temptime[2].substring(1, 2);
						json.put("day1", "" + d1);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						// lunarDate keeps CalendarManager's text from index 6 onward; a failure
						// here skips only this field.
						json.put("lunarDate", (CalendarManager.getLunarDayOf(Integer.parseInt(temptime[0]), Integer.parseInt(temptime[1]), Integer.parseInt(temptime[2])))
								.substring(6));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			// Hour and time are read before the weekday loop below changes cal.
			int hour = cal.get(Calendar.HOUR_OF_DAY);// 24小时制
			String time = toTwoChars(hour) + ":" + toTwoChars(cal.get(Calendar.MINUTE));
			json.put("CurrentLocation", currentLocationStr);
			json.put("CurrentDate", date);
			json.put("CurrentTime", time);
			json.put("date", date);
			json.put("dateCN", DateUtil.getChineseMonthAndDay(cal));
			json.put("pointDate", pointDate);
			json.put("month.day", monthDate);
			json.put("time", time);
			// hh gives the 12-hour clock, so hour 13 shows as 01.
			json.put("time12", new SimpleDateFormat("hh:mm").format(cal.getTime()));
			String week = DateUtil.getWeek(date);
			ZebraLog.i("CameraMainActivity", "CameraMainActivity ConsWatermarkDataJSONString week=" + week);
			json.put("week", week);

			// Hours 0 to 11 count as morning (上午/AM) and hours 12 to 23 as afternoon (下午/PM).
			if (hour < 12) {
				json.put("moment", "上午");
				json.put("momentEN", "AM");
			} else {
				json.put("moment", "下午");
				json.put("momentEN", "PM");
			}

			// weekday0 to weekday6 hold the day of month for Calendar.SUNDAY (1) to
			// Calendar.SATURDAY (7) in the current week. The loop moves cal, so it must stay after
			// every use of the current time.
			for (int i = 1; i <= 7; i++) {
				cal.set(Calendar.DAY_OF_WEEK, i);
				json.put("weekday" + (i - 1), cal.get(Calendar.DAY_OF_MONTH) + "");
			}

			WeatherInfoItem weatherItem = DataManager.getInstance().getCurWeatherInfo();
			// putOpt skips null values, so missing weather fields are simply absent from the JSON.
			if (null != weatherItem) {
				json.putOpt("airHumidity", weatherItem.getAirHumidity());
				json.putOpt("airPollution", weatherItem.getAirPollution());
				json.putOpt("cityName", weatherItem.getCityName());
				json.putOpt("hightTemperature", weatherItem.getHightTemperature());
				json.putOpt("lowTemperature", weatherItem.getLowTemperature());
				json.putOpt("pm2_5", weatherItem.getPm2_5());
				json.putOpt("postcode", weatherItem.getPostcode());
				json.putOpt("temperature", weatherItem.getRealTimeTemperature());
				json.putOpt("sunRiseTime", weatherItem.getSunRiseTime());
				json.putOpt("sunSetTime", weatherItem.getSunSetTime());
				json.putOpt("weatherText", weatherItem.getWeatherPhenomena());
				json.putOpt("windDirection", weatherItem.getWindDirection());
				json.putOpt("windPower", weatherItem.getWindPower());
				json.putOpt("city", weatherItem.getCityName());
			}
			json.put("GoodMorningIcon", "bg_watermarkcamera_watermark1.png");
			json.put("GoodNightIcon", "bg_watermarkcamera_watermark2.png");
			json.put("RedHeartBackground", "bg_watermarkcamera_watermark4.9.png");
			json.put("MySelfText", "我");
			json.put("RedHeartIcon", "icon_watermarkcamera_watermark4.png");
			json.put("NickNameDotDeviceInfo_180", nickName + deviceName);
			json.put("NickNameDotDeviceInfo_195", nickName + deviceName);
			json.put("iAmHereBackground", "img_watermarkcamera_watermark7.png");
			json.put("LocationBackground", "bg_watermarkcamera_watermark7.png");
			// The same date with dots in place of dashes, matching pointDate.
			json.put("CurrentDateDot", date.replace('-', '.'));
			json.put("GoBackground", "bg_watermarkcamera_yellowdiamond1.png");
			json.put("DeliciousBackground", "bg_watermarkcamera_yellowdiamond2.png");
			json.put("LovelyIcon", "bg_watermarkcamera_yellowdiamond3.png");
			json.put("CurrentDateAndTime", date + "  " + time);

			LocNameAndType locationinfo = DataManager.getInstance().getCurrentLocInfo();
			if (null != locationinfo) {
				json.put("placeOrCity", locationinfo.name);
				json.put("country", locationinfo.countryName);
				ZebraLog.d(TAG, "CameraMainActivity ConsWatermarkDataJSONString locationinfo.type=" + locationinfo.type);
				json.put("poiType", locationinfo.type);
				ZebraLog.d(TAG, "CameraMainActivity ConsWatermarkDataJSONString locationinfo.name=" + locationinfo.name);
				ZebraLog.d(TAG, "CameraMainActivity ConsWatermarkDataJSONString locationinfo.countryName=" + locationinfo.countryName);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/** Two-digit time part; DateUtil holds the rule. */
	public static String toTwoChars(int i) {
		return DateUtil.toTwoChars(i);
	}

	/**
	 * Queues at most one RECEIVE_WATERMARK_DATA: pending copies are removed before sending, so
	 * rapid calls collapse into a single refreshData on the handler. Nothing happens until
	 * InitBaseData installs the handler.
	 */
	public static void WaterMarkShowRefresh() {
		if (DataManager.getInstance().getCameraMainHandler() != null) {
			DataManager.getInstance().getCameraMainHandler().removeMessages(RECEIVE_WATERMARK_DATA);
			DataManager.getInstance().getCameraMainHandler().sendEmptyMessage(RECEIVE_WATERMARK_DATA);
		}
	}

	/**
	 * Opens QzoneCameraActivity without animation. connectionDlg is cleared, so later resumes skip
	 * the network branch. The notification tag is forwarded once and then reset. The sid, the
	 * fixed 800 by 600 size, the IsDownStrategy result and the third-app flag go along. The
	 * request code is also kept in mWatermarkCameraStatus.
	 */
	private void gotoCameraActivity(int requestCode) {
		ZebraLog.d(TAG, "CameraMainActivity gotoCameraActivity requestCode=" + requestCode);
		connectionDlg = null;
		mWatermarkCameraStatus = requestCode;
		Intent intent = new Intent(getThisActivity(), QzoneCameraActivity.class);
		if (fromNotificationTag) {
			fromNotificationTag = false;
			intent.putExtra(FROM_NOTIFICATION_TAG, true);
			intent.putExtra(FROM_NOTIFICATION_KEYNAME, fromNotificationKeyName);
		}
		if (mFrom == FROM_WATERMARK_ENTRANCE) {
			intent.putExtra(INPUT_CURRENT_INDEX, mWatermarkDataShowSid);
		} else {
			intent.putExtra(INPUT_CURRENT_INDEX, mWatermarkDataShowSid);
		}
		intent.putExtra("PicHeight", 800);
		intent.putExtra("PicWidth", 600);
		intent.putExtra("isDownStrategy", IsDownStrategy());
		intent.putExtra(KEY_LOAD_FROM_THIRD_APP, mLoadFromThirdApp);
		firstRun = false;
		startActivityForResult(QzoneCameraActivity.class, intent, requestCode);
		overridePendingTransition(0, 0);

	}

	/**
	 * Opens GalleryActivity as the watermark shop with the given extras. Its result comes back
	 * under requestCode and is handled in the CAMERA_TO_WATERMARKSHOP branch.
	 */
	private void gotoWatermarkShopActivity(int requestCode, Bundle extras) {
		ZebraLog.d(TAG, "CameraMainActivity gotoWatermarkShopActivity requestCode=" + requestCode);
		mWatermarkCameraStatus = requestCode;
		Intent intent = new Intent(getThisActivity(), GalleryActivity.class);
		if (extras != null) {
			intent.putExtras(extras);
		}
		intent.putExtra(KEY_LOAD_FROM_THIRD_APP, mLoadFromThirdApp);
		startActivityForResult(GalleryActivity.class, intent, requestCode);
		overridePendingTransition(R.anim.zebra_right_in, R.anim.zebra_left_out);
	}

	public static void refreshData() {
		ZebraLog.d("CameraActivity", "CameraMainActivity refreshData in");
		if (WatermarkShow.getInstance() != null) {
			WatermarkShow.getInstance().RefreshData();
		}
	}

	/**
	 * Chooses the starting watermark and opens the next screen. Priority goes to a push sid, then
	 * the first operation item whose time window includes now, then the last item whose two times
	 * both parse to 0, and finally the current sid. Example: item A (0, 0) and item B (a window
	 * around now) give B. A push goes through dealWithPushRequest, and the camera opens when that
	 * returns false. The update report is always recorded.
	 */
	public void ConnectAnd2Camera() {
		ZebraLog.d("Zebra", "CameraMainActivity ConnectAnd2Camera in");
		firstRun = false;
		String pushSid = DataManager.getInstance().getPushSid();
		boolean pushtype = DataManager.getInstance().isJmpToWmShop();
		String sceneId = DataManager.getInstance().getPushSceneId();

		String opSid = null;
		String defaultOpSid = null;
		List<WMopDataItem> list = DataManager.getInstance().getOpDataList();
		if (null != list && list.size() != 0) {
			for (WMopDataItem item : list) {
				long bgTime = Util.toMilliseconds(item.getBgTime(), "yyyy-MM-dd HH:mm:ss");
				long edTime = Util.toMilliseconds(item.getEndTime(), "yyyy-MM-dd HH:mm:ss");

				if (bgTime == 0 && edTime == 0) {
					defaultOpSid = item.getWmId();
				} else {
					long now = System.currentTimeMillis();
					ZebraLog.d("zebra", "bgTime, edTime, now = " + bgTime + " , " + edTime + " , " + now);
					// Both bounds are exclusive, so an item whose start equals now is skipped.
					if (bgTime < now && edTime > now) {
						opSid = item.getWmId();
						break;
					}
				}
			}
		}
		if (!TextUtils.isEmpty(pushSid)) {
			mWatermarkDataShowSid = pushSid;
			if (!dealWithPushRequest(pushtype, pushSid, sceneId)) {
				gotoCameraActivity(TAKE_PICTURE_CODE_FINISH);
			}
		} else {
			if (!TextUtils.isEmpty(opSid)) {
				mWatermarkDataShowSid = opSid;
				gotoCameraActivity(TAKE_PICTURE_CODE_FINISH);
			} else if (!TextUtils.isEmpty(defaultOpSid)) {
				mWatermarkDataShowSid = defaultOpSid;
				gotoCameraActivity(TAKE_PICTURE_CODE_FINISH);
			} else {
				gotoCameraActivity(TAKE_PICTURE_CODE_FINISH);
			}
		}
		CheckClientUpdate();
	}

	/**
	 * Sets the reported flag from the server reply. Only a JSON object whose Succ is 1 counts.
	 * Empty data, another JSON type, a missing Succ or a parse error leave the flag false, so the
	 * next launch submits again. Example: {"Succ":1} keeps the flag true, while {"Succ":0} resets
	 * it.
	 */
	@Override
	public void onSvrReceive(String data) {
		ZebraLog.d("onSvrReceive", "onSvrReceive data = " + data);

		JSONTokener token;
		boolean isSended = false;

		if (!TextUtils.isEmpty(data)) {
			try {
				token = new JSONTokener(data);
				Object obj = token.nextValue();
				if (obj instanceof JSONObject) {
					JSONObject jsObj = (JSONObject) obj;
					int ret = jsObj.getInt("Succ");
					if (ret == 1) {
						isSended = true;
						GlobalConfig.setAppResourceReported(true);
					}
				}
			} catch (JSONException e) {
				ZebraLog.e("onSvrReceive", "json parse error.", e);
			}
		}

		if (!isSended) {
			GlobalConfig.setAppResourceReported(false);
		}
	}

	/**
	 * A notification_request extra stores its code (default 0) and sets the report launch mode to
	 * 2. This runs in onCreate before the reports that read the mode.
	 */
	private void getNotificationRequest() {
		Bundle extras = this.getIntent().getExtras();
		if (extras != null && extras.containsKey("notification_request")) {
			notificationRequestCode = extras.getInt("notification_request", 0);
			// 从通知启动
			DataReport.getInstance().setLaunchMode("2");
		}
	}

	/**
	 * Registered by onResume while offline. It ignores loss of connection; on the first connected
	 * broadcast it dismisses the dialog, opens the camera and unregisters itself. Using dismiss
	 * rather than cancel keeps onCancel from opening the camera a second time.
	 */
	class NetstateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!Util.hasNetworkConnection(mContext)) {
				ZebraLog.d("Check connection", "closed");
			} else {
				ZebraLog.d("Check connection", "opened");
				if (connectionDlg != null) {
					connectionDlg.dismiss();
				}

				ConnectAnd2Camera();
				unregisterReceiver(this);
				netstateReceiver = null;
				ZebraLog.d("Check connection", "unregister");
			}
		}
	}

	/**
	 * Only logs timing; no start-up work is tied to window focus.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		long time_cameramainshow = System.currentTimeMillis();
		ZebraLog.d(TAG, "zebra watermark startup show view start time = " + time_cameramainshow);
		ZebraLog.d("STARTUPTIMELOG", "[STARTUPTIMELOG]cameramainactivity onWindowFocusChanged time : " + System.currentTimeMillis() + ";hasFocus=" + hasFocus);
	}

	/**
	 * Returns true only when it opened the watermark shop (type true). On the camera path it
	 * stores the sid, reloads templates, and arms the notification tag when sceneId is set. It
	 * then returns false, so the caller opens the camera. Exceptions also return false.
	 */
	private boolean dealWithPushRequest(boolean type, String sid, String sceneId) {
		try {
			if (type) {
				Bundle extrasToWatermarkshop = new Bundle();
				extrasToWatermarkshop.putString("key_water_mark_item_id", sid);
				gotoWatermarkShopActivity(CAMERA_TO_WATERMARKSHOP, extrasToWatermarkshop);
			} else {
				if (!TextUtils.isEmpty(sid)) {
					mWatermarkDataShowSid = sid;
					initWatermarkData();
					if (!TextUtils.isEmpty(sceneId)) {
						fromNotificationTag = true;
						fromNotificationKeyName = sceneId;
					}
					return false;
				}
				return false;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns true and takes no other action.
	 */
	@Override
	public boolean onBackPressed() {
		return true;
	}
}
