/*
 * Queues usage events as ReportInfo objects, keeps the queue persisted as JSON in
 * SharedPreferences, and uploads it in batches. init or initForQZone sets up the preferences and
 * device fields first. reportSync then stamps each event through updateReportInfo, appends it and
 * rewrites the stored copy. sendReport moves up to 30 events into mUploadData and posts a
 * ReportRunnable on the task thread, which encodes a UniPacket, posts it over HTTP and messages
 * mHandler with the result. A success sends the next batch; a failure puts the batch back and
 * retries.
 */
package com.tencent.zebra.util.report;

import CommonClientInterface.stReqComm;
import CommonClientInterface.stReqHeader;
import CommonClientInterface.stRspHeader;

import DCClientInterface.stDataCollectionReq;
import DCClientInterface.stDataPackage;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.qq.jce.wup.UniPacket;
import com.tencent.zebra.logic.datamgr.DataManager;
import com.tencent.zebra.ui.camera.CameraMainActivity;
import com.tencent.zebra.util.AddressUtil;
import com.tencent.zebra.util.SdkUtils;
import com.tencent.zebra.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;

public class DataReport {
	private static final String TAG = DataReport.class.getSimpleName();
	private static final boolean DEBUG = false;

	/**
	 * mFailTimes counts consecutive failures and a resend happens while it is at most 3, so
	 * failures 1 to 3 each resend and the fourth stops. That is the first try plus three retries,
	 * after which the counter resets to 0.
	 */
	private static final int REPORT_MAX_RETRY_TIMES = 3;
	/**
	 * Upper bound on events taken by one sendReport call; anything beyond it stays queued for the
	 * next batch.
	 */
	private static final int REPORT_NUM_PER_TIME = 30;
	private static final int CODE_UPLOAD_SUCCESS = 1;
	private static final int CODE_UPLOAD_FAIL = 2;
	

	private Context mContext;
	private SharedPreferences mPrefs;
	
	/**
	 * Runs each ReportRunnable so encoding and the HTTP call happen off the caller's thread.
	 */
	private CommonTaskThread mTaskThread = new CommonTaskThread("ClickReport");
	/**
	 * Created eagerly when the class loads; mHandler below is built in the same constructor.
	 */
	private static DataReport instance = new DataReport();

	/**
	 * Pending events, and also the lock object for every compound step on the queue; init and
	 * initForQZone replace it with the synchronized list returned by readData.
	 */
	private List<ReportInfo> mStoredData = Collections.synchronizedList(new ArrayList<ReportInfo>());
	/**
	 * Batch currently in flight; null means none, which is what canStartReport and the handler
	 * check.
	 */
	private List<ReportInfo> mUploadData = null;
	private static final String KEY_DATA_REPORT = "data_report";
	/**
	 * Static and seeded at class load, then reset each time sendReport takes a batch;
	 * canStartReport measures the two-minute timeout from it.
	 */
	private static long mLastReportTime = SystemClock.uptimeMillis();

	/**
	 * Static so the static buildHeader can put it into every request header; 0 until setUin is
	 * called.
	 */
	private static long mUin;
	private String mCamera = "-1";
	private String mFlashlight = "-1";
	private String mResolution = "-1";
	private String mMarket = "-1";
	/**
	 * Static for the same reason as mUin: buildHeader reads both this and mDevId.
	 */
	private static String mVersion = "-1";
	private static String mDevId = "-1";
	private String mLaunchMode = "1";
	private AtomicBoolean mAlreadyInit = new AtomicBoolean(false);
	private AtomicInteger mFailTimes = new AtomicInteger(0);
	/**
	 * Used both as the preference key and as the file name under the external storage root in
	 * getUUID.
	 */
	private static final String PREF_UUID = "wm_uuid";
	/**
	 * Attached only to opl2 5 events, and only when non-empty.
	 */
	private String mInitialsize = "";

	public static DataReport getInstance() {
		return instance;
	}

	/**
	 * The first call binds the context and prefs, builds device data (which needs mPrefs), loads
	 * the stored queue, and merges events from the second preferences file. Later calls only
	 * merge. saveData runs before clearQZoneData so merged events are in this object's own prefs
	 * before the source copy is removed; clearing keeps them from being merged twice.
	 */
	public void init(Context context) {
		if (mAlreadyInit.get()) {
			try {
				if (mStoredData != null) {
					mStoredData.addAll(readQZoneData(context));
					saveData();
					clearQZoneData(context);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			mContext = context;
			mPrefs = mContext.getSharedPreferences("MOB_QZONE_WMC_zebra_data_upload",
					Context.MODE_PRIVATE);
			initBaseData();
			mStoredData = readData();
			mStoredData.addAll(readQZoneData(context));
			saveData();
			clearQZoneData(context);
			mAlreadyInit.set(true);
		}
	}
	
	/**
	 * Uses the second preferences file as its own store. On SDK above 10 it opens the file with
	 * MODE_MULTI_PROCESS so it is reloaded when another process writes it. It leaves mAlreadyInit
	 * unset and merges nothing.
	 */
	public void initForQZone(Context context) {
		mContext = context;
		int model = (Build.VERSION.SDK_INT > 10) ? Context.MODE_MULTI_PROCESS
				: Context.MODE_PRIVATE;
		mPrefs = mContext.getSharedPreferences("qzone_MOB_QZONE_WMC_zebra_data_upload", model);
		initBaseData();
		mStoredData = readData();
	}

	/**
	 * Returns true when no batch is in flight. A batch older than 120000 ms is treated as lost: it
	 * is put back into the queue and the check passes. For example, a batch taken at 1000 and
	 * checked at 125000 is 124000 ms old, so it is restored and true is returned.
	 */
	public synchronized boolean canStartReport() {
		if (mUploadData != null) {
			if (SystemClock.uptimeMillis() - mLastReportTime > 120000) {
				// 超过2分钟
				restoreUploadData();
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Takes events from the head of the queue, so with 45 stored the first 30 go out and 15
	 * remain. saveData runs after the removal, so until the handler or a restore handles the batch
	 * it exists only in memory. An empty queue posts nothing and leaves mUploadData untouched.
	 */
	public synchronized void sendReport() {
		try {
			log("---------- sendReport");
			if (mStoredData.isEmpty()) {
				log("---------- mStoredData is empty");
			} else {
				mUploadData = new ArrayList<ReportInfo>();
				synchronized (mStoredData) {
					log("---------- mStoredData size = " + mStoredData.size());
					if (mStoredData.size() <= REPORT_NUM_PER_TIME) {
						mUploadData = new ArrayList<ReportInfo>(mStoredData);
						mStoredData.clear();
					} else {
						mUploadData = new ArrayList<ReportInfo>(mStoredData.subList(0,
								REPORT_NUM_PER_TIME));
						// Clearing the subList view removes those entries from the backing queue
						// itself.
						mStoredData.subList(0, REPORT_NUM_PER_TIME).clear();
					}
					saveData();
					mLastReportTime = SystemClock.uptimeMillis();
				}

				// Posted outside the queue lock; the runnable holds the same list object as
				// mUploadData.
				mTaskThread.post(new ReportRunnable(mUploadData, mHandler));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts a new thread per event and prepares a Looper on it before reportSync runs; loop() is
	 * never called there.
	 */
	public void report(final ReportInfo reportObj) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (Looper.myLooper() == null) {
					Looper.prepare();
				}

				reportSync(reportObj);
			}
		}).start();
	}
	
	/**
	 * Persists the whole queue on every event, so each call costs a full JSON rewrite of every
	 * stored entry.
	 */
	public void reportSync(ReportInfo reportObj) {
		try {
			updateReportInfo(reportObj);
			synchronized (mStoredData) {
				mStoredData.add(reportObj);
				saveData();

				log(reportObj.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setCamera(String camera) {
		this.mCamera = camera;
	}

	public void setFlashlight(String flashlight) {
		this.mFlashlight = flashlight;
	}

	public void setLaunchMode(String lauchMode) {
		this.mLaunchMode = lauchMode;		
	}
	
	public String getLauchMode() {
		return mLaunchMode;
	}
	
	public void setMarket(String market) {
		this.mMarket = market;
	}

	/**
	 * Writes the static field, so the value is shared with buildHeader.
	 */
	public void setUin(long uin) {
		this.mUin = uin;
	}
	
	public void setInitialsize(String initialsize) {
		mInitialsize = initialsize;
	}

	// 上传失败后恢复
	public synchronized void restoreUploadData() {
		// Appends the batch at the tail, so events queued meanwhile now come before it. Nulling
		// mUploadData lets canStartReport pass again.
		try {
			synchronized (mStoredData) {
				log("------- start restoreUploadData");
				if (mUploadData != null && mUploadData.size() > 0) {
					log("restoreUploadData size=" + mUploadData.size());
					mStoredData.addAll(mUploadData);
					saveData();
					mUploadData = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Market and version are fixed strings. Resolution is width*height, for example "1080*1920".
	 * The device id is the UUID with its dashes removed, then "imei", then the IMEI or "0", so a
	 * UUID "ab-cd" with no IMEI gives "abcdimei0". getUUID reads mPrefs, so mPrefs must be set
	 * before this runs.
	 */
	private void initBaseData() {
		try {
			mMarket = "app_source_id";
			mVersion = "1.0.0";

			DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
			mResolution = new StringBuilder().append(displayMetrics.widthPixels).append("*")
					.append(displayMetrics.heightPixels).toString();
			// 采用UUID + pref机制，而不是uin。
			String uid = getUUID(mContext).replace("-", "");
			String imei = Util.getImei(mContext);
			imei = TextUtils.isEmpty(imei) ? "0" : imei;
			mDevId = new StringBuilder().append(uid).append("imei").append(imei).toString();

			AndroidDevice.Instance().initialize(mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 返回网络类型 WIFI|2G|3G|NONE
	private String getNetworkState() {
		// Codes: "0" 2G, "1" 3G, "2" WIFI, "3" no network. "4" stays when the active network is
		// null or not mobile, or when a check throws.
		String ret = "4";
		try {
			if (!AndroidDevice.Instance().isNetworkAvailable()) {
				ret = "3"; // NONE
			} else if (AndroidDevice.Instance().isViaWIFI()) {
				ret = "2"; // WIFI
			} else {
				ConnectivityManager connectivityManager = (ConnectivityManager) mContext
						.getSystemService(Context.CONNECTIVITY_SERVICE);

				NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

				if (networkInfo != null) {
					if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
						if (AndroidDevice.Instance().is2GRadio()) {
							ret = "0"; // 2G
						} else {
							ret = "1"; // 3G
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Serializes under the queue lock and writes with commit, which blocks until the write is
	 * done. An empty queue still yields "[]", which is non-empty, so the stored value is
	 * overwritten and the old events are dropped. On OutOfMemoryError it sets the activity's kill
	 * flag and requests GC.
	 */
	private void saveData() {
		if (mStoredData == null) {
			return;
		}

		try {
			String jsonStr = null;
			synchronized (mStoredData) {
				JSONArray jsonArray = new JSONArray();
				for (ReportInfo info : mStoredData) {
					jsonArray.put(info.toJsonString());
				}
				jsonStr = jsonArray.toString();
			}

			if (!TextUtils.isEmpty(jsonStr)) {
				SharedPreferences.Editor editor = mPrefs.edit();
				editor.putString(KEY_DATA_REPORT, jsonStr);
				editor.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			CameraMainActivity.SHOULD_KILL_PROCESS = true;
			System.gc();
		}
	}

	/**
	 * tmpArr replaces the empty default only after the loop finishes, so any malformed entry makes
	 * the whole result empty rather than partial.
	 */
	private List<ReportInfo> readData() {
		List<ReportInfo> results = Collections.synchronizedList(new ArrayList<ReportInfo>());
		try {
			List<ReportInfo> tmpArr = null;
			String jsonStr = mPrefs.getString(KEY_DATA_REPORT, null);
			if (!TextUtils.isEmpty(jsonStr)) {
				JSONArray jsonArray = new JSONArray(jsonStr);
				tmpArr = new ArrayList<ReportInfo>(jsonArray.length());
				for (int i = 0; i < jsonArray.length(); ++i) {
					ReportInfo resultInfo = new ReportInfo(jsonArray.getString(i));
					tmpArr.add(resultInfo);
				}
			}

			if (tmpArr != null) {
				results = Collections.synchronizedList(tmpArr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return results;
	}

	/**
	 * Same parsing rules as readData, but it reads the second preferences file through the given
	 * context rather than mPrefs.
	 */
	private List<ReportInfo> readQZoneData(Context context) {
		List<ReportInfo> results = Collections.synchronizedList(new ArrayList<ReportInfo>());
		try {
			List<ReportInfo> tmpArr = null;
			int model = (Build.VERSION.SDK_INT > 10) ? Context.MODE_MULTI_PROCESS
					: Context.MODE_PRIVATE;
			SharedPreferences prefs = context.getSharedPreferences(
					"qzone_MOB_QZONE_WMC_zebra_data_upload", model);
			String jsonStr = prefs.getString(KEY_DATA_REPORT, null);
			if (!TextUtils.isEmpty(jsonStr)) {
				JSONArray jsonArray = new JSONArray(jsonStr);
				tmpArr = new ArrayList<ReportInfo>(jsonArray.length());
				for (int i = 0; i < jsonArray.length(); ++i) {
					ReportInfo resultInfo = new ReportInfo(jsonArray.getString(i));
					tmpArr.add(resultInfo);
				}
			}

			if (tmpArr == null) {
				log("readQZoneData list is empty");
			} else {
				log("readQZoneData size=" + tmpArr.size());

				results = Collections.synchronizedList(tmpArr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return results;
	}

	private void clearQZoneData(Context context) {
		try {
			int model = (Build.VERSION.SDK_INT > 10) ? Context.MODE_MULTI_PROCESS
					: Context.MODE_PRIVATE;
			SharedPreferences prefs = context.getSharedPreferences(
					"qzone_MOB_QZONE_WMC_zebra_data_upload", model);
			SharedPreferences.Editor editor = prefs.edit();
			editor.remove(KEY_DATA_REPORT);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 按opl2类型补充网络、位置和相机信息
	private void updateReportInfo(ReportInfo reportObj) {
		if (reportObj != null) {
			try {
				reportObj.setOptime(String.valueOf(System.currentTimeMillis()));
				reportObj.setResolution(mResolution);
				reportObj.setMarket(mMarket);
				reportObj.setUin(mUin);

				if (reportObj.getOpl2() == 1 || reportObj.getOpl2() == 2) {
					reportObj.setNet(getNetworkState());
					updateReportGps(reportObj);
				} else if (reportObj.getOpl2() == 4) {
					reportObj.setCamera(mCamera);
					reportObj.setFlashlight(mFlashlight);
				} else if (reportObj.getOpl2() == 5) {
					reportObj.setNet(getNetworkState());
					updateReportGps(reportObj);
					if(!TextUtils.isEmpty(mInitialsize)) {
						reportObj.setInitialsize(mInitialsize);
					}
				} else if (reportObj.getOpl2() == 8) {
					reportObj.setNet(getNetworkState());
				} else if (reportObj.getOpl2() == 13
						|| reportObj.getOpl2() == 14
						|| reportObj.getOpl2() == 15
						|| reportObj.getOpl2() == 16
						|| reportObj.getOpl2() == 17
						|| reportObj.getOpl2() == 18) {
					reportObj.setNet(getNetworkState());
					updateReportGps(reportObj);
					reportObj.setCamera(mCamera);
					reportObj.setFlashlight(mFlashlight);
				} else if (reportObj.getOpl2() == 20
						|| reportObj.getOpl2() == 21) {
					reportObj.setNet(getNetworkState());
					updateReportGps(reportObj);
				} else if (reportObj.getOpl2() == 24
						|| reportObj.getOpl2() == 25) {
					reportObj.setNet(getNetworkState());
				} else if (reportObj.getOpl2() == 26
						|| reportObj.getOpl2() == 27
						|| reportObj.getOpl2() == 28
						|| reportObj.getOpl2() == 29
						|| reportObj.getOpl2() == 30
						|| reportObj.getOpl2() == 31) {
					reportObj.setNet(getNetworkState());
					updateReportGps(reportObj);
					reportObj.setCamera(mCamera);
					reportObj.setFlashlight(mFlashlight);
				} else if (reportObj.getOpl2() == 33
						|| reportObj.getOpl2() == 34) {
					reportObj.setNet(getNetworkState());
					updateReportGps(reportObj);
				} else if (reportObj.getOpl2() == 35) {
					reportObj.setNet(getNetworkState());
					updateReportGps(reportObj);
				} else if (reportObj.getOpl2() == 36) {
					reportObj.setNet(getNetworkState());
				} else if (reportObj.getOpl2() == 37) {
					reportObj.setNet(getNetworkState());
					updateReportGps(reportObj);	
				} else if (reportObj.getOpl2() == 38 ||
						reportObj.getOpl2() == 39 ||
						reportObj.getOpl2() == 40 ||
						reportObj.getOpl2() == 44 ||
						reportObj.getOpl2() == 45 ||
						reportObj.getOpl2() == 22 ||
						reportObj.getOpl2() == 23 ||
						reportObj.getOpl2() == 24 ||
						reportObj.getOpl2() == 46 ||
						reportObj.getOpl2() == 47 ||
						reportObj.getOpl2() == 48) {
					reportObj.setNet(getNetworkState());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The casts truncate, so a longitude of 113.9 is stored as 113. Nothing is set when either
	 * coordinate equals 9E08.
	 */
	private void updateReportGps(ReportInfo reportObj) {
		try {
			double lon = DataManager.getInstance().getLongitude();
			double lat = DataManager.getInstance().getLatitude();
			if (lat != 9E08 && lon != 9E08) {
				reportObj.setGpslon((long) lon);
				reportObj.setGpslat((long) lat);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * When external storage is mounted, it checks the file first, then the prefs, then makes a new
	 * random UUID. The value found is copied to whichever store lacks it or differs, so both end
	 * up holding the same id. When storage is unmounted, only the prefs are used. An exception in
	 * the inner block falls back to the prefs path, and only the outer catch can leave the result
	 * empty.
	 */
	private String getUUID(Context context) {
		String ret = "";
		try {
			try {
				// 从SD卡读取
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					ret = readStringFromSD(PREF_UUID);
					if (TextUtils.isEmpty(ret)) {
						// 从pref读取
						ret = mPrefs.getString(PREF_UUID, "");
						if (TextUtils.isEmpty(ret)) {
							// 生成新的UUID
							ret = UUID.randomUUID().toString();
							writeToSD(PREF_UUID, ret);
							// 更新到pref
							SharedPreferences.Editor editor = mPrefs.edit();
							editor.putString(PREF_UUID, ret);
							editor.commit();
						} else {
							// 从pref读取到UUID，设置到SD卡
							writeToSD(PREF_UUID, ret);
						}
					} else {
						// 更新到pref
						String pref = mPrefs.getString(PREF_UUID, "");
						if (TextUtils.isEmpty(pref) || !pref.equals(ret)) {
							SharedPreferences.Editor editor = mPrefs.edit();
							editor.putString(PREF_UUID, ret);
							editor.commit();
						}
					}
				} else {
					// 统一放入sp保存
					ret = mPrefs.getString(PREF_UUID, "");
					if (TextUtils.isEmpty(ret)) {
						// 生成新的UUID
						ret = UUID.randomUUID().toString();
						// 更新到pref
						SharedPreferences.Editor editor = mPrefs.edit();
						editor.putString(PREF_UUID, ret);
						editor.commit();
					}
				}
			} catch (Exception e) {
				// pref中获取
				ret = mPrefs.getString(PREF_UUID, "");
				if (TextUtils.isEmpty(ret)) {
					// 生成新的UUID
					ret = UUID.randomUUID().toString();
					// 更新到pref
					SharedPreferences.Editor editor = mPrefs.edit();
					editor.putString(PREF_UUID, ret);
					editor.commit();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Returns an empty string when storage is unmounted or the file is missing. Each byte is cast
	 * straight to a char, so only single-byte text such as a UUID string comes back unchanged.
	 */
	private String readStringFromSD(String filePath) {
		// 如果手机不支持SD卡则返回空字符串
		String result = "";
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return result;
		}

		StringBuffer buffer = new StringBuffer();
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + filePath);
		if (!file.exists()) {
			return result;
		}

		FileInputStream fin = null;
		try {
			fin = new FileInputStream(file);
			int c = -1;
			while ((c = fin.read()) != -1) {
				buffer.append((char) c);
			}
			fin.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fin != null) {
					fin.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		result = buffer.toString();
		return result;
	}

	/**
	 * Creates missing parent directories and the file, then overwrites it, since append is false.
	 * Returns true only after the write call completes without an exception.
	 */
	private boolean writeToSD(String filePath, String content) {
		boolean result = false;
		FileOutputStream fout = null;
		try {
			File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator + filePath);
			if (!file.exists()) {
				File dir = new File(file.getParent());
				if (!dir.exists()) {
					dir.mkdirs();
				}
				file.createNewFile();
			}

			byte[] buf = content.getBytes("UTF-8");
			fout = new FileOutputStream(file, false);
			fout.write(buf);
			result = true;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fout != null) {
					fout.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Built with the no-argument constructor, so it delivers messages on the Looper of the thread
	 * that constructed the singleton. On success it clears the batch, then either sends the next
	 * batch or resets the failure count when the queue is empty. On failure it restores the batch
	 * and retries until mFailTimes exceeds REPORT_MAX_RETRY_TIMES.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == CODE_UPLOAD_SUCCESS) {
				log("Report handleMessage CODE_UPLOAD_SUCCESS");
				synchronized (DataReport.this.mStoredData) {
					DataReport.this.mUploadData = null;

					if (DataReport.this.mStoredData == null
							|| DataReport.this.mStoredData.size() == 0) {
						log("Report handleMessage finish all");

						DataReport.this.mFailTimes.set(0);
					} else {
						log("Report handleMessage not all");
						DataReport.this.sendReport();
					}
				}

			} else if (msg.what == CODE_UPLOAD_FAIL) {
				log("Report handleMessage CODE_UPLOAD_FAIL");

				DataReport.this.restoreUploadData();
				DataReport.this.mFailTimes.addAndGet(1);
				if (DataReport.this.mFailTimes.get() <= REPORT_MAX_RETRY_TIMES) {
					log("Report handleMessage less than retry times");

					DataReport.this.sendReport();
				} else {
					log("Report handleMessage more than retry times, STOP");

					DataReport.this.mFailTimes.set(0);
				}
			}
		}
	};

	private static void writeTestLog(UniPacket reqPack) {
	}

	private static void log(String msg) {
	}

	/**
	 * Connect and read timeouts are both 30 s. On success the client stays open so the caller can
	 * still stream the response entity; on an exception the connection manager is shut down and
	 * null is returned.
	 */
	private static HttpResponse postContent(String urlStr, byte[] data) {
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpParams httpParameters = httpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 30 * 1000);
			HttpConnectionParams.setSoTimeout(httpParameters, 30 * 1000);
			HttpConnectionParams.setSocketBufferSize(httpParameters, 1024);

			HttpPost httpRequest = new HttpPost(urlStr);

			ByteArrayEntity entity = new ByteArrayEntity(data);
			httpRequest.setEntity(entity);

			HttpResponse ret = httpClient.execute(httpRequest);
			return ret;
		} catch (Exception e) {
			e.printStackTrace();
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}

		return null;
	}

	/**
	 * Returns null when encoding throws an exception or an AssertionError; ReportRunnable treats
	 * that as an upload failure.
	 */
	private static byte[] buildReportData(List<ReportInfo> listToSend) {
		byte[] ret = null;

		try {
			UniPacket reqPack = new UniPacket();
			reqPack.setServantName("dataCollection");
			reqPack.setFuncName("uploadData");

			reqPack.put("stReqHeader", buildHeader());
			reqPack.put("stDataCollectionReq", buildReq(listToSend));
			writeTestLog(reqPack);

			ret = reqPack.encode();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (AssertionError e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Platform is fixed at 1, and an empty model or OS release is sent as "-1". The uid is mUin in
	 * decimal, so it is "0" when setUin was never called.
	 */
	private static stReqHeader buildHeader() {
		stReqHeader reqHeader = new stReqHeader();
		stReqComm commonData = new stReqComm();
		commonData.iAppId = SdkUtils.SDK_APP_ID;
		commonData.iPlat = 1;
		commonData.sAppVersion = mVersion;
		String model = android.os.Build.MODEL;
		commonData.sDeviceName = TextUtils.isEmpty(model) ? "-1" : model;
		String systemVersion = android.os.Build.VERSION.RELEASE;
		commonData.sOSVersion = TextUtils.isEmpty(systemVersion) ? "-1" : systemVersion;
		commonData.sDeviceID = mDevId;
		commonData.sUid = String.valueOf(mUin);
		reqHeader.reqComm = commonData;
		reqHeader.sApply = "dataCollection";
		reqHeader.sCmd = "uploadData";
		return reqHeader;
	}

	/**
	 * Each event becomes one package whose numeric and string maps are filled by fillMap. A null
	 * or empty list leaves dataPackages unset.
	 */
	private static stDataCollectionReq buildReq(List<ReportInfo> listToSend) {
		stDataCollectionReq reqData = new stDataCollectionReq();
		if (listToSend != null && listToSend.size() != 0) {
			reqData.dataPackages = new ArrayList<stDataPackage>();
			for (ReportInfo info : listToSend) {
				stDataPackage pkg = new stDataPackage();
				HashMap<String, String> mapNum = new HashMap<String, String>();
				HashMap<String, String> mapStr = new HashMap<String, String>();
				info.fillMap(mapNum, mapStr);
				pkg.numData = mapNum;
				pkg.strData = mapStr;
				reqData.dataPackages.add(pkg);
			}
		}
		return reqData;
	}

	/**
	 * Sends CODE_UPLOAD_FAIL when encoding returns null, there is no response or entity, the body
	 * is empty, iRet is nonzero, or an exception is thrown. It sends CODE_UPLOAD_SUCCESS only when
	 * the decoded header has iRet 0.
	 */
	public static class ReportRunnable implements Runnable {
		private List<ReportInfo> listToSend;
		private Handler handler;

		public ReportRunnable(List<ReportInfo> list, Handler handle) {
			listToSend = list;
			handler = handle;
		}

		@Override
		public void run() {
			InputStream in = null;
			ByteArrayOutputStream bytebuffer = null;

			try {
				byte[] data = buildReportData(listToSend);
				if (data == null) {
					if (handler != null) {
						handler.sendEmptyMessage(CODE_UPLOAD_FAIL);
					}
					return;
				}

				HttpResponse response = postContent(AddressUtil.REPORT_URL, data);
				if (response == null || response.getEntity() == null) {
					if (handler != null) {
						handler.sendEmptyMessage(CODE_UPLOAD_FAIL);
					}

					return;
				}

				in = response.getEntity().getContent();
				bytebuffer = new ByteArrayOutputStream();
				try {
					while (true) {
						int read = in.read();
						if (read == -1) {
							break;
						}
						bytebuffer.write(read);
					}
				} catch (Exception e) {
					// 读取中断时使用已读到的数据
				}

				byte[] arrayData = bytebuffer.toByteArray();

				if (arrayData == null || arrayData.length == 0) {
					if (handler != null) {
						handler.sendEmptyMessage(CODE_UPLOAD_FAIL);
					}
				} else {
					UniPacket reqPack = new UniPacket();
					reqPack.decode(arrayData);

					// A response without this header makes the iRet access below throw, which the
					// outer catch reports as a failure.
					stRspHeader header = (stRspHeader) reqPack.get("stRspHeader");
					log("header = " + header.iRet + ", " + header.sErrmsg);

					if (header.iRet != 0) {
						if (handler != null) {
							handler.sendEmptyMessage(CODE_UPLOAD_FAIL);
						}
					} else {
						if (handler != null) {
							handler.sendEmptyMessage(CODE_UPLOAD_SUCCESS);
						}
					}
				}
			} catch (Exception e) {
				if (handler != null) {
					handler.sendEmptyMessage(CODE_UPLOAD_FAIL);
				}

				e.printStackTrace();
			} finally {
				try {
					if (in != null) {
						in.close();
					}

					// Closing a ByteArrayOutputStream has no effect; the input stream close above
					// is the one that releases the connection.
					if (bytebuffer != null) {
						bytebuffer.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
