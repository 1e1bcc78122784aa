package com.tencent.common_sdk;

import android.os.SystemClock;

import com.tencent.zebra.util.log.ZebraLog;

/**
 * Logger of the camera part; writes through ZebraLog. Also times code sections:
 * {@code long t = updateTime(); ... printProfile("onResume", t);} logs how long they took.
 */
public class LogUtil {

	private static final String PROFILE_TAG = "Profile";

	private LogUtil() {
	}

	public static void v(String tag, String msg) {
		ZebraLog.v(tag, msg);
	}

	public static void d(String tag, String msg) {
		ZebraLog.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		ZebraLog.i(tag, msg);
	}

	/**
	 * The tag may be any object (callers pass {@code this}); a non-String tag is logged under its
	 * class's simple name.
	 */
	public static void e(Object tag, String msg) {
		ZebraLog.e(tagOf(tag), msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		ZebraLog.e(tag, msg, tr);
	}

	/** Start of a timed section: the current uptime in milliseconds. */
	public static long updateTime() {
		return SystemClock.uptimeMillis();
	}

	/** Logs the milliseconds spent since {@code startTime} (a value of updateTime()). */
	public static void printProfile(String name, long startTime) {
		ZebraLog.d(PROFILE_TAG, name + " took " + (SystemClock.uptimeMillis() - startTime) + " ms");
	}

	private static String tagOf(Object tag) {
		if (tag instanceof String || tag == null) {
			return String.valueOf(tag);
		}
		return tag.getClass().getSimpleName();
	}
}
