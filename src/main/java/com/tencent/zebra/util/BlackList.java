package com.tencent.zebra.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.tencent.zebra.logic.WMCProperty;
import com.tencent.zebra.util.log.ZebraLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Device black lists, fetched from AddressUtil.BLACK_LIST_URL and kept in the preferences
 * "MOB_QZONE_WMC_blacklist", so the last fetched lists hold until the next fetch.
 * <p>
 * The server answers a GET with a UTF-8 JSON body such as
 * {@code {"blacklist":["GT-I9000","meizu"],"exifBlacklist":["MI 2"]}}:
 * <ul>
 * <li>"blacklist": devices that take the down strategy (the system camera takes the picture,
 * the watermark is added afterwards);</li>
 * <li>"exifBlacklist": devices whose saved pictures get no EXIF copied or written.</li>
 * </ul>
 * An entry names a device by android.os.Build.MODEL, or all devices of a maker by
 * Build.MANUFACTURER; it is compared ignoring case and surrounding spaces. A missing list is
 * empty.
 */
public class BlackList {

	private static final String TAG = "BlackList";
	private static final String PREFS_NAME = WMCProperty.WMC_RES_PREFIX + "blacklist";
	private static final String PREF_LISTS = "lists";
	private static final String KEY_BLACK_LIST = "blacklist";
	private static final String KEY_EXIF_BLACK_LIST = "exifBlacklist";

	private final SharedPreferences mPrefs;

	public BlackList(Context context) {
		mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** Whether this device is on the (down strategy) black list. */
	public boolean isInBlackList() {
		return isListed(KEY_BLACK_LIST);
	}

	/** Whether this device is on the EXIF black list. */
	public boolean isInExifBlackList() {
		return isListed(KEY_EXIF_BLACK_LIST);
	}

	/** Fetches the lists on a new thread and stores them; a failed fetch keeps the stored lists. */
	public void getBlackFromServer() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					save(fetch(AddressUtil.BLACK_LIST_URL));
				} catch (Exception e) {
					ZebraLog.e(TAG, "cannot update the black lists", e);
				}
			}
		}, "BlackList").start();
	}

	/** Stores a server body (format in the class comment); throws if it is not a JSON object. */
	void save(String body) throws JSONException {
		new JSONObject(body);
		mPrefs.edit().putString(PREF_LISTS, body).commit();
	}

	private boolean isListed(String key) {
		try {
			JSONArray list = new JSONObject(mPrefs.getString(PREF_LISTS, "{}")).optJSONArray(key);
			for (int i = 0; list != null && i < list.length(); i++) {
				String entry = list.optString(i).trim();
				if (entry.equalsIgnoreCase(Build.MODEL.trim()) || entry.equalsIgnoreCase(Build.MANUFACTURER.trim())) {
					return true;
				}
			}
		} catch (JSONException e) {
			ZebraLog.e(TAG, "bad stored black lists", e);
		}
		return false;
	}

	private static String fetch(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
			}
			InputStream is = conn.getInputStream();
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = is.read(buf)) != -1) {
					bos.write(buf, 0, n);
				}
				return bos.toString("UTF-8");
			} finally {
				is.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	@Override
	public String toString() {
		return "BlackList" + mPrefs.getString(PREF_LISTS, "{}");
	}
}
