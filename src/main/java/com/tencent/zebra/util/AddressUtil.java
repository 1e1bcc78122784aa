package com.tencent.zebra.util;

/**
 * Server addresses. All of them hang off one base, read from the Java system property
 * "zebra.server" (default "http://127.0.0.1:18080", the local stand-in server). The fields are
 * not final so a test can point them elsewhere.
 */
public class AddressUtil {

	private static final String BASE = System.getProperty("zebra.server", "http://127.0.0.1:18080");

	/** JCE location, POI and weather service. */
	public static String LBS_SERVICE_JCE = BASE + "/lbs";

	/** WUP watermark material service (categories, templates, ads). */
	public static String METERIAL_ADDRESS = BASE + "/wmdb";

	/** Data-report upload. */
	public static String REPORT_URL = BASE + "/report";

	/** Root of the template resource files; callers append "/" and the file's relative path. */
	public static String WATERMARK_RESOURCE_URL_BASE = BASE + "/res";

	/** Start report of a plug-in start by a signed-in host user, read by CameraActivity. */
	public static String SELF_REPORT_URL = BASE + "/game/selfrp";

	/** Device black lists, read by BlackList. */
	public static String BLACK_LIST_URL = BASE + "/blacklist";

	private AddressUtil() {
	}
}
