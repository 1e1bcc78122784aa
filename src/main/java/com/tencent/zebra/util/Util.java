package com.tencent.zebra.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.camera.Storage;
import com.tencent.utils.ZebraUtils;
import com.tencent.zebra.logic.datamgr.DataManager;
import com.tencent.zebra.util.data.database.LocNameAndType;
import com.tencent.zebra.util.data.database.WaterMarkSceneItem;
import com.tencent.zebra.util.log.ZebraLog;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * General helpers: watermark logic-key names, toasts, network and SD card checks, unzip,
 * serialization, streams, EXIF date and position, bitmap decoding and watermark resources.
 */
public class Util {

	private static final String TAG = "Util";

	/** A logic key name: an identifier ending in a slot number, e.g. "mood0" or "foodComment1". */
	private static final Pattern LOGIC_KEY_NAME = Pattern.compile("^([A-Za-z_][A-Za-z0-9_]*?)(\\d+)$");

	/** Extension of a template's main file inside a downloaded zip, e.g. "sid/sid.wmc". */
	private static final String MAIN_FILE_SUFFIX = ".wmc";

	private static final String ASSETS_WATERMARK_DIR = "zebrawatermark";

	private static final String EXIF_DATE_FORMAT = "yyyy:MM:dd HH:mm:ss";

	/** Set once an activity of this process was created fresh, not restored by the system. */
	private static boolean sStartedFresh;

	private Util() {
	}

	/**
	 * Splits an element's key name into the logic key it shows and the slot number: "mood0" gives
	 * {"mood", "0"}, "dayLife_2" gives {"dayLife_", "2"}. The logic key holds the chosen case (for
	 * example the scene id) and names the template's case table; the element key names "mood0"
	 * (picture) and "moodString" (text) are the entries of each case. A name that is not of that
	 * form ("placeOrCity", "moodString", "second.sec0", null) gives {"", ""}. Never null.
	 */
	public static String[] matchLogicKeyName(String keyName) {
		if (keyName != null) {
			Matcher m = LOGIC_KEY_NAME.matcher(keyName);
			if (m.matches()) {
				return new String[] {m.group(1), m.group(2)};
			}
		}
		return new String[] {"", ""};
	}

	/**
	 * Whether cutting text at maxLength would split a character made of two chars (an emoji, a
	 * surrogate pair) that straddles the limit; callers then keep one char less.
	 */
	public static boolean isBoundaryExpressionExist(CharSequence text, int maxLength) {
		return text != null && maxLength > 0 && text.length() > maxLength
				&& Character.isHighSurrogate(text.charAt(maxLength - 1))
				&& Character.isLowSurrogate(text.charAt(maxLength));
	}

	/** Decimal digits of a non-negative number; 0 has one digit. */
	public static int calNumDigits(int number) {
		int digits = 1;
		while (number >= 10) {
			number /= 10;
			digits++;
		}
		return digits;
	}

	/** The device id, or "" when it cannot be read (no permission or no telephony). */
	@SuppressWarnings("deprecation")
	public static String getImei(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String id = tm == null ? null : tm.getDeviceId();
			return id == null ? "" : id;
		} catch (Exception e) {
			return "";
		}
	}

	/** Debug output, see ZebraUtils.DisplayInfo. */
	public static void DisplayInfo(String info) {
		ZebraUtils.DisplayInfo(info);
	}

	/** Shows a short toast; safe to call from any thread. */
	public static void showToast(final Activity activity, final String msg) {
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * For onCreate: true when the system is restoring this activity in a new process after it
	 * killed the old one (the app's in-memory state is gone); the activity is then finished and
	 * the caller must stop. An activity created fresh, or restored within a living process (e.g.
	 * after rotation), gives false.
	 */
	public static boolean fixKilledBySystem(Bundle savedInstanceState, Activity activity) {
		if (savedInstanceState == null) {
			sStartedFresh = true;
			return false;
		}
		if (sStartedFresh) {
			return false;
		}
		ZebraLog.w(TAG, "restored after the process was killed, finishing " + activity);
		activity.finish();
		return true;
	}

	/** True when a network connection is up. */
	public static boolean hasNetworkConnection(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Now as "yyyy-MM-dd HH:mm:ss". */
	public static String getCurrentDate() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** Parses time with pattern; an empty or unparsable time gives 0. */
	public static long toMilliseconds(String time, String pattern) {
		if (TextUtils.isEmpty(time)) {
			return 0;
		}
		try {
			return new SimpleDateFormat(pattern).parse(time).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/** True when the SD card is mounted and has more than size bytes free. */
	public static boolean isSdCardStorageEnough(int size) {
		if (!QPUtil.isSdCardExist()) {
			return false;
		}
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong() > size;
	}

	/**
	 * Extracts a zip file into destDir, keeping its folders. Returns the path, relative to
	 * destDir, of the template's main file (the first ".wmc" entry, e.g. "sid/sid.wmc"), or null
	 * when the zip cannot be read or holds no such file. Entries that would land outside destDir
	 * are skipped.
	 */
	public static String unZip(String zipFile, String destDir) {
		String mainFile = null;
		ZipInputStream zis = null;
		try {
			File dest = new File(destDir);
			String destPath = dest.getCanonicalPath() + File.separator;
			zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				File out = new File(dest, entry.getName());
				if (!out.getCanonicalPath().startsWith(destPath)) {
					ZebraLog.w(TAG, "unZip skips " + entry.getName());
					continue;
				}
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				out.getParentFile().mkdirs();
				OutputStream os = new FileOutputStream(out);
				try {
					copy(zis, os);
				} finally {
					os.close();
				}
				if (mainFile == null && entry.getName().endsWith(MAIN_FILE_SUFFIX)) {
					mainFile = entry.getName();
				}
			}
		} catch (IOException e) {
			ZebraLog.e(TAG, "unZip failed: " + zipFile, e);
			return null;
		} finally {
			closeQuietly(zis);
		}
		return mainFile;
	}

	/** Java serialization of an object; null for null or on failure. */
	public static byte[] serialize(Serializable object) {
		if (object == null) {
			return null;
		}
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(object);
			oos.close();
			return bos.toByteArray();
		} catch (IOException e) {
			ZebraLog.e(TAG, "serialize failed", e);
			return null;
		}
	}

	/** Reads back what serialize wrote; null for null or on failure. */
	public static Object deSerialize(byte[] data) {
		if (data == null) {
			return null;
		}
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
			try {
				return ois.readObject();
			} finally {
				ois.close();
			}
		} catch (Exception e) {
			ZebraLog.e(TAG, "deSerialize failed", e);
			return null;
		}
	}

	/** The place list as stored in the location table; read back with toObjectList. */
	public static byte[] toByteArray(List<LocNameAndType> list) {
		return list == null ? null : serialize(new ArrayList<LocNameAndType>(list));
	}

	/** The place list written by toByteArray; empty when there is none or it cannot be read. */
	@SuppressWarnings("unchecked")
	public static List<LocNameAndType> toObjectList(byte[] data) {
		Object list = deSerialize(data);
		return list instanceof List ? (List<LocNameAndType>) list : new ArrayList<LocNameAndType>();
	}

	/** Reads the stream to its end; the caller still closes it. */
	public static byte[] InputStreamToBytes(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		copy(is, bos);
		return bos.toByteArray();
	}

	public static InputStream BytesToInputStream(byte[] data) {
		return new ByteArrayInputStream(data);
	}

	/**
	 * Whether a template file of watermark sid is at hand: downloaded under
	 * DataManager.DEFAULT_STORATE_PATH/sid (as name, or as name without its 4-char extension, the
	 * form downloads take), or bundled in the assets under zebrawatermark/sid.
	 */
	public static boolean isResExist(Context context, String sid, String name) {
		if (TextUtils.isEmpty(name)) {
			return false;
		}
		File dir = new File(DataManager.DEFAULT_STORATE_PATH, String.valueOf(sid));
		if (new File(dir, name).exists()
				|| (name.length() > 4 && new File(dir, name.substring(0, name.length() - 4)).exists())) {
			return true;
		}
		try {
			context.getAssets().open(ASSETS_WATERMARK_DIR + "/" + sid + "/" + name).close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Whether a scene's picture is at hand (see isResExist(Context, String, String)) or at its own path. */
	public static boolean isResExist(Context context, WaterMarkSceneItem item) {
		String pic = item.getPicPath();
		return !TextUtils.isEmpty(pic) && (isResExist(context, item.getSid(), pic) || new File(pic).exists());
	}

	/**
	 * Downloads url to DataManager.DEFAULT_STORATE_PATH/sid/fileName, where templates look for
	 * downloaded files. With sync false the download runs on a new thread. A failed download
	 * leaves no file.
	 */
	public static void doDownFileToSdcard(final String url, String fileName, String sid, boolean sync) {
		final File target = new File(new File(DataManager.DEFAULT_STORATE_PATH, sid), fileName);
		Runnable task = new Runnable() {
			@Override
			public void run() {
				try {
					download(url, target);
				} catch (IOException e) {
					ZebraLog.e(TAG, "download failed: " + url, e);
				}
			}
		};
		if (sync) {
			task.run();
		} else {
			new Thread(task, "DownFileToSdcard").start();
		}
	}

	/**
	 * GETs url into target, through a temporary file so that target is either complete or
	 * untouched. Throws on any failure, an HTTP status other than 200 included.
	 */
	static void download(String url, File target) throws IOException {
		File tmp = new File(target.getPath() + ".tmp");
		HttpURLConnection conn = null;
		try {
			target.getParentFile().mkdirs();
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
			}
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(tmp);
			try {
				copy(is, os);
			} finally {
				os.close();
				is.close();
			}
			if (!tmp.renameTo(target)) {
				throw new IOException("cannot write " + target);
			}
		} finally {
			tmp.delete();
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Decodes a picture file, scaled down by a power of two to no less than width x height; null if unreadable. */
	public static Bitmap decodeBitmap(String path, int width, int height) {
		// Checked first: a scene picture given by bare name is no file here, and decoding a missing
		// path under Robolectric creates an empty file of that name.
		if (!new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		opts.inSampleSize = sampleSize(opts, width, height);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	/** As decodeBitmap(String, int, int), from a stream that the caller closes. */
	public static Bitmap decodeBitmap(BufferedInputStream is, int width, int height) throws IOException {
		byte[] data = InputStreamToBytes(is);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		opts.inSampleSize = sampleSize(opts, width, height);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	}

	private static int sampleSize(BitmapFactory.Options opts, int width, int height) {
		int sample = 1;
		while (width > 0 && height > 0
				&& opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		return sample;
	}

	/**
	 * Saves the captured JPEG, EXIF and all, as a photo file (Storage's folder) and returns its
	 * path, or null when it cannot be written (no SD card). Later the saved watermarked picture
	 * copies its EXIF from this file; with the "empty" watermark this file is the result.
	 */
	public static String getSrcExif(byte[] jpeg, Activity activity) {
		if (jpeg == null) {
			return null;
		}
		String title = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date());
		File file = new File(Storage.generateFilepath(title));
		try {
			file.getParentFile().mkdirs();
			OutputStream os = new FileOutputStream(file);
			try {
				os.write(jpeg);
			} finally {
				os.close();
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			ZebraLog.e(TAG, "getSrcExif cannot write " + file, e);
			file.delete();
			return null;
		}
	}

	/**
	 * Completes the EXIF of a saved watermarked picture: it is drawn upright, so the orientation is
	 * set to normal; the date taken (now) and the device make and model are filled in where
	 * missing.
	 */
	public static void writeExifInfo(String path) throws IOException {
		ExifInterface exif = new ExifInterface(path);
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
		if (exif.getAttribute(ExifInterface.TAG_DATETIME) == null) {
			exif.setAttribute(ExifInterface.TAG_DATETIME, new SimpleDateFormat(EXIF_DATE_FORMAT).format(new Date()));
		}
		if (exif.getAttribute(ExifInterface.TAG_MAKE) == null) {
			exif.setAttribute(ExifInterface.TAG_MAKE, Build.MANUFACTURER);
		}
		if (exif.getAttribute(ExifInterface.TAG_MODEL) == null) {
			exif.setAttribute(ExifInterface.TAG_MODEL, Build.MODEL);
		}
		exif.saveAttributes();
	}

	/**
	 * The EXIF date the picture was taken ("yyyy:MM:dd HH:mm:ss", the original date if present,
	 * else the file date), or null when the file has none or cannot be read.
	 */
	public static String readExifDate(String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		try {
			ExifInterface exif = new ExifInterface(path);
			String date = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
			return date != null ? date : exif.getAttribute(ExifInterface.TAG_DATETIME);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * The EXIF GPS position as {latitude, longitude} in millionths of a degree (the unit
	 * DataManager keeps), or null when the file has none or cannot be read.
	 */
	public static double[] readExifPosition(String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		try {
			float[] latLong = new float[2];
			if (!new ExifInterface(path).getLatLong(latLong)) {
				return null;
			}
			return new double[] {Math.round(latLong[0] * 1E6), Math.round(latLong[1] * 1E6)};
		} catch (IOException e) {
			return null;
		}
	}

	private static void copy(InputStream is, OutputStream os) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = is.read(buf)) != -1) {
			os.write(buf, 0, n);
		}
	}

	private static void closeQuietly(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}
}
