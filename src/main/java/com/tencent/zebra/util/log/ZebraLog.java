package com.tencent.zebra.util.log;

import android.util.Log;

/**
 * The app's logger: hands every line to android.util.Log. A null message is logged as "null"
 * (android.util.Log refuses null), since callers pass things like e.getMessage().
 */
public class ZebraLog {

	private ZebraLog() {
	}

	public static void v(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, String.valueOf(msg), tr);
	}
}
