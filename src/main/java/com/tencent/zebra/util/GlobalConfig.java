/*
 * Stores app-wide settings as key-value pairs in one private SharedPreferences file, reached only
 * through static methods. setContext must run first: getPreference opens the file on first use
 * after that and caches it, and every typed getter and setter goes through it. Setters write with
 * commit, so the value is stored before they return. The named accessors wrap the generic ones
 * with fixed keys and their own defaults.
 */
package com.tencent.zebra.util;

import android.content.Context;
import android.content.SharedPreferences;

public class GlobalConfig
{
  private static final String BACK_CAMERA_ROTATE = "back_camera_rotate";
  /**
   * Set by setContext and read by getPreference; while it is null, no preferences file can be
   * opened.
   */
  private static Context context = null;
  private static final String CAPTURE_BACK_PHOTO_ROTATE = "capture_back_photo_rotate";
  private static final String CAPTURE_FRONT_PHOTO_ROTATE = "capture_front_photo_rotate";
  private static final String FRONT_CAMERA_ROTATE = "front_camera_rotate";
  private static final String KEY_APP_RESOURCE_REPORT_STATUS = "app_resource_report_status";
  public static final String KEY_DATA_REPORT = "datareport";
  private static final String KEY_FIRST_RUN = "first_run";
  private static final String KEY_LAST_VERSION_CODE = "last_version_code";
  private static final String KEY_MUST_EXIT = "must_exit";
  public static final int KEY_NEED_SILENT = 1;
  public static final int KEY_NO_SILENT = 2;
  private static final String KEY_SET_SILENT = "set_silent";
  /**
   * Cached after the first successful open and never reset, so a later setContext does not reopen
   * the file.
   */
  private static SharedPreferences preferences = null;

  public static Context getContext()
  {
    return context;
  }

  public static void setContext(Context appContext)
  {
    context = appContext;
  }

  private GlobalConfig()
  {
  }

  // Lazily opens the preferences file once a context has been set; null until then.
  private static SharedPreferences getPreference()
  {
    // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
    if ((preferences == null) && (getContext() != null))
      preferences = getContext().getSharedPreferences("MOB_QZONE_WMC_global_config", 0);
    return preferences;
  }

  public static void setKeyValue(String key, String value)
  {
    // Until setContext has been called, getPreference returns null and this dereference throws;
    // the same holds for getValueBoolean(key), getValue and containsKey.
    SharedPreferences.Editor editor = getPreference().edit();
    editor.putString(key, value);
    // commit writes synchronously on the calling thread before returning.
    editor.commit();
  }

  public static void setKeyValue(String key, boolean value)
  {
    SharedPreferences.Editor editor = getPreference().edit();
    editor.putBoolean(key, value);
    editor.commit();
  }

  public static void setKeyValue(String key, int value)
  {
    SharedPreferences.Editor editor = getPreference().edit();
    editor.putInt(key, value);
    editor.commit();
  }

  public static boolean getValueBoolean(String key)
  {
    return getPreference().getBoolean(key, false);
  }

  public static boolean getValueBoolean(String key, boolean defaultValue)
  {
    // Falls back to defaultValue when no context has been set, instead of throwing.
    boolean result = defaultValue;
    SharedPreferences sharedPreferences = getPreference();
    if (sharedPreferences != null)
      result = sharedPreferences.getBoolean(key, defaultValue);
    return result;
  }

  public static int getValueInt(String key, int defaultValue)
  {
    int result = defaultValue;
    SharedPreferences sharedPreferences = getPreference();
    if (sharedPreferences != null)
      result = sharedPreferences.getInt(key, defaultValue);
    return result;
  }

  public static String getValue(String key)
  {
    // A missing key yields null here, because null is passed as the default.
    return getValue(key, null);
  }

  public static String getValue(String key, String defaultValue)
  {
    return getPreference().getString(key, defaultValue);
  }

  public static boolean isAppResourceReported()
  {
    // The literal matches KEY_APP_RESOURCE_REPORT_STATUS; the result is false until
    // setAppResourceReported(true) is stored.
    return getValueBoolean("app_resource_report_status");
  }

  public static void setAppResourceReported(boolean reported)
  {
    setKeyValue("app_resource_report_status", reported);
  }

  public static boolean containsKey(String key)
  {
    boolean contains = false;
    try
    {
      // With no context, getPreference returns null and the resulting exception is caught below,
      // so the method returns false.
      contains = getPreference().contains(key);
      return contains;
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
    return false;
  }

  public static boolean canExit()
  {
    // Defaults to true, so exiting counts as allowed until setCanExit(false) is stored.
    return getValueBoolean("must_exit", true);
  }

  public static void setCanExit(boolean exit)
  {
    setKeyValue("must_exit", exit);
  }

  public static int getFrontCameraRotate()
  {
    // Each rotation getter returns 0 when its key was never stored.
    return getValueInt("front_camera_rotate", 0);
  }

  public static int getBackCameraRotate()
  {
    return getValueInt("back_camera_rotate", 0);
  }

  public static int getCaptureFrontPhotoRotate()
  {
    return getValueInt("capture_front_photo_rotate", 0);
  }

  public static int getCaptureBackPhotoRotate()
  {
    return getValueInt("capture_back_photo_rotate", 0);
  }

  public static void setLastVersionCode(int lastVersionCode)
  {
    setKeyValue("last_version_code", lastVersionCode);
  }

  public static int getLastVersionCode()
  {
    // Returns 0 when no version code has been saved yet.
    return getValueInt("last_version_code", 0);
  }

  public static int getSilentCode()
  {
    // The default 2 equals KEY_NO_SILENT; a stored 1 equals KEY_NEED_SILENT.
    return getValueInt("set_silent", 2);
  }
}
