package com.tencent.camera_sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import com.tencent.camera.Setting;
import com.tencent.zebra.util.log.ZebraLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Per-device camera configuration. The table ships as assets/device_config.json: a "default"
 * entry that every device gets, and "devices" entries (matched by manufacturer and model,
 * ignoring case) whose values replace the default ones. Apart from the match keys and the
 * support/screen rules, each key of an entry names a PhoneProperty property (its setter without
 * "set", any case). The matched configuration is put into PhoneProperty and kept in the
 * SharedPreferences "deviceConfig_Preference" with "deviceconfig_saved" and "app_version", so
 * later starts of the same version reload it from there instead of matching again.
 */
public class DeviceMatchParse {
    private static final String TAG = "DeviceMatchParse";
    private static final String CONFIG_ASSET = "device_config.json";
    private static final String PREFS_NAME = "deviceConfig_Preference";
    private static final String KEY_SAVED = "deviceconfig_saved";
    private static final String KEY_APP_VERSION = "app_version";

    /** Set to the entry's model for a listed device; PhoneProperty reads null as "no match". */
    private static final String KEY_DEVICE_TYPE = "deviceType";
    private static final String KEY_PART_MATCH = "partMatch";
    private static final String KEY_CLOSE_FRONT_FILTER = "closeFrontFilter";
    /** false: the camera is not offered on this device. */
    private static final String KEY_SUPPORT = "support";
    /** "short*long" side in pixels a screen needs to run the camera. */
    private static final String KEY_MIN_SCREEN = "minScreenSize";
    /** "short*long" side in pixels below which the front-camera filter is closed. */
    private static final String KEY_FRONT_FILTER_MIN_SCREEN = "frontFilterMinScreen";

    public static String getAppVersionName(Context context) {
        try {
            String name = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Matches this device (Build.MANUFACTURER, Build.MODEL) against the table, fills PhoneProperty
     * and saves the result with the current app version.
     */
    public static void deviceMatchParse(Context context) {
        match(context);
    }

    /**
     * Fills PhoneProperty from the configuration saved by an earlier match.
     */
    public static void sharedPreferencesParse(Context context) {
        apply(getPrefs(context).getAll(), null);
    }

    /**
     * Drops the picture and preview sizes gathered from the camera so far; the next camera start
     * reads and filters them again under the current device configuration.
     */
    public static void initPictureSize() {
        Setting.mPictureSize.clear();
        Setting.mPreviewSize.clear();
        Setting.mSizeIndexMap.clear();
    }

    /**
     * Whether the camera runs on the given device: its entry does not say "support": false and
     * the screen (either orientation) is at least minScreenSize.
     */
    public static boolean isDeviceSupport(Activity activity, String manufacturer, String model,
            int width, int height) {
        Map<String, Object> config = loadConfig(activity, manufacturer, model);
        return !Boolean.FALSE.equals(config.get(KEY_SUPPORT))
                && fits(width, height, (String) config.get(KEY_MIN_SCREEN));
    }

    /**
     * Matches the device again (as deviceMatchParse) and closes the front-camera filter when the
     * screen is smaller than the entry's frontFilterMinScreen.
     */
    public static void closeFrontFilter(int height, int width, Activity activity) {
        Map<String, Object> config = match(activity);
        if (!fits(width, height, (String) config.get(KEY_FRONT_FILTER_MIN_SCREEN))) {
            PhoneProperty.instance().setCloseFrontFilter(true);
            getPrefs(activity).edit().putBoolean(KEY_CLOSE_FRONT_FILTER, true).commit();
        }
    }

    private static Map<String, Object> match(Context context) {
        Map<String, Object> config = loadConfig(context, Build.MANUFACTURER, Build.MODEL);
        SharedPreferences.Editor editor = getPrefs(context).edit().clear();
        apply(config, editor);
        editor.putBoolean(KEY_SAVED, true)
                .putString(KEY_APP_VERSION, getAppVersionName(context)).commit();
        ZebraLog.d(TAG, "device " + Build.MANUFACTURER + "/" + Build.MODEL + " -> "
                + config.get(KEY_DEVICE_TYPE));
        return config;
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The default entry overlaid with the entry of the given device, if listed; a listed device
     * also gets deviceType = its model. Only the default when the table cannot be read.
     */
    private static Map<String, Object> loadConfig(Context context, String manufacturer,
            String model) {
        Map<String, Object> config = new LinkedHashMap<String, Object>();
        try {
            JSONObject table = new JSONObject(readAsset(context, CONFIG_ASSET));
            putAll(config, table.getJSONObject("default"));
            JSONArray devices = table.getJSONArray("devices");
            for (int i = 0; i < devices.length(); i++) {
                JSONObject entry = devices.getJSONObject(i);
                if (entry.getString("manufacturer").equalsIgnoreCase(manufacturer)
                        && entry.getString("model").equalsIgnoreCase(model)) {
                    putAll(config, entry);
                    config.put(KEY_DEVICE_TYPE, entry.getString("model"));
                    break;
                }
            }
        } catch (IOException e) {
            ZebraLog.e(TAG, "cannot read " + CONFIG_ASSET, e);
        } catch (JSONException e) {
            ZebraLog.e(TAG, "bad " + CONFIG_ASSET, e);
        }
        return config;
    }

    private static void putAll(Map<String, Object> config, JSONObject entry) throws JSONException {
        for (Iterator<String> keys = entry.keys(); keys.hasNext();) {
            String key = keys.next();
            config.put(key, entry.get(key));
        }
    }

    private static String readAsset(Context context, String name) throws IOException {
        InputStream in = context.getAssets().open(name);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1;) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Puts every property value of config into PhoneProperty and, when editor is given, into the
     * preferences. partMatch goes first and deviceType last, because both of them reset the
     * front filter (PhoneProperty.setDeviceType, setPartMatch): an unlisted device always ends
     * with it closed. Keys that name no property are skipped.
     */
    private static void apply(Map<String, ?> config, SharedPreferences.Editor editor) {
        Map<String, Method> setters = new HashMap<String, Method>();
        for (Method m : PhoneProperty.class.getMethods()) {
            if (m.getName().startsWith("set") && m.getParameterTypes().length == 1) {
                setters.put(m.getName().substring(3).toLowerCase(), m);
            }
        }
        PhoneProperty property = PhoneProperty.instance();
        Object partMatch = config.get(KEY_PART_MATCH);
        property.setPartMatch(Boolean.TRUE.equals(partMatch));
        for (Map.Entry<String, ?> e : config.entrySet()) {
            String key = e.getKey();
            Method setter = setters.get(key.toLowerCase());
            if (setter == null || key.equals(KEY_PART_MATCH) || key.equals(KEY_DEVICE_TYPE)) {
                continue;
            }
            set(property, setter, e.getValue(), editor, key);
        }
        String deviceType = (String) config.get(KEY_DEVICE_TYPE);
        property.setDeviceType(deviceType);
        if (editor != null) {
            editor.putBoolean(KEY_PART_MATCH, Boolean.TRUE.equals(partMatch));
            if (deviceType != null) {
                editor.putString(KEY_DEVICE_TYPE, deviceType);
            }
        }
    }

    private static void set(PhoneProperty property, Method setter, Object value,
            SharedPreferences.Editor editor, String key) {
        Class<?> type = setter.getParameterTypes()[0];
        try {
            if (type == boolean.class) {
                boolean b = Boolean.TRUE.equals(value);
                setter.invoke(property, b);
                if (editor != null) editor.putBoolean(key, b);
            } else if (type == int.class) {
                int i = ((Number) value).intValue();
                setter.invoke(property, i);
                if (editor != null) editor.putInt(key, i);
            } else {
                String s = value == null ? null : value.toString();
                setter.invoke(property, s);
                if (editor != null) editor.putString(key, s);
            }
        } catch (Exception e) {
            ZebraLog.e(TAG, "cannot set " + key + " = " + value, e);
        }
    }

    /**
     * Whether a width x height screen, in either orientation, reaches the "short*long" minimum.
     * No minimum always fits.
     */
    private static boolean fits(int width, int height, String min) {
        if (min == null || min.length() == 0) {
            return true;
        }
        String[] sides = min.split("\\*");
        return Math.min(width, height) >= Integer.parseInt(sides[0].trim())
                && Math.max(width, height) >= Integer.parseInt(sides[1].trim());
    }
}
