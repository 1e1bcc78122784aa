package com.tencent.zebra.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Environment;

/**
 * Package and storage checks.
 */
public class QPUtil {

	/** Package of the standalone watermark camera app, which the banner may promote. */
	private static final String STANDALONE_APP_PACKAGE = "com.tencent.zebra";

	private QPUtil() {
	}

	/** Version code of the installed standalone app, or -1 when it is not installed. */
	public static int getStandaloneAppVersionCode(Activity activity) {
		return getVersionCode(activity, STANDALONE_APP_PACKAGE);
	}

	/** Version code of the package the activity runs in, or -1 if it cannot be read. */
	public static int getAppVersionCode(Activity activity) {
		return getVersionCode(activity, activity.getPackageName());
	}

	/** True when external storage (the SD card) is mounted writable. */
	public static boolean isSdCardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	private static int getVersionCode(Activity activity, String packageName) {
		try {
			return activity.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}
}
