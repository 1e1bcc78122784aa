/*
 * Initializes device camera configuration, gallery helpers and data components from a context.
 * initForSdk runs two stages. The first does device and camera setup, and only on API level 8 or
 * later. The second reads the IMEI and supplies the context to DataManager, GlobalConfig and
 * DataReport. A failure in the first stage is logged and the second still runs, unless logging
 * that failure itself throws.
 */
package com.tencent.zebra.util;

import CommonClientInterface.E_APP_ID;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.tencent.camera.Setting;
import com.tencent.camera_sdk.DeviceMatchParse;
import com.tencent.common_sdk.LogUtil;
import com.tencent.gallery.common_sdk.ApiHelper;
import com.tencent.gallery.util.GalleryUtils;
import com.tencent.zebra.logic.datamgr.DataManager;
import com.tencent.zebra.util.log.ZebraLog;
import com.tencent.zebra.util.report.DataReport;

public class SdkUtils {
    public static final String SDK_VERSION = "1.0.0";
    public static final int SDK_VERSION_CODE = 10;
    public static final int SDK_APP_ID = E_APP_ID.QZONE_ANDROID.value();
    /**
     * Empty until initForSdk fills it through Util.getImei.
     */
    public static String IMEI = "";
    
	public static void initForSdk(Context context) {
		try {
			// Devices below FROYO (8) skip straight to the second stage.
			if (version() >= 8) {
				SharedPreferences deviceConfig_Preference = context
						.getSharedPreferences("deviceConfig_Preference",
								Context.MODE_PRIVATE);
				// Reuses the saved device config only when it was saved for the current app
				// version name. A missing app_version reads as "1.0", and any mismatch runs the
				// full deviceMatchParse instead.
				if (deviceConfig_Preference.getBoolean("deviceconfig_saved", false)&&deviceConfig_Preference.getString("app_version", "1.0").equals(DeviceMatchParse.getAppVersionName(context))) {
					DeviceMatchParse.sharedPreferencesParse(context);
					LogUtil.d("DeviceMatchParse", "*************second");
				} else {
					DeviceMatchParse.deviceMatchParse(context);
					LogUtil.d("DeviceMatchParse", "************first");
				}
				DeviceMatchParse.initPictureSize();
				Setting.mContext = context;
				com.android.camera.Util.initialize(context);
				GalleryUtils.initialize(context);
				ApiHelper.HAS_SURFACE_TEXTURE = false;
			}
		} catch (Exception e) {
			// If logging the exception throws, the method returns and the second stage is skipped.
			try {
				ZebraLog.d("SdkUtils", "SdkUtils initForSdk Exception e:" + e);
				e.printStackTrace();
			} catch (Exception logError) {
				logError.printStackTrace();
				return;
			}
		} catch (NoClassDefFoundError e) {
			// NoClassDefFoundError is caught too, so missing camera or gallery classes do not end
			// initialization.
			try {
				ZebraLog.d("SdkUtils",
						"SdkUtils initForSdk java.lang.NoClassDefFoundError error:"
								+ e);
			} catch (Exception logError) {
				logError.printStackTrace();
				return;
			}
		}
		try {
			/* 传入获取的IMEI */
			IMEI = Util.getImei(context);
			// A context is set only where none exists, so an earlier one is kept.
			if (DataManager.getInstance().getCurrentContext() == null) {
				DataManager.getInstance().initUseContext(context);
			}
			
			if (GlobalConfig.getContext() == null) {
				GlobalConfig.setContext(context);
			}
			/* 初始化数据统计模块 */
			DataReport.getInstance().init(context);
		} catch (Exception e) {
			e.printStackTrace();
		}    
    }
	
	/** Android API level numbers. */
	public static class VERSION_CODES {
		public static final int CUR_DEVELOPMENT = 10000;

		public static final int BASE = 1;

		public static final int BASE_1_1 = 2;

		public static final int CUPCAKE = 3;

		public static final int DONUT = 4;

		public static final int ECLAIR = 5;

		public static final int ECLAIR_0_1 = 6;

		public static final int ECLAIR_MR1 = 7;

		public static final int FROYO = 8;

		public static final int GINGERBREAD = 9;

		public static final int GINGERBREAD_MR1 = 10;

		public static final int HONEYCOMB = 11;

		public static final int HONEYCOMB_MR1 = 12;

		public static final int HONEYCOMB_MR2 = 13;

		public static final int ICE_CREAM_SANDWICH = 14;

		public static final int ICE_CREAM_SANDWICH_MR1 = 15;

		public static final int JELLY_BEAN = 16;
		
		public static final int JELLY_BEAN_MR1 = 17;

	}

	/**
	 * The running device's API level, compared against the VERSION_CODES values.
	 */
	public static int version() {
		return Build.VERSION.SDK_INT;
	}
}
