/*
 * Keeps one shared object for the plug-in's screens and server callbacks. getInstance creates it
 * on demand, and it can store data only after initUseContext gives it a context. Catalogue reads
 * are lazy: the first synchronized reader runs initData through ensureCatalogue. Later server
 * callbacks (onGetAllTypesData, onGetAllWaterMarkData) rebuild the in-memory maps, then replace
 * the matching SQLite rows. Ads, operation data, weather and location are cached in fields after
 * the first query or callback, while versions, chosen scenes and anniversaries sit as strings in
 * one preferences file. Results reach screens as Messages through the Handlers they registered.
 * Before a context exists, the database and preference helpers give empty lists and defaults and
 * skip writes.
 */
package com.tencent.zebra.logic.datamgr;

import WMDBClientInterface.stVersions;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tencent.watermark.WaterMarkDictionary;
import com.tencent.zebra.logic.WMCProperty;
import com.tencent.zebra.logic.datamgr.callbacks.ResDownloadCallback;
import com.tencent.zebra.logic.message.ZebraHndlMsgs;
import com.tencent.zebra.util.AddressUtil;
import com.tencent.zebra.util.DownSpecialWatermarkAndAd;
import com.tencent.zebra.util.DownUtil;
import com.tencent.zebra.util.SdkUtils;
import com.tencent.zebra.util.Util;
import com.tencent.zebra.util.data.database.DBHelper;
import com.tencent.zebra.util.data.database.DataBaseNode;
import com.tencent.zebra.util.data.database.LocNameAndType;
import com.tencent.zebra.util.data.database.LocationInfoItem;
import com.tencent.zebra.util.data.database.MarkTypeItem;
import com.tencent.zebra.util.data.database.MemorialDayHistoryItem;
import com.tencent.zebra.util.data.database.WMResoucesItem;
import com.tencent.zebra.util.data.database.WMopDataItem;
import com.tencent.zebra.util.data.database.WMsAdItem;
import com.tencent.zebra.util.data.database.WMshareTopicItem;
import com.tencent.zebra.util.data.database.WaterMarkItem;
import com.tencent.zebra.util.data.database.WaterMarkRecomItem;
import com.tencent.zebra.util.data.database.WaterMarkSceneItem;
import com.tencent.zebra.util.data.database.WeatherInfoItem;
import com.tencent.zebra.util.data.local.LocalPreData;
import com.tencent.zebra.util.log.ZebraLog;
import com.tencent.zebra.util.network.WupManager;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Process-wide store: host parameters, the watermark catalogue (built-ins of LocalPreData merged
 * with the server catalogue kept in SQLite), location and weather caches, user choices and the
 * Handlers results are posted to. destroy() drops the instance, so getInstance() then builds a
 * new one; downloads still running compare with isSameInstance and stop.
 */
public class DataManager {

    private static final String TAG = "DataManager";

    /** Downloaded watermark packages and scene resources, one folder per sid. */
    public static String DEFAULT_STORATE_PATH = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/tencent/zebra/watermark";
    /** Cover of the app-promotion ad, in the app's files dir. */
    public static final String AD_COVER_FILENAME = "ad_cover";
    /** Cover of the watermark-promotion ad, in the app's files dir. */
    public static final String SPECIAL_WATERMARK_AD_FILENAME = "special_watermark_ad";

    /** Host value of latitude/longitude (micro-degrees) meaning "no fix". */
    private static final double NO_FIX = 9E08;
    /**
     * Mean earth radius used by distanceKm.
     */
    private static final double EARTH_RADIUS_KM = 6371.0;
    // WMsAdItem position and modes, as GalleryActivity reads them.
    private static final int AD_POSITION_BANNER = 1;
    private static final int AD_MODE_APP = 1;
    private static final int AD_MODE_WATERMARK = 2;
    /**
     * Within this window after a shop refresh starts, another refresh gets the locked message; the
     * list result clears it sooner.
     */
    private static final long GALLERY_REQUEST_TIMEOUT = 30 * 1000L;
    /**
     * Most places the user chose that getLocationInfo puts before the POIs.
     */
    private static final int MAX_USED_PLACES = 10;
    /**
     * Selection value for IS_LOCAL_DATA=? that picks the server rows; the same array is passed to
     * every such query.
     */
    private static final String[] NOT_LOCAL = {"0"};

    // keys in WMCProperty.PREFS_DATA_MANAGER
    private static final String PREF_VERSIONS = "st_versions";
    private static final String PREF_LAST_UPDATE = "last_update_watermark_time";
    private static final String PREF_LAST_REFRESH_LOC = "last_refresh_loc_weather_time";
    private static final String PREF_USER_CONTENT = "user_content";
    /**
     * Holds the scene chosen last; PREF_SCENE below adds a logic key and keeps one value per key.
     */
    private static final String PREF_LAST_SCENE = "chosen_scene";
    private static final String PREF_SCENE = "chosen_scene_";
    /**
     * These prefixes are joined with a sid, key or field name, so one preferences file holds one
     * value per combination.
     */
    private static final String PREF_ANNI = "anniversary_";
    private static final String PREF_ANNI_DEFAULT = "anniversary_default_";
    private static final String PREF_ANNI_SYSTEM = "anniversary_system";
    private static final String PREF_SPECIAL = "special_info_";
    private static final String PREF_HOMETOWN = "hometown_";
    private static final String PREF_LOVER = "lover_city_";

    /**
     * Read and written only under the DataManager class lock (getInstance, isSameInstance,
     * destroy).
     */
    private static DataManager instance;

    /**
     * Application context once initUseContext ran, otherwise null; db(), prefs(), the files dir
     * and the asset checks depend on it.
     */
    private Context mContext;
    /**
     * Handlers registered by screens; send drops a message whose handler is null, and destroy
     * clears all four.
     */
    private Handler mCameraHandler;
    private Handler mCameraMainHandler;
    private Handler mShopHandler;
    private Handler mLocationHandler;

    // host parameters
    private String mQqAccount;
    private String mCurNickName;
    private boolean mUserVip;
    private int mCurVipLevel;
    private int mCurVipType;
    /**
     * Start at NO_FIX until the host sets a position.
     */
    private double mLatitude = NO_FIX;
    private double mLongitude = NO_FIX;
    private int mGpsType;
    private String mCurCityName;
    private String mLocalPhotoCityName;
    private Parcelable mPoi;
    private String mPicPathFromQzone;
    private String mPhoneModel;
    private boolean mDownStrategy;
    private String mPushSid;
    private String mPushTid;
    private String mPushSceneId;
    private boolean mJmpToWmShop;
    private String mJumpToPreviewPhotoViewTime;
    private String[] mLastShutterButtonPressTime;

    // catalogue: built-ins and server items, each tid -> (sid -> item)
    private boolean mCatalogueLoaded;
    private HashMap<String, HashMap<String, WaterMarkItem>> mLocalMarks = new HashMap<String, HashMap<String, WaterMarkItem>>();
    /**
     * Server items from the table rows whose IS_LOCAL_DATA is not 1; replaced as a whole by each
     * server list.
     */
    private HashMap<String, HashMap<String, WaterMarkItem>> mRemoteMarks = new HashMap<String, HashMap<String, WaterMarkItem>>();
    /**
     * Insertion order is kept, but every reader sorts the types with TYPE_ORDER.
     */
    private LinkedHashMap<String, MarkTypeItem> mRemoteTypes = new LinkedHashMap<String, MarkTypeItem>();
    private ArrayList<WMsAdItem> mAds;
    private ArrayList<WMopDataItem> mOpData;
    /**
     * Start time of the open shop refresh, 0 when none. It is volatile because updateGalleryData
     * and sendMsgToWatermarkShop touch it without the instance lock.
     */
    private volatile long mGalleryRequestTime;
    /**
     * One status per sid, created on first request and kept for the life of this instance.
     */
    private final HashMap<String, WatermarkDownloadStatus> mDownloadStatus = new HashMap<String, WatermarkDownloadStatus>();

    // template data registered while templates are parsed (kept for the process)
    private final HashMap<String, String> mCurrentTypes = new HashMap<String, String>();
    private final HashMap<String, ArrayList<String>> mKeyNames = new HashMap<String, ArrayList<String>>();
    private final HashMap<String, String> mImageKeyNames = new HashMap<String, String>();
    private final HashMap<String, ArrayList<WaterMarkSceneItem>> mScenes = new HashMap<String, ArrayList<WaterMarkSceneItem>>();
    private final HashMap<String, String> mSceneTexts = new HashMap<String, String>();
    private final HashMap<String, WaterMarkRecomItem> mRecomm = new HashMap<String, WaterMarkRecomItem>();

    /**
     * Cached current position with its POIs, the place the user picked, and the weather; the first
     * and last load from their tables when empty.
     */
    private LocationInfoItem mLocationInfo;
    private LocNameAndType mLastChosenLocInfo;
    private WeatherInfoItem mWeatherInfo;

    /** Download progress of one watermark package, as the shop's grid shows it. */
    public static class WatermarkDownloadStatus {
        private boolean mIsDownloading;
        private int mProgress;

        public boolean isDownloading() {
            return mIsDownloading;
        }

        public void setIsDownloading(boolean isDownloading) {
            mIsDownloading = isDownloading;
        }

        public int getDownloadingProgress() {
            return mProgress;
        }

        public void setDownloadingProgress(int progress) {
            mProgress = progress;
        }
    }

    private DataManager() {
    }

    /**
     * After destroy this builds an object with no context, so callers must run initUseContext on
     * it again before storage works.
     */
    public static synchronized DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    /** False once the instance the caller holds has been destroyed. */
    public static synchronized boolean isSameInstance(DataManager dataManager) {
        // A null argument never matches, even when no instance exists.
        return dataManager != null && dataManager == instance;
    }

    /** Closes the database and drops this instance. */
    public void destroy() {
        synchronized (DataManager.class) {
            // Clears the static only if it still points here, so destroying an old instance leaves
            // a newer one in place.
            if (instance == this) {
                instance = null;
            }
        }
        // Handlers cleared so callbacks still running on this instance no longer post to screens.
        mCameraHandler = null;
        mCameraMainHandler = null;
        mShopHandler = null;
        mLocationHandler = null;
        DBHelper.getInstance().closeDatabase();
    }

    // ------------------------------------------------------------------ context and database

    /** Keeps the application context and opens the database, creating missing tables. */
    public void initUseContext(Context context) {
        // A null context changes nothing, not even an earlier context.
        if (context == null) {
            return;
        }
        // The application context outlives any Activity passed in; the passed context is kept only
        // when it has none.
        Context app = context.getApplicationContext();
        mContext = app != null ? app : context;
        DBHelper.getInstance().init(mContext);
        SQLiteDatabase db = db();
        if (db == null) {
            return;
        }
        // Pairs of table name and create statement. Only missing tables are created; existing ones
        // keep their rows and columns.
        String[][] tables = {
                {WaterMarkItem.TABLE_NAME, WaterMarkItem.SQL_CREATE_TABLE},
                {MarkTypeItem.TABLE_NAME, MarkTypeItem.SQL_CREATE_TABLE},
                {WMResoucesItem.TABLE_NAME, WMResoucesItem.SQL_CREATE_TABLE},
                {WMsAdItem.TABLE_NAME, WMsAdItem.SQL_CREATE_TABLE},
                {WMopDataItem.TABLE_NAME, WMopDataItem.SQL_CREATE_TABLE},
                {WMshareTopicItem.TABLE_NAME, WMshareTopicItem.SQL_CREATE_TABLE},
                {WaterMarkRecomItem.TABLE_NAME, WaterMarkRecomItem.SQL_CREATE_TABLE},
                {WeatherInfoItem.TABLE_NAME, WeatherInfoItem.SQL_CREATE_TABLE},
                {LocationInfoItem.TABLE_NAME, LocationInfoItem.SQL_CREATE_TABLE},
                {LocNameAndType.TABLE_NAME, LocNameAndType.SQL_CREATE_TABLE},
                {MemorialDayHistoryItem.TABLE_NAME, MemorialDayHistoryItem.SQL_CREATE_TABLE}};
        for (String[] table : tables) {
            if (!DBHelper.existTable(db, table[0])) {
                db.execSQL(table[1]);
            }
        }
    }

    /** Restores context and database after the process was recreated. */
    public void initDBHelper(Activity activity) {
        // An Activity is a Context, so this is initUseContext with that Activity's application
        // context.
        initUseContext(activity);
    }

    /** True when this instance has its context, i.e. initUseContext ran in this process. */
    public boolean isSingletonLegal() {
        return mContext != null;
    }

    public Context getCurrentContext() {
        return mContext;
    }

    private SQLiteDatabase db() {
        // Null before a context exists, which every database helper below checks.
        return mContext == null ? null : DBHelper.getInstance().getDBHelper();
    }

    /** Rows of table through the item class's loadFromCursor; values go in args. */
    private <T extends DataBaseNode> ArrayList<T> queryRows(Class<T> cls, String table, String where,
            String[] args, String orderBy, String limit) {
        // Returns an empty list when there is no database. On an exception the error is logged and
        // the rows read so far are returned, so a failure midway gives a short list.
        ArrayList<T> rows = new ArrayList<T>();
        SQLiteDatabase db = db();
        if (db == null) {
            return rows;
        }
        Cursor cursor = null;
        try {
            // Null columns reads every column; limit is passed as text such as "1".
            cursor = db.query(table, null, where, args, null, null, orderBy, limit);
            while (cursor.moveToNext()) {
                // The row class needs a public no-argument constructor; otherwise newInstance
                // throws and the query returns what it has.
                T row = cls.newInstance();
                row.loadFromCursor(cursor);
                rows.add(row);
            }
        } catch (Exception e) {
            ZebraLog.e(TAG, "query " + table + " failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rows;
    }

    /** Deletes the rows matching where (all rows for null) and inserts rows, in one transaction. */
    private void replaceRows(String table, String where, String[] args, Iterable<? extends DataBaseNode> rows) {
        SQLiteDatabase db = db();
        if (db == null) {
            return;
        }
        // One transaction: if the delete or an insert throws, endTransaction without
        // setTransactionSuccessful rolls back and the old rows stay.
        db.beginTransaction();
        try {
            db.delete(table, where, args);
            for (DataBaseNode row : rows) {
                // SQLiteDatabase.insert reports a rejected row by returning -1 instead of
                // throwing, so such a row is left out while the others commit.
                db.insert(table, null, row.getContentValues());
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            ZebraLog.e(TAG, "replace rows of " + table + " failed", e);
        } finally {
            db.endTransaction();
        }
    }

    private SharedPreferences prefs() {
        // Null before a context exists; getPref then returns the default and putPref writes
        // nothing.
        return mContext == null ? null
                : mContext.getSharedPreferences(WMCProperty.PREFS_DATA_MANAGER, Context.MODE_PRIVATE);
    }

    private String getPref(String key, String def) {
        SharedPreferences prefs = prefs();
        return prefs == null ? def : prefs.getString(key, def);
    }

    private void putPref(String key, String value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            // commit writes synchronously, so the value is stored when putPref returns.
            prefs.edit().putString(key, value).commit();
        }
    }

    // ------------------------------------------------------------------ handlers

    public void setCameraHandler(Handler handler) {
        mCameraHandler = handler;
    }

    public Handler getCameraHandler() {
        return mCameraHandler;
    }

    public void setCameraMainHandler(Handler handler) {
        mCameraMainHandler = handler;
    }

    public Handler getCameraMainHandler() {
        return mCameraMainHandler;
    }

    public void setWatermarkShopHandler(Handler handler) {
        mShopHandler = handler;
    }

    public void setLocationHandler(Handler handler) {
        mLocationHandler = handler;
    }

    /** Tells the location screen that no places came (10013; arg1 2: no position in time, 3: failed). */
    public void onGetLocInfoFailed(int code) {
        // The failure code rides in arg1.
        send(mLocationHandler, ZebraHndlMsgs.MSG_GET_LOC_INFO_FAILED, code, 0, null);
    }

    private static void send(Handler handler, int what, int arg1, int arg2, Object obj) {
        if (handler != null) {
            // Message.obtain binds the handler as target, so sendToTarget queues the message on
            // that handler's thread.
            Message.obtain(handler, what, arg1, arg2, obj).sendToTarget();
        }
    }

    /**
     * Posts what/arg1 to the shop. A list result (10001) also ends the pending gallery request and,
     * unless it failed, stamps the catalogue's last update time.
     */
    public void sendMsgToWatermarkShop(int what, int arg1) {
        // Any list result ends the pending request, so the next updateGalleryData is not locked
        // out; only a result other than failure counts as an update.
        if (what == ZebraHndlMsgs.MSG_GET_WATERMARKLIST_FROM_SERVER_FINISH) {
            mGalleryRequestTime = 0;
            if (arg1 != ZebraHndlMsgs.MSG_TYPE_FAILED) {
                putPref(PREF_LAST_UPDATE, String.valueOf(System.currentTimeMillis()));
            }
        }
        send(mShopHandler, what, arg1, 0, null);
    }

    // ------------------------------------------------------------------ host parameters

    public String getQqAccount() {
        return mQqAccount;
    }

    public void setQqAccount(String qqAccount) {
        mQqAccount = qqAccount;
    }

    public String getCurNickName() {
        return mCurNickName;
    }

    public void setCurNickName(String nickName) {
        mCurNickName = nickName;
    }

    public boolean isCurUserVip() {
        return mUserVip;
    }

    public void setUserVip(boolean vip) {
        mUserVip = vip;
    }

    public int getCurVipLevel() {
        return mCurVipLevel;
    }

    public void setCurVipLevel(int level) {
        mCurVipLevel = level;
    }

    public int getCurVipType() {
        return mCurVipType;
    }

    public void setCurVipType(int type) {
        mCurVipType = type;
    }

    /** The user has just opened VIP on the host's page: show at least level 1. */
    public void updateUserVipInfo() {
        // Raises a lower level to 1 and keeps a higher one.
        if (mCurVipLevel < 1) {
            mCurVipLevel = 1;
        }
    }

    /** Value of the VIP level logic key of templates: the level, or "0" for a non-VIP user. */
    public String getVipLevelForShow() {
        // A VIP with level 0 gives "1", a VIP with level 3 gives "3", and a non-VIP gives "0"
        // whatever the level.
        return mUserVip ? String.valueOf(Math.max(1, mCurVipLevel)) : "0";
    }

    /** In the host's unit (micro-degrees); 9E08 means no fix. */
    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    public int getGps_type() {
        return mGpsType;
    }

    public void setGps_type(int gpsType) {
        mGpsType = gpsType;
    }

    /** The place the watermark shows and the host gets: the one the user chose, else the city. */
    public String getCurCityName() {
        // The field is read once so the null check and the use see the same object.
        LocNameAndType chosen = mLastChosenLocInfo;
        return chosen != null ? chosen.name : mCurCityName;
    }

    public void setCurCityName(String cityName) {
        mCurCityName = cityName;
    }

    /** POI type of that place, as LocInfo types entries ("place" for a city). */
    public String getCityType() {
        LocNameAndType chosen = mLastChosenLocInfo;
        return chosen != null ? chosen.type : "place";
    }

    public String getLocalPhotoCityName() {
        return mLocalPhotoCityName;
    }

    public void setLocalPhotoCityName(String cityName) {
        mLocalPhotoCityName = cityName;
    }

    public Parcelable getPoi() {
        return mPoi;
    }

    public void setPoi(Parcelable poi) {
        mPoi = poi;
    }

    public String getPicPathFromQzone() {
        return mPicPathFromQzone;
    }

    public void setPicPathFromQzone(String path) {
        mPicPathFromQzone = path;
    }

    public String getPhoneModel() {
        return mPhoneModel;
    }

    public void setPhoneModel(String model) {
        mPhoneModel = model;
    }

    public boolean isDownStrategy() {
        return mDownStrategy;
    }

    public void setDownStrategy(boolean downStrategy) {
        mDownStrategy = downStrategy;
    }

    public String getPushSid() {
        return mPushSid;
    }

    public void setPushSid(String sid) {
        mPushSid = sid;
    }

    public void setPushTid(String tid) {
        mPushTid = tid;
    }

    public String getPushSceneId() {
        return mPushSceneId;
    }

    public void setPushSceneId(String sceneId) {
        mPushSceneId = sceneId;
    }

    public boolean isJmpToWmShop() {
        return mJmpToWmShop;
    }

    public void setJmpToWmShop(boolean jump) {
        mJmpToWmShop = jump;
    }

    public String getJumpToPreviewPhotoViewTime() {
        return mJumpToPreviewPhotoViewTime;
    }

    public void setJumpToPreviewPhotoViewTime(String date) {
        mJumpToPreviewPhotoViewTime = date;
    }

    public String[] getLastShutterButtonPressTime() {
        return mLastShutterButtonPressTime;
    }

    public void setLastShutterButtonPressTime(String[] hourMinSec) {
        mLastShutterButtonPressTime = hourMinSec;
    }

    public void setLastTimeRefreshLocAndWeather(long time) {
        putPref(PREF_LAST_REFRESH_LOC, String.valueOf(time));
    }

    /** Version of this plug-in as watermark items' minimum app version compares with it (1.0). */
    public float getCurAppVer() {
        // Keeps the part before the second dot: "2.3.1" gives "2.3" and so 2.3f. "2.3" and "2"
        // have no second dot and are parsed whole. A non-numeric version makes parseFloat throw
        // NumberFormatException.
        String version = SdkUtils.SDK_VERSION;
        int second = version.indexOf('.', version.indexOf('.') + 1);
        return Float.parseFloat(second > 0 ? version.substring(0, second) : version);
    }

    // ------------------------------------------------------------------ catalogue

    private static final Comparator<WaterMarkItem> MARK_ORDER = new Comparator<WaterMarkItem>() {
        // Descending: a higher local_index comes first, and on a tie a higher svr_index does, e.g.
        // (2, 0) before (1, 9) and (1, 5) before (1, 3).
        public int compare(WaterMarkItem a, WaterMarkItem b) {
            return a.local_index != b.local_index ? b.local_index - a.local_index : b.svr_index - a.svr_index;
        }
    };

    private static final Comparator<MarkTypeItem> TYPE_ORDER = new Comparator<MarkTypeItem>() {
        // Same descending order as MARK_ORDER, for types.
        public int compare(MarkTypeItem a, MarkTypeItem b) {
            return a.local_index != b.local_index ? b.local_index - a.local_index : b.svr_index - a.svr_index;
        }
    };

    /**
     * Merges the built-in templates with the stored catalogue. A built-in keeps the versions
     * stored for it (rows with IS_LOCAL_DATA 1); new built-ins get a row, dropped ones lose it.
     */
    public synchronized void initData() {
        LocalPreData localData = LocalPreData.getInstance();
        // Builds the built-in templates before their maps are read below.
        localData.initData();
        // Stored built-in rows by sid, read before those rows are rewritten.
        HashMap<String, WaterMarkItem> storedLocal = new HashMap<String, WaterMarkItem>();
        for (WaterMarkItem row : queryRows(WaterMarkItem.class, WaterMarkItem.TABLE_NAME,
                WaterMarkItem.COLUMN_IS_LOCAL_DATA + "=?", new String[] {"1"}, null, null)) {
            storedLocal.put(row.getSid(), row);
        }
        mLocalMarks = localData.getLocalMarkData();
        ArrayList<WaterMarkItem> localRows = new ArrayList<WaterMarkItem>();
        for (HashMap<String, WaterMarkItem> marks : mLocalMarks.values()) {
            for (WaterMarkItem item : marks.values()) {
                WaterMarkItem stored = storedLocal.get(item.getSid());
                if (stored != null) {
                    // A built-in found in the table keeps its stored versions; every other field
                    // comes from the fresh built-in.
                    item.setOldVer(stored.getOldVer());
                    item.setNowVer(stored.getNowVer());
                }
                localRows.add(item);
            }
        }
        // The delete covers every IS_LOCAL_DATA 1 row, so a built-in that no longer exists loses
        // its row and each current one gets one.
        replaceRows(WaterMarkItem.TABLE_NAME, WaterMarkItem.COLUMN_IS_LOCAL_DATA + "=?", new String[] {"1"}, localRows);

        // Fresh maps are filled and then assigned, so each call rebuilds the server catalogue from
        // the table.
        mRemoteMarks = new HashMap<String, HashMap<String, WaterMarkItem>>();
        for (WaterMarkItem row : queryRows(WaterMarkItem.class, WaterMarkItem.TABLE_NAME,
                WaterMarkItem.COLUMN_IS_LOCAL_DATA + "=?", NOT_LOCAL, null, null)) {
            putMark(mRemoteMarks, row);
        }
        mRemoteTypes = new LinkedHashMap<String, MarkTypeItem>();
        for (MarkTypeItem type : queryRows(MarkTypeItem.class, MarkTypeItem.TABLE_NAME, null, null, null, null)) {
            mRemoteTypes.put(type.getTid(), type);
        }
        // Set only after loading; with synchronized, this makes ensureCatalogue load once.
        mCatalogueLoaded = true;
    }

    private void ensureCatalogue() {
        // Lazy load; every caller holds the instance lock, so two threads can't both run initData.
        if (!mCatalogueLoaded) {
            initData();
        }
    }

    private static void putMark(HashMap<String, HashMap<String, WaterMarkItem>> marks, WaterMarkItem item) {
        // Groups by tid; an item with the same sid replaces the earlier one of that tid.
        HashMap<String, WaterMarkItem> ofType = marks.get(item.getTid());
        if (ofType == null) {
            ofType = new HashMap<String, WaterMarkItem>();
            marks.put(item.getTid(), ofType);
        }
        ofType.put(item.getSid(), item);
    }

    private static WaterMarkItem findMark(HashMap<String, HashMap<String, WaterMarkItem>> marks, String sid) {
        // Searches all tids; when a sid sits under more than one, which is found depends on
        // HashMap order.
        for (HashMap<String, WaterMarkItem> ofType : marks.values()) {
            WaterMarkItem item = ofType.get(sid);
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    /** A server item the camera can show: its package is on the device and this version reads it. */
    private boolean isUsable(WaterMarkItem item) {
        // An empty path means no package, as deleteWatermark leaves it. With this plug-in at 1.0,
        // an item with appv 1.0 is usable and one with appv 1.1 is not.
        return !TextUtils.isEmpty(item.getResPath()) && item.getAppv() <= getCurAppVer();
    }

    /** Types the camera shows: the built-in ones and server types with a downloaded item. */
    public synchronized ArrayList<MarkTypeItem> getAllMarkTypes() {
        ensureCatalogue();
        // Built-in types are always listed, even with no template.
        ArrayList<MarkTypeItem> types = new ArrayList<MarkTypeItem>(LocalPreData.getInstance().getLocalTypesData().values());
        for (MarkTypeItem type : mRemoteTypes.values()) {
            // The count comes from the camera list, so it includes the ad pages that list appends
            // after the real templates.
            int count = getAllAvailableWaterMarkItems(type.getTid()).size();
            // A server type with the tid of a built-in type is skipped, so the tid appears once.
            if (count > 0 && !LocalPreData.getInstance().isLocalExistType(type.getTid())) {
                // Writes the count into the cached type object, which getRemoteMarkTypes also
                // returns.
                type.setCurMarkNum(count);
                types.add(type);
            }
        }
        Collections.sort(types, TYPE_ORDER);
        return types;
    }

    /**
     * The camera's templates of a type: built-ins first, then downloaded server items; a list
     * with templates ends with the promotion ad's template once its package is on the device
     * and with the update page "guideUpdate" when the app ad and its cover are there.
     */
    public synchronized ArrayList<WaterMarkItem> getAllAvailableWaterMarkItems(String tid) {
        ensureCatalogue();
        ArrayList<WaterMarkItem> items = new ArrayList<WaterMarkItem>();
        if (mLocalMarks.get(tid) != null) {
            items.addAll(mLocalMarks.get(tid).values());
        }
        if (mRemoteMarks.get(tid) != null) {
            for (WaterMarkItem item : mRemoteMarks.get(tid).values()) {
                if (isUsable(item)) {
                    items.add(item);
                }
            }
        }
        Collections.sort(items, MARK_ORDER);
        // Checked for every tid, so each non-empty list gets the promotion page. It is skipped
        // when the promoted server item is already in this list or its folder is missing.
        WMsAdItem promotion = getPromotionAdItem();
        if (!items.isEmpty() && promotion != null && !items.contains(findMark(mRemoteMarks, promotion.getWmId()))
                && new File(DEFAULT_STORATE_PATH, promotion.getWmId()).isDirectory()) {
            items.add(page(promotion.getWmId(), DEFAULT_STORATE_PATH + File.separator + promotion.getWmId()));
        }
        // mContext must be set here; the cover file only stays after a complete download, because
        // downloadFile deletes a failed one.
        if (!items.isEmpty() && findAd(AD_MODE_APP) != null && new File(mContext.getFilesDir(), AD_COVER_FILENAME).isFile()) {
            items.add(page(LocalPreData.guideUpdate, null));
        }
        return items;
    }

    /**
     * A made-up entry with only a sid, a folder and the main file "<sid>.wmc"; no tid or versions.
     */
    private static WaterMarkItem page(String sid, String resPath) {
        WaterMarkItem item = new WaterMarkItem();
        item.setSid(sid);
        item.setResPath(resPath);
        item.setMainFileName(sid + ".wmc");
        return item;
    }

    /** The shop's categories, by server priority. */
    public synchronized List<MarkTypeItem> getRemoteMarkTypes() {
        ensureCatalogue();
        // Every server type, including ones with no downloaded item.
        ArrayList<MarkTypeItem> types = new ArrayList<MarkTypeItem>(mRemoteTypes.values());
        Collections.sort(types, TYPE_ORDER);
        return types;
    }

    /** The shop's items of a category, downloaded or not. */
    public synchronized List<WaterMarkItem> getAllAvailableRemoteWaterMarkItems(String tid) {
        ensureCatalogue();
        // Unlike the camera list, no isUsable filter and no ad pages.
        ArrayList<WaterMarkItem> items = new ArrayList<WaterMarkItem>();
        if (mRemoteMarks.get(tid) != null) {
            items.addAll(mRemoteMarks.get(tid).values());
        }
        Collections.sort(items, MARK_ORDER);
        return items;
    }

    public synchronized String getTidThroughSid(String sid) {
        ensureCatalogue();
        // Built-ins are searched first, so a sid in both maps gives the built-in's tid; an unknown
        // sid gives null.
        WaterMarkItem item = findMark(mLocalMarks, sid);
        if (item == null) {
            item = findMark(mRemoteMarks, sid);
        }
        return item == null ? null : item.getTid();
    }

    /** Stores the item's row (versions, paths, flags) and keeps it as the catalogue's copy. */
    public synchronized void updateWaterMarkData(WaterMarkItem item) {
        if (item == null) {
            return;
        }
        ensureCatalogue();
        // isLocalData picks the map, and the memory copy changes even when no database is open.
        putMark(item.isLocalData() ? mLocalMarks : mRemoteMarks, item);
        SQLiteDatabase db = db();
        // Update by sid and tid; when no row matched, the item is inserted, so each pair keeps one
        // row.
        if (db != null && db.update(WaterMarkItem.TABLE_NAME, item.getContentValues(),
                WaterMarkItem.COLUMN_SID + "=? AND " + WaterMarkItem.COLUMN_TID + "=?",
                new String[] {item.getSid(), item.getTid()}) == 0) {
            db.insert(WaterMarkItem.TABLE_NAME, null, item.getContentValues());
        }
    }

    /** Clears the shop's "new" mark of an item. */
    public synchronized void updateWaterMarkNewItem(String sid, String tid) {
        ensureCatalogue();
        // Only server items carry the mark; an unknown pair does nothing.
        WaterMarkItem item = mRemoteMarks.get(tid) == null ? null : mRemoteMarks.get(tid).get(sid);
        if (item != null) {
            item.setNewItem(false);
            updateWaterMarkData(item);
        }
    }

    /** Removes a downloaded package; the item stays in the shop, ready to download again. */
    public synchronized void deleteWatermark(WaterMarkItem item) {
        if (item == null) {
            return;
        }
        String resPath = item.getResPath();
        // Only a path under DEFAULT_STORATE_PATH is deleted; items read from elsewhere keep their
        // files.
        if (!TextUtils.isEmpty(resPath) && resPath.startsWith(DEFAULT_STORATE_PATH)) {
            deleteFile(new File(resPath));
        }
        // Clearing the path makes isUsable false, so camera lists drop the item while mRemoteMarks
        // keeps it for the shop.
        item.setResPath(null);
        item.setMainFileName(null);
        item.setOldVer(-1);
        item.setNowVer(-1);
        updateWaterMarkData(item);
    }

    private static void deleteFile(File file) {
        // Depth first: listFiles gives null for a plain file, which ends the recursion; a failed
        // delete is ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    // ------------------------------------------------------------------ server data (WupManager)

    /** Asks the server for the catalogue, ads and operation data (when a network is there). */
    public void doCheckAndUpdate(boolean isFromWMShop) {
        // Without a context or network nothing happens and no message is sent, unlike
        // updateGalleryData.
        if (mContext != null && Util.hasNetworkConnection(mContext)) {
            WupManager.getInstance().doWaterMarkSvrReqest(isFromWMShop);
        }
    }

    /**
     * The shop's refresh. The result reaches the shop as 10001 (10016 without a network) or as
     * 10022 while an earlier request is still open.
     */
    public void updateGalleryData() {
        if (mContext == null || !Util.hasNetworkConnection(mContext)) {
            sendMsgToWatermarkShop(ZebraHndlMsgs.MSG_GET_WATERMARKLIST_FROM_SERVER_FINISH, ZebraHndlMsgs.MSG_TYPE_FAILED);
            return;
        }
        long now = System.currentTimeMillis();
        // With a request started at t, a call at t + 10 s gets the locked message (10000 < 30000).
        // At t + 31 s, or after the list result reset the stamp to 0, a new request goes out.
        if (now - mGalleryRequestTime < GALLERY_REQUEST_TIMEOUT) {
            sendMsgToWatermarkShop(ZebraHndlMsgs.MSG_GET_WATERMARKLIST_LOCKED, 0);
            return;
        }
        // Stamped before the request starts, so the next call already sees it.
        mGalleryRequestTime = now;
        WupManager.getInstance().doWaterMarkSvrReqest(true);
    }

    /** -1 until the catalogue came from the server once. */
    public long getLastUpdateWatermarkDataTime() {
        // The value is written only by sendMsgToWatermarkShop, as a millisecond count.
        return Long.parseLong(getPref(PREF_LAST_UPDATE, "-1"));
    }

    public void setLocalStVersions(stVersions versions) {
        if (versions != null) {
            // Six numbers in a fixed order, e.g. "3,1,0,2,0,5"; getLocalStVersions splits them
            // back in the same order.
            putPref(PREF_VERSIONS, versions.watermarkVersion + "," + versions.wmResourceVersion + ","
                    + versions.adVersion + "," + versions.opVersion + "," + versions.androidPushVersion
                    + "," + versions.flashSceenVersion);
        }
    }

    /** A new object each call; null before the server answered once. */
    public stVersions getLocalStVersions() {
        String stored = getPref(PREF_VERSIONS, null);
        if (stored == null) {
            return null;
        }
        // Relies on the six comma-separated integers setLocalStVersions writes; a shorter value
        // would throw.
        String[] v = stored.split(",");
        stVersions versions = new stVersions();
        versions.watermarkVersion = Integer.parseInt(v[0]);
        versions.wmResourceVersion = Integer.parseInt(v[1]);
        versions.adVersion = Integer.parseInt(v[2]);
        versions.opVersion = Integer.parseInt(v[3]);
        versions.androidPushVersion = Integer.parseInt(v[4]);
        versions.flashSceenVersion = Integer.parseInt(v[5]);
        return versions;
    }

    /** Replaces the server categories; a dropped category stays while it has a downloaded item. */
    public synchronized void onGetAllTypesData(HashMap<String, MarkTypeItem> types) {
        ensureCatalogue();
        LinkedHashMap<String, MarkTypeItem> merged = new LinkedHashMap<String, MarkTypeItem>();
        for (MarkTypeItem type : types.values()) {
            MarkTypeItem old = mRemoteTypes.get(type.getTid());
            // A type sent without an icon path keeps the one it had.
            if (old != null && type.getIconPath() == null) {
                type.setIconPath(old.getIconPath());
            }
            merged.put(type.getTid(), type);
        }
        // Server types come first, then old ones kept because something of theirs is downloaded.
        for (MarkTypeItem old : mRemoteTypes.values()) {
            if (!merged.containsKey(old.getTid()) && hasDownloaded(old.getTid())) {
                merged.put(old.getTid(), old);
            }
        }
        mRemoteTypes = merged;
        // The whole table is rewritten from the merged map.
        replaceRows(MarkTypeItem.TABLE_NAME, null, null, merged.values());
    }

    private boolean hasDownloaded(String tid) {
        // True when any server item of tid has a package path.
        if (mRemoteMarks.get(tid) != null) {
            for (WaterMarkItem item : mRemoteMarks.get(tid).values()) {
                if (!TextUtils.isEmpty(item.getResPath())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Replaces the server items. An item already known keeps what the device holds of it
     * (package, thumbnail, versions, "new" mark); an item first seen after the first catalogue is
     * marked new; a dropped item stays while downloaded. Tells the shop (10001, 10017).
     */
    public void onGetAllWaterMarkData(HashMap<String, HashMap<String, WaterMarkItem>> allMarks) {
        synchronized (this) {
            ensureCatalogue();
            // The first server list arrives with no remote items, so nothing is marked new; on
            // later lists each unseen sid is.
            boolean hadCatalogue = !mRemoteMarks.isEmpty();
            HashMap<String, HashMap<String, WaterMarkItem>> merged = new HashMap<String, HashMap<String, WaterMarkItem>>();
            ArrayList<WaterMarkItem> rows = new ArrayList<WaterMarkItem>();
            for (HashMap<String, WaterMarkItem> ofType : allMarks.values()) {
                for (WaterMarkItem item : ofType.values()) {
                    // Matched by sid across all tids, so an item moved to another type keeps what
                    // the device holds of it.
                    WaterMarkItem old = findMark(mRemoteMarks, item.getSid());
                    if (old != null) {
                        item.setResPath(old.getResPath());
                        item.setPicThumbPath(old.getPicThumbPath());
                        item.setMainFileName(old.getMainFileName());
                        item.setCreateTime(old.getCreateTime());
                        item.setOldVer(old.getOldVer());
                        item.setNowVer(old.getNowVer());
                        item.setNewItem(old.isNewItem());
                        item.local_index = old.local_index;
                    } else {
                        item.setNewItem(hadCatalogue);
                    }
                    putMark(merged, item);
                    rows.add(item);
                }
            }
            // A dropped item stays only while downloaded, under its old tid.
            for (HashMap<String, WaterMarkItem> ofType : mRemoteMarks.values()) {
                for (WaterMarkItem old : ofType.values()) {
                    if (findMark(merged, old.getSid()) == null && !TextUtils.isEmpty(old.getResPath())) {
                        putMark(merged, old);
                        rows.add(old);
                    }
                }
            }
            mRemoteMarks = merged;
            // Rewrites every server row at once; built-in rows are not touched.
            replaceRows(WaterMarkItem.TABLE_NAME, WaterMarkItem.COLUMN_IS_LOCAL_DATA + "=?", NOT_LOCAL, rows);
        }
        // Posted after the lock is released; this also clears the gallery stamp and records the
        // update time.
        sendMsgToWatermarkShop(ZebraHndlMsgs.MSG_GET_WATERMARKLIST_FROM_SERVER_FINISH, ZebraHndlMsgs.MSG_TYPE_SUCCEED);
    }

    public void onGetWMResourcesData(ArrayList<WMResoucesItem> resources) {
        // Stored only in the table; nothing is kept in memory.
        replaceRows(WMResoucesItem.TABLE_NAME, null, null, resources);
    }

    public synchronized void onGetOpData(ArrayList<WMopDataItem> opData) {
        // Copied so later changes to the caller's list don't reach the cache.
        mOpData = new ArrayList<WMopDataItem>(opData);
        replaceRows(WMopDataItem.TABLE_NAME, null, null, opData);
    }

    public synchronized List<WMopDataItem> getOpDataList() {
        if (mOpData == null) {
            mOpData = queryRows(WMopDataItem.class, WMopDataItem.TABLE_NAME, null, null, null, null);
        }
        // Loads from the table once, then returns copies of the cached list.
        return new ArrayList<WMopDataItem>(mOpData);
    }

    /** True when an operation record puts sid on the hot spot now. */
    public boolean checkMarkIsTodayHostSpot(String sid) {
        long now = System.currentTimeMillis();
        for (WMopDataItem op : getOpDataList()) {
            // Matches only when now lies strictly between begin and end, both parsed with the
            // pattern shown.
            if (op.getWmId() != null && op.getWmId().equals(sid)
                    && Util.toMilliseconds(op.getBgTime(), "yyyy-MM-dd HH:mm:ss") < now
                    && Util.toMilliseconds(op.getEndTime(), "yyyy-MM-dd HH:mm:ss") > now) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the ads, fetches the promotion covers into the files dir and the promoted watermark's
     * package (DownSpecialWatermarkAndAd) when its address changed. The special watermark is the
     * app ad's template, kept apart from the promoted one, whose page gets a lock instead.
     */
    public void onGetAdData(ArrayList<WMsAdItem> ads) {
        synchronized (this) {
            // Cache and table change under the lock. The network work below runs outside it, so
            // other synchronized calls don't wait for downloads.
            mAds = new ArrayList<WMsAdItem>(ads);
            replaceRows(WMsAdItem.TABLE_NAME, null, null, ads);
        }
        // The cover files go to the files dir, which needs a context.
        if (mContext == null) {
            return;
        }
        WMsAdItem appAd = findAd(AD_MODE_APP);
        if (appAd != null) {
            // downloadFile runs on the calling thread and returns only when done or failed.
            downloadFile(appAd.getCoverUrl(), new File(mContext.getFilesDir(), AD_COVER_FILENAME));
            // The app ad's template sid is stored under special_watermark_sid.
            addItemToSpecialWatermarkInfo("special_watermark_sid", appAd.getWmId());
        }
        WMsAdItem promotion = getPromotionAdItem();
        if (promotion != null) {
            downloadFile(promotion.getCoverUrl(), new File(mContext.getFilesDir(), SPECIAL_WATERMARK_AD_FILENAME));
            String pkgUrl = promotion.getPkgUrl();
            // The package is fetched only when its address differs from the one stored under
            // special_watermark_url.
            if (!TextUtils.isEmpty(pkgUrl) && !pkgUrl.equals(getItemFromSpecialWatermarkInfo("special_watermark_url"))) {
                try {
                    new DownSpecialWatermarkAndAd(promotion).download();
                } catch (Exception e) {
                    ZebraLog.e(TAG, "special watermark download failed", e);
                }
            }
        }
    }

    public synchronized List<WMsAdItem> getLocalAdData() {
        if (mAds == null) {
            mAds = queryRows(WMsAdItem.class, WMsAdItem.TABLE_NAME, null, null, null, null);
        }
        return new ArrayList<WMsAdItem>(mAds);
    }

    /** The first switched-on ad of that mode outside the shop's banner. */
    private WMsAdItem findAd(int mode) {
        // First match in stored order: switched on, of that mode, and not in the banner position.
        for (WMsAdItem ad : getLocalAdData()) {
            if (ad.getOnOff() == 1 && ad.getMode() == mode && ad.getPositionId() != AD_POSITION_BANNER) {
                return ad;
            }
        }
        return null;
    }

    /** The ad that promotes a watermark in the camera (its wmId). */
    public WMsAdItem getPromotionAdItem() {
        WMsAdItem ad = findAd(AD_MODE_WATERMARK);
        // An ad without a wmId points to no watermark, so it counts as none.
        return ad == null || TextUtils.isEmpty(ad.getWmId()) ? null : ad;
    }

    public void addItemToSpecialWatermarkInfo(String key, String value) {
        // Stored under PREF_SPECIAL + key; a key never set reads "".
        putPref(PREF_SPECIAL + key, value);
    }

    public String getItemFromSpecialWatermarkInfo(String key) {
        return getPref(PREF_SPECIAL + key, "");
    }

    // ------------------------------------------------------------------ downloads

    public synchronized WatermarkDownloadStatus getWatermarkDownloadStatus(String sid) {
        // The same object is returned for a sid each time, so the shop and the callback share its
        // state.
        WatermarkDownloadStatus status = mDownloadStatus.get(sid);
        if (status == null) {
            status = new WatermarkDownloadStatus();
            mDownloadStatus.put(sid, status);
        }
        return status;
    }

    /** Results go to the shop as 10002 (progress) and 10003 (arg1 zip 0 / thumbnail 1, arg2 status). */
    private final ResDownloadCallback mDownloadCallback = new ResDownloadCallback() {
        public void onDownloadProgress(int type, int percent, WaterMarkItem item) {
            // Only package progress is kept; thumbnail progress is only passed on.
            if (type == TYPE_ZIP) {
                getWatermarkDownloadStatus(item.getSid()).setDownloadingProgress(percent);
            }
            send(mShopHandler, ZebraHndlMsgs.MSG_DOWNLOAD_PROGRESS, type, percent, item);
        }

        public void onDownloadSucceed(int type, WaterMarkItem item) {
            // The catalogue row is updated before the shop hears of success, so the shop reads the
            // new paths.
            updateWaterMarkData(item);
            finish(type, item, ZebraHndlMsgs.MSG_TYPE_SUCCEED);
        }

        public void onNetworkError(int type, WaterMarkItem item) {
            finish(type, item, ZebraHndlMsgs.MSG_TYPE_FAILED);
        }

        public void onSdcardFull(int type, WaterMarkItem item) {
            finish(type, item, ZebraHndlMsgs.MSG_TYPE_SDCARD_FULL);
        }

        private void finish(int type, WaterMarkItem item, int status) {
            // Only a package download clears the flag; thumbnails leave the status alone.
            if (type == TYPE_ZIP) {
                getWatermarkDownloadStatus(item.getSid()).setIsDownloading(false);
            }
            send(mShopHandler, ZebraHndlMsgs.MSG_DOWNLOAD, type, status, item);
        }
    };

    /** Downloads and unpacks a watermark package into DEFAULT_STORATE_PATH/&lt;sid&gt;. */
    public void doDownloadZip(WaterMarkItem item, boolean isFromUi) {
        startDownload(item, true, isFromUi);
    }

    public void doDownPicThumb(WaterMarkItem item) {
        startDownload(item, false, true);
    }

    private void startDownload(WaterMarkItem item, boolean isZip, boolean isFromUi) {
        try {
            // An exception before the download starts is reported as a network error, so the shop
            // still gets a failure message.
            new DownUtil(item, mDownloadCallback, isZip, isFromUi).download();
        } catch (Exception e) {
            ZebraLog.e(TAG, "download failed: " + item, e);
            mDownloadCallback.onNetworkError(isZip ? ResDownloadCallback.TYPE_ZIP : ResDownloadCallback.TYPE_THUMBNAIL, item);
        }
    }

    /** Fetches url into file; false on any failure. */
    private static boolean downloadFile(String url, File file) {
        // An empty address fails at once, leaving the file as it was.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        HttpURLConnection conn = null;
        try {
            file.getParentFile().mkdirs();
            conn = (HttpURLConnection) new URL(url).openConnection();
            // 5 s to connect, 10 s per read.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            InputStream in = conn.getInputStream();
            // FileOutputStream truncates an existing file, so an earlier copy is overwritten.
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            return true;
        } catch (Exception e) {
            ZebraLog.e(TAG, "download " + url + " failed", e);
            // On any failure, whatever file is at that path is deleted, so isFile checks never see
            // a half-written cover.
            file.delete();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Fetches url into DEFAULT_STORATE_PATH/sid, unpacking a .zip there; returns the file name. */
    private static String downloadSceneFile(String url, String sid) {
        // Name after the last slash: an address ending in /res/pack.zip gives pack.zip, and one
        // with no slash is used whole.
        String name = url.substring(url.lastIndexOf('/') + 1);
        File dir = new File(DEFAULT_STORATE_PATH, sid);
        File file = new File(dir, name);
        if (!downloadFile(url, file)) {
            return null;
        }
        // A .zip is unpacked into the sid folder and then removed; the returned name still ends in
        // .zip.
        if (name.endsWith(".zip")) {
            Util.unZip(file.getAbsolutePath(), dir.getAbsolutePath());
            file.delete();
        }
        return name;
    }

    /** Downloads a scene's online resource (the chooser's download button); waits for it. */
    public WaterMarkSceneItem downloadSceneRes(WaterMarkSceneItem item) {
        // A null item returns null, and an item without an online address comes back unchanged;
        // otherwise the call blocks until the download ends.
        String online = item == null ? null : item.getOnlineURL();
        if (TextUtils.isEmpty(online)) {
            return item;
        }
        // A relative address is joined to the resource base.
        String url = online.startsWith("http") ? online : AddressUtil.WATERMARK_RESOURCE_URL_BASE + "/" + online;
        String name = downloadSceneFile(url, item.getSid());
        // The picture path is filled only when empty, and stays empty when the download failed.
        if (name != null && TextUtils.isEmpty(item.getPicPath())) {
            item.setPicPath(name);
        }
        return item;
    }

    /** Fetches, in the background, scene icons found neither on the SD card nor in the assets. */
    public void downloadIconInsubThread(final ArrayList<WaterMarkSceneItem> scenes) {
        // Copied so the caller may change its list while the thread runs; icons are fetched one
        // after another.
        final ArrayList<WaterMarkSceneItem> list = new ArrayList<WaterMarkSceneItem>(scenes);
        new Thread(new Runnable() {
            public void run() {
                for (WaterMarkSceneItem item : list) {
                    String pic = item.getPicPath();
                    // Skips scenes without an icon name and icons already available.
                    if (!TextUtils.isEmpty(pic) && !isSceneIconLocal(item.getSid(), pic)) {
                        downloadSceneFile(AddressUtil.WATERMARK_RESOURCE_URL_BASE + "/" + item.getSid() + "/" + pic, item.getSid());
                    }
                }
            }
        }, "SceneIconDownload").start();
    }

    /** Same places CameraActivity's scene chooser reads an icon from. */
    private boolean isSceneIconLocal(String sid, String pic) {
        File dir = new File(DEFAULT_STORATE_PATH, sid);
        // For "icon.png" it checks icon.png and icon (the name without its last four characters),
        // then the assets.
        if (new File(dir, pic).exists() || (pic.length() > 4 && new File(dir, pic.substring(0, pic.length() - 4)).exists())) {
            return true;
        }
        try {
            // Opening and closing only tests existence; any exception, including one from a
            // missing context, counts as not local.
            mContext.getAssets().open(LocalPreData.ASSETS_WATERMARK_DIR + "/" + sid + "/" + pic).close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // ------------------------------------------------------------------ template data

    public synchronized void saveCurrentType(String sid, String keyName, String type) {
        mCurrentTypes.put(sid + "$" + keyName, type);
    }

    public synchronized String getCurrentType(String sid, String keyName) {
        return mCurrentTypes.get(sid + "$" + keyName);
    }

    public synchronized void saveKeyNamePair(String sid, String keyName) {
        ArrayList<String> names = mKeyNames.get(sid);
        if (names == null) {
            names = new ArrayList<String>();
            mKeyNames.put(sid, names);
        }
        // A repeated key name is ignored, so order is that of first registration.
        if (!names.contains(keyName)) {
            names.add(keyName);
        }
    }

    /** Key names the templates of sid declared, in order; never null. */
    public synchronized List<String> getKeyNameAccordSid(String sid) {
        ArrayList<String> names = mKeyNames.get(sid);
        return names == null ? new ArrayList<String>() : new ArrayList<String>(names);
    }

    /**
     * The image key of sid's scene picker ("mood0"); its logic key ("mood", which holds the chosen
     * scene id) becomes the picKeyName of its scenes.
     */
    public synchronized void saveImageKeyNamePair(String sid, String keyName) {
        // Stores the logic key and gives it to scenes already registered; later scenes get it in
        // addMemWaterMarkScene.
        keyName = Util.matchLogicKeyName(keyName)[0];
        mImageKeyNames.put(sid, keyName);
        if (mScenes.get(sid) != null) {
            for (WaterMarkSceneItem scene : mScenes.get(sid)) {
                scene.setPicKeyName(keyName);
            }
        }
    }

    /** Adds scenes (replacing ones of the same sid and scene id). */
    public synchronized void addMemWaterMarkScene(ArrayList<WaterMarkSceneItem> scenes) {
        for (WaterMarkSceneItem scene : scenes) {
            ArrayList<WaterMarkSceneItem> ofSid = mScenes.get(scene.getSid());
            if (ofSid == null) {
                ofSid = new ArrayList<WaterMarkSceneItem>();
                mScenes.put(scene.getSid(), ofSid);
            }
            // Backwards, so removals don't shift the indexes still to be checked.
            for (int i = ofSid.size() - 1; i >= 0; i--) {
                if (ofSid.get(i).getSceneId().equals(scene.getSceneId())) {
                    ofSid.remove(i);
                }
            }
            // A scene with no pic key takes sid's image key, if one is known.
            if (TextUtils.isEmpty(scene.getPicKeyName())) {
                scene.setPicKeyName(mImageKeyNames.get(scene.getSid()));
            }
            // A text set earlier by updateSceneText fills in a scene that has none.
            String text = mSceneTexts.get(scene.getSid() + "$" + scene.getSceneId());
            if (text != null && TextUtils.isEmpty(scene.getSceneText())) {
                scene.setSceneText(text);
            }
            ofSid.add(scene);
        }
    }

    /** Scenes of sid; never null. */
    public synchronized ArrayList<WaterMarkSceneItem> getWaterMarkSceneData(String sid) {
        ArrayList<WaterMarkSceneItem> scenes = mScenes.get(sid);
        return scenes == null ? new ArrayList<WaterMarkSceneItem>() : new ArrayList<WaterMarkSceneItem>(scenes);
    }

    /** Text of a scene (kept for scenes registered later too); a null scene id is ignored. */
    public synchronized void updateSceneText(String sid, String sceneId, String text) {
        if (sceneId == null) {
            return;
        }
        // Stored even when no scene is registered yet, for addMemWaterMarkScene to apply.
        mSceneTexts.put(sid + "$" + sceneId, text);
        // The list is a copy but its scenes are the kept objects, so setting the text here changes
        // them.
        for (WaterMarkSceneItem scene : getWaterMarkSceneData(sid)) {
            if (sceneId.equals(scene.getSceneId())) {
                scene.setSceneText(text);
            }
        }
    }

    /** Title of a picker as the template set it (WaterMarkDictionary.setTitle). */
    public String getPickerTitle(String sid, String keyName) {
        return WaterMarkDictionary.getInstance().getTileData(sid, keyName);
    }

    public void saveChosenSceneId(String logicKey, String sceneId) {
        // Writes both the per-key choice and the last choice overall.
        putPref(PREF_SCENE + logicKey, sceneId);
        putPref(PREF_LAST_SCENE, sceneId);
    }

    /** The scene chosen last, whatever the template. */
    public String getChosenSceneId() {
        return getPref(PREF_LAST_SCENE, null);
    }

    /** The scene chosen for the first logic key of sid's templates that has one. */
    public String getChosenSceneId(String sid) {
        // Key names in registration order; the first logic key with a stored scene wins.
        for (String keyName : getKeyNameAccordSid(sid)) {
            String[] logic = Util.matchLogicKeyName(keyName);
            if (logic != null && logic.length > 0 && !TextUtils.isEmpty(logic[0])) {
                String sceneId = getPref(PREF_SCENE + logic[0], null);
                if (!TextUtils.isEmpty(sceneId)) {
                    return sceneId;
                }
            }
        }
        return null;
    }

    public void saveUserContent(String content) {
        putPref(PREF_USER_CONTENT, content);
    }

    public String getCurUserContent() {
        return getPref(PREF_USER_CONTENT, "");
    }

    private synchronized WaterMarkRecomItem getRecomItem(String sid) {
        // Cached per sid: the first call loads the table's row or starts an empty item, then gives
        // it the sid and a map.
        WaterMarkRecomItem item = mRecomm.get(sid);
        if (item == null) {
            ArrayList<WaterMarkRecomItem> rows = queryRows(WaterMarkRecomItem.class, WaterMarkRecomItem.TABLE_NAME,
                    WaterMarkRecomItem.COLUMN_SID + "=?", new String[] {sid}, null, "1");
            item = rows.isEmpty() ? new WaterMarkRecomItem() : rows.get(0);
            item.sid = sid;
            if (item.recommMap == null) {
                item.recommMap = new HashMap<String, ArrayList<String>>();
            }
            mRecomm.put(sid, item);
        }
        return item;
    }

    /** Adds value to the recommended texts of sid's key (stored once). */
    public synchronized void updateRecomData(String sid, String key, String value) {
        WaterMarkRecomItem item = getRecomItem(sid);
        ArrayList<String> values = item.recommMap.get(key);
        if (values == null) {
            values = new ArrayList<String>();
            item.recommMap.put(key, values);
        }
        // Only a new value changes anything, and then the item is written back as sid's single
        // row.
        if (!values.contains(value)) {
            values.add(value);
            replaceRows(WaterMarkRecomItem.TABLE_NAME, WaterMarkRecomItem.COLUMN_SID + "=?", new String[] {sid},
                    Collections.singletonList(item));
        }
    }

    /** Recommended texts of sid's key; never null. */
    public synchronized List<String> getWatermarkRecomData(String sid, String key) {
        ArrayList<String> values = getRecomItem(sid).recommMap.get(key);
        return values == null ? new ArrayList<String>() : new ArrayList<String>(values);
    }

    /** Share topic of a scene (null scene: the template's default). Empty text stores nothing. */
    public void addShareTopic(String sid, String sceneId, String text) {
        WMshareTopicItem topic = new WMshareTopicItem();
        topic.setWmid(sid);
        topic.setSceneId(sceneId);
        topic.setShareText(text);
        // Empty text inserts nothing, so the call just deletes the existing topic.
        List<WMshareTopicItem> rows = TextUtils.isEmpty(text) ? Collections.<WMshareTopicItem>emptyList()
                : Collections.singletonList(topic);
        // Delete and insert match on sid and scene, so one topic per pair remains.
        replaceRows(WMshareTopicItem.TABLE_NAME, topicWhere(sceneId), topicArgs(sid, sceneId), rows);
    }

    /** The scene's topic, else the template's default topic, else "". */
    public String getShareTopic(String sid, String sceneId) {
        // With sceneId "s1" it tries "s1", then the default (null); with null it tries only the
        // default.
        for (String scene : sceneId == null ? new String[] {null} : new String[] {sceneId, null}) {
            ArrayList<WMshareTopicItem> rows = queryRows(WMshareTopicItem.class, WMshareTopicItem.TABLE_NAME,
                    topicWhere(scene), topicArgs(sid, scene), null, "1");
            if (!rows.isEmpty()) {
                return rows.get(0).getShareText();
            }
        }
        return "";
    }

    private static String topicWhere(String sceneId) {
        // A null scene needs IS NULL, since "=?" never matches NULL in SQL; topicArgs then gives
        // one argument instead of two.
        return WMshareTopicItem.COLUMN_WMID + "=? AND " + WMshareTopicItem.COLUMN_SCENE_ID
                + (sceneId == null ? " IS NULL" : "=?");
    }

    private static String[] topicArgs(String sid, String sceneId) {
        return sceneId == null ? new String[] {sid} : new String[] {sid, sceneId};
    }

    // ------------------------------------------------------------------ anniversaries

    private void putAnniversary(String key, MemorialDayHistoryItem item) {
        try {
            // Name, date and time as one JSON string.
            putPref(key, new JSONObject().put("name", item.name).put("date", item.date)
                    .put("time", item.updateTime).toString());
        } catch (Exception e) {
            ZebraLog.e(TAG, "store anniversary failed", e);
        }
    }

    private MemorialDayHistoryItem getAnniversary(String key) {
        String stored = getPref(key, null);
        if (stored == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(stored);
            MemorialDayHistoryItem item = new MemorialDayHistoryItem();
            // Missing fields give a null name or date and time 0.
            item.name = json.optString("name", null);
            item.date = json.optString("date", null);
            item.updateTime = json.optLong("time");
            return item;
        } catch (Exception e) {
            return null;
        }
    }

    /** The user's choice for sid: kept for sid and put first in the used list. */
    public void setLatestChosenAnniversary(MemorialDayHistoryItem item, String sid) {
        if (item == null) {
            return;
        }
        // The time orders getLatesUsedAnniversary.
        item.updateTime = System.currentTimeMillis();
        putAnniversary(PREF_ANNI + sid, item);
        // Deletes the row with the same name and date, then inserts, so each pair keeps one row
        // with the newest time.
        replaceRows(MemorialDayHistoryItem.TABLE_NAME, MemorialDayHistoryItem.COLUMN_ANNI_NAME + "=? AND "
                + MemorialDayHistoryItem.COLUMN_ANNI_DATE + "=?", new String[] {String.valueOf(item.name),
                String.valueOf(item.date)}, Collections.singletonList(item));
    }

    /** The template's own anniversary (updateTime 0), used until the user chooses one. */
    public void setDefaultChosenAnniversary(MemorialDayHistoryItem item, String sid) {
        if (item == null) {
            return;
        }
        // Time 0 marks the template default.
        item.updateTime = 0;
        putAnniversary(PREF_ANNI_DEFAULT + sid, item);
        // Only a named default becomes the system anniversary, replacing the one before.
        if (!TextUtils.isEmpty(item.name)) {
            putAnniversary(PREF_ANNI_SYSTEM, item);
        }
    }

    /** The user's choice for sid, else the template default, else null. */
    public MemorialDayHistoryItem getLastChosenAniversary(String sid) {
        MemorialDayHistoryItem item = getAnniversary(PREF_ANNI + sid);
        return item != null ? item : getAnniversary(PREF_ANNI_DEFAULT + sid);
    }

    /** The last named anniversary a template brought, offered to templates without one. */
    public MemorialDayHistoryItem getSystemAnniversary() {
        return getAnniversary(PREF_ANNI_SYSTEM);
    }

    /** Anniversaries the user chose, latest first. */
    public List<MemorialDayHistoryItem> getLatesUsedAnniversary() {
        // Every row, latest first, with no limit.
        return queryRows(MemorialDayHistoryItem.class, MemorialDayHistoryItem.TABLE_NAME, null, null,
                MemorialDayHistoryItem.COLUMN_ANNI_UPDATE_TIME + " DESC", null);
    }

    // ------------------------------------------------------------------ location and weather

    /**
     * Stores the POI list of the current position (LocInfo's result) and tells the location
     * screen (10005).
     */
    public void setLocationInfo(LocationInfoItem item) {
        if (item == null) {
            return;
        }
        // A missing start time becomes now, which orders the stored rows when getLocationInfo
        // reloads.
        if (item.getStartTime() == 0) {
            item.setStartTime(System.currentTimeMillis());
        }
        synchronized (this) {
            mLocationInfo = item;
        }
        // The table holds just this one position afterwards.
        replaceRows(LocationInfoItem.TABLE_NAME, null, null, Collections.singletonList(item));
        send(mLocationHandler, ZebraHndlMsgs.MSG_UPDATE_LOCATION_INFO, 0, 0, null);
    }

    /**
     * A copy of the current position and its places: the places the user chose (latest first),
     * then the POIs. Null when neither exists.
     */
    public LocationInfoItem getLocationInfo() throws CloneNotSupportedException {
        LocationInfoItem current;
        synchronized (this) {
            // Loads the latest stored position once when nothing is cached.
            if (mLocationInfo == null) {
                ArrayList<LocationInfoItem> rows = queryRows(LocationInfoItem.class, LocationInfoItem.TABLE_NAME,
                        null, null, LocationInfoItem.COLUMN_STARTTIME + " DESC", "1");
                mLocationInfo = rows.isEmpty() ? null : rows.get(0);
            }
            current = mLocationInfo;
        }
        // At most MAX_USED_PLACES chosen places, newest first.
        ArrayList<LocNameAndType> places = queryRows(LocNameAndType.class, LocNameAndType.TABLE_NAME, null, null,
                LocNameAndType.COLUMN_UPDATE_TIME + " DESC", String.valueOf(MAX_USED_PLACES));
        if (current == null && places.isEmpty()) {
            return null;
        }
        // Works on a copy, so the merge below leaves the cached POI list alone.
        LocationInfoItem copy = current == null ? new LocationInfoItem() : (LocationInfoItem) current.clone(current);
        if (copy == null) {
            throw new CloneNotSupportedException("location info not serializable");
        }
        // A POI whose name matches a chosen place is dropped: chosen [Park] and POIs [Park, Mall]
        // give [Park (the chosen row), Mall].
        ArrayList<String> names = new ArrayList<String>();
        for (LocNameAndType place : places) {
            names.add(place.name);
        }
        if (copy.getLocList() != null) {
            for (LocNameAndType poi : copy.getLocList()) {
                if (!names.contains(poi.name)) {
                    places.add(poi);
                }
            }
        }
        copy.setLocList(places);
        return copy;
    }

    /** Remembers a place the user chose (one row per name, newest time). */
    public void addUserHistoryItem(LocNameAndType item) {
        if (item == null) {
            return;
        }
        // The time orders chosen places in getLocationInfo.
        item.setUpdateTime(System.currentTimeMillis());
        // Deleting by name first keeps one row per place name.
        replaceRows(LocNameAndType.TABLE_NAME, LocNameAndType.COLUMN_NAME + "=?",
                new String[] {String.valueOf(item.name)}, Collections.singletonList(item));
    }

    public void setLastChosenLocInfo(LocNameAndType item) {
        // Also changes what getCurCityName and getCityType report.
        mLastChosenLocInfo = item;
    }

    public LocNameAndType getLastChosenLocInfo() {
        return mLastChosenLocInfo;
    }

    /** The place the user chose, else the first place of the current position, else null. */
    public LocNameAndType getCurrentLocInfo() {
        if (mLastChosenLocInfo != null) {
            return mLastChosenLocInfo;
        }
        // Uses only the in-memory position; unlike getLocationInfo, it doesn't load the stored
        // row.
        LocationInfoItem info = mLocationInfo;
        List<LocNameAndType> list = info == null ? null : info.getLocList();
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /** Stores the current weather (host extra or WeatherInfo's result) and tells the camera (10006). */
    public void setWeatherInfo(WeatherInfoItem weather) {
        if (weather == null) {
            return;
        }
        // The stamp is always overwritten with now.
        weather.setTimeStamp(System.currentTimeMillis());
        synchronized (this) {
            mWeatherInfo = weather;
        }
        // The table keeps only this weather.
        replaceRows(WeatherInfoItem.TABLE_NAME, null, null, Collections.singletonList(weather));
        send(mCameraHandler, ZebraHndlMsgs.MSG_UPDATE_WEATHER_INFO, 0, 0, null);
    }

    /** The weather stored last (also from an earlier run), or null. */
    public synchronized WeatherInfoItem getCurWeatherInfo() {
        if (mWeatherInfo == null) {
            // Loads a stored row once when nothing is cached.
            ArrayList<WeatherInfoItem> rows = queryRows(WeatherInfoItem.class, WeatherInfoItem.TABLE_NAME,
                    null, null, null, "1");
            mWeatherInfo = rows.isEmpty() ? null : rows.get(0);
        }
        return mWeatherInfo;
    }

    // ------------------------------------------------------------------ hometown and lover city

    public void setPrefsHometown(String city, String latitude, String longitude) {
        putCity(PREF_HOMETOWN, city, latitude, longitude);
    }

    public void setPrefsLoverCity(String city, String latitude, String longitude) {
        putCity(PREF_LOVER, city, latitude, longitude);
    }

    private void putCity(String prefix, String city, String latitude, String longitude) {
        // Three keys per city; the coordinates stay the strings given.
        putPref(prefix + "name", city);
        putPref(prefix + "lat", latitude);
        putPref(prefix + "lon", longitude);
    }

    public String getHometownCity() {
        return getPref(PREF_HOMETOWN + "name", "");
    }

    public String getLoverCity() {
        return getPref(PREF_LOVER + "name", "");
    }

    /** Kilometres (rounded) from the given point, in degrees, to the hometown; "-" when unset. */
    public String getHometownDistance(double latitude, double longitude) {
        return cityDistance(PREF_HOMETOWN, latitude, longitude);
    }

    public String getLoverCityDistance(double latitude, double longitude) {
        return cityDistance(PREF_LOVER, latitude, longitude);
    }

    private String cityDistance(String prefix, double latitude, double longitude) {
        String lat = getPref(prefix + "lat", null);
        String lon = getPref(prefix + "lon", null);
        // An unset or empty coordinate gives "-", as does an unparsable one below.
        if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lon)) {
            return "-";
        }
        try {
            // Rounded to whole kilometres, e.g. 111.2 gives "111".
            return String.valueOf(Math.round(distanceKm(latitude, longitude, Double.parseDouble(lat),
                    Double.parseDouble(lon))));
        } catch (NumberFormatException e) {
            return "-";
        }
    }

    /** Great-circle (haversine) distance in km between two points given in degrees. */
    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // Clamping sqrt(a) to 1 keeps asin defined when rounding pushes it past 1. Points one
        // degree of latitude apart give 2 × 6371 × asin(sin 0.5°) ≈ 111.2 km.
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
