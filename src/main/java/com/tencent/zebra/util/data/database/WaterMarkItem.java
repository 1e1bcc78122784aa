/*
 * Holds one watermark record and converts it to and from a database row. loadFromCursor copies the
 * current cursor row into the fields by column name, and getContentValues writes those fields back
 * under the same names. Several columns hold encoded values, which the accessors interpret.
 * isNewItem and isLocalData turn an INTEGER into a boolean, getCreateTime parses the TEXT time
 * into a long, and isForVipOnly tests mask against WATERMARK_FOR_VIP_ONLY.
 */
package com.tencent.zebra.util.data.database;

import android.content.ContentValues;
import android.database.Cursor;

public class WaterMarkItem implements DataBaseNode {

    /**
     * isForVipOnly compares mask with this value for equality, so only a mask of exactly 2 counts.
     */
    public static final int WATERMARK_FOR_VIP_ONLY = 2;

    public static final String TABLE_NAME = "TABLE_WATERMARK";

    public static final String COLUMN_SID = "SID";
    public static final String COLUMN_SVER = "SVER";
    public static final String COLUMN_NAME = "NAME";
    public static final String COLUMN_THUMBURL = "THUMBURL";
    public static final String COLUMN_URL = "URL";
    public static final String COLUMN_APPV = "APPV";
    public static final String COLUMN_MASK = "MASK";
    public static final String COLUMN_TID = "TID";
    public static final String COLUMN_RESPATH = "RESPATH";
    public static final String COLUMN_PICTHUMBPATH = "PICTHUMBPATH";
    public static final String COLUMN_EXT = "EXTENSION";
    public static final String COLUMN_CREATETIME = "CREATETIME";
    public static final String COLUMN_NEW_ITEM = "NEW_ITEM"; // 是否是一个最新的商品
    public static final String COLUMN_LOCAL_INDEX = "LOCAL_INDEX"; // 本地index位置
    public static final String COLUMN_SVR_INDEX = "SVR_INDEX"; // 在线index位置
    public static final String COLUMN_JSNURL = "JSNURL";
    public static final String COLUMN_MAIN_FILE = "MAIN_FILE"; // 主文件名称

    public static final String COLUMN_OLD_VER = "OLD_VER"; //数据库旧版字段
    public static final String COLUMN_NOW_VER = "NOW_VER";//数据库当前版本字段
    public static final String COLUMN_IS_LOCAL_DATA = "IS_LOCAL_DATA"; // 是否为本地数据

    /**
     * APPV is declared FLOAT and CREATETIME is TEXT. setCreateTime writes the time as a decimal
     * string, and getCreateTime parses it back. No key or unique constraint is declared, so
     * duplicate SIDs are accepted.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE "
            + TABLE_NAME + " ( "
            + COLUMN_SID + " TEXT , "
            + COLUMN_SVER + " INTEGER, "
            + COLUMN_NAME + " TEXT, "
            + COLUMN_THUMBURL + " TEXT, "
            + COLUMN_URL + " TEXT, "
            + COLUMN_APPV + " FLOAT, "
            + COLUMN_MASK + " INTEGER, "
            + COLUMN_TID + " TEXT, "
            + COLUMN_RESPATH + " TEXT, "
            + COLUMN_PICTHUMBPATH + " TEXT, "
            + COLUMN_EXT + " BLOB, "
            + COLUMN_CREATETIME + " TEXT, "
            + COLUMN_NEW_ITEM + " INTEGER, "
            + COLUMN_JSNURL + " TEXT, "
            + COLUMN_LOCAL_INDEX + " INTEGER, "
            + COLUMN_SVR_INDEX + " INTEGER, "
            + COLUMN_MAIN_FILE + " TEXT, "
            + COLUMN_OLD_VER + " INTEGER, "
            + COLUMN_NOW_VER + " INTEGER, "
            + COLUMN_IS_LOCAL_DATA + " INTEGER"
            + ")";

    private String sid;
    private int sVer;
    private String name;
    private String thumbUrl;
    private String url;
    private float appv;
    private int mask;
    private String tid;
    private String resPath; // 一个压缩文件绝对路径
    private String picThumbPath;
    private String createTime;
    /**
     * Stored as 1 or 0 through setNewItem and isNewItem instead of as a boolean.
     */
    private int newItem;
    /**
     * Public, so callers can change it directly; it is still persisted through COLUMN_LOCAL_INDEX.
     */
    public int local_index;
    public int svr_index;
    private String jsnurl;
    private String mainFile;

    private int oldVer; //旧版本

    private int nowVer; //当前版本

    private boolean isLocalData; //是否为本地数据

    public final int getOldVer() {
        return oldVer;
    }

    public final void setOldVer(int oldVer) {
        this.oldVer = oldVer;
    }

    public final int getNowVer() {
        return nowVer;
    }

    public final void setNowVer(int nowVer) {
        this.nowVer = nowVer;
    }

    public final boolean isLocalData() {
        return isLocalData;
    }

    public final void setLocalData(boolean localData) {
        isLocalData = localData;
    }

    private byte[] ext; // 存str等的blob

    @Override
    public void loadFromCursor(Cursor cursor) {
        // The cursor must already be positioned on a row. Each column is looked up by name, and a
        // missing one throws IllegalArgumentException.
        sid = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_SID));
        sVer = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_SVER));
        name = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME));
        thumbUrl = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_THUMBURL));
        url = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_URL));
        appv = cursor.getFloat(cursor.getColumnIndexOrThrow(COLUMN_APPV));
        mask = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_MASK));
        tid = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TID));
        resPath = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_RESPATH));
        picThumbPath = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_PICTHUMBPATH));
        createTime = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_CREATETIME));
        // The raw integer is kept, and isNewItem decides its meaning when asked.
        newItem = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_NEW_ITEM));
        jsnurl = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_JSNURL));
        local_index = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_LOCAL_INDEX));
        svr_index = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_SVR_INDEX));
        mainFile = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_MAIN_FILE));
        oldVer = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_OLD_VER));
        nowVer = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_NOW_VER));
        // Only a stored 1 becomes true. Any other number reads as false.
        isLocalData = (cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_IS_LOCAL_DATA)) == 1) ? true : false;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues cValues = new ContentValues();

        cValues.put(COLUMN_SID, sid);
        cValues.put(COLUMN_SVER, sVer);
        cValues.put(COLUMN_NAME, name);
        cValues.put(COLUMN_THUMBURL, thumbUrl);
        cValues.put(COLUMN_URL, url);
        cValues.put(COLUMN_APPV, appv);
        cValues.put(COLUMN_MASK, mask);
        cValues.put(COLUMN_TID, tid);
        cValues.put(COLUMN_RESPATH, resPath);
        cValues.put(COLUMN_PICTHUMBPATH, picThumbPath);
        // The string read from the cursor goes back unchanged, so a value that getCreateTime
        // cannot parse is still stored again.
        cValues.put(COLUMN_CREATETIME, createTime);
        cValues.put(COLUMN_NEW_ITEM, newItem);
        cValues.put(COLUMN_JSNURL, jsnurl);
        cValues.put(COLUMN_LOCAL_INDEX, local_index);
        cValues.put(COLUMN_SVR_INDEX, svr_index);
        cValues.put(COLUMN_MAIN_FILE, mainFile);
        cValues.put(COLUMN_OLD_VER, oldVer);
        cValues.put(COLUMN_NOW_VER, nowVer);
        cValues.put(COLUMN_IS_LOCAL_DATA, isLocalData ? 1 : 0);
        return cValues;
    }

    @Override
    public String toString() {
        // Values are appended in a fixed order, separated by single spaces. A null field appears
        // as the text "null".
        StringBuilder builder = new StringBuilder();

        builder.append("WaterMarkItem: ");
        builder.append(sid).append(" ").append(sVer).append(" ").append(name).append(" ").append(thumbUrl).append(" ").append(url).append(" ");
        builder.append(appv).append(" ").append(mask).append(" ").append(tid).append(" ").append(resPath).append(" ").append(picThumbPath).append(" ");
        builder.append(createTime).append(" ").append(newItem).append(" ").append(jsnurl).append(" ").append(local_index).append(" ").append(svr_index).append(" ");
        builder.append(mainFile);

        return builder.toString();
    }

    public WaterMarkItem() {

    }

    public String getJsnurl() {
        return jsnurl;
    }

    public void setJsnurl(String jsnurl) {
        this.jsnurl = jsnurl;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getSid() {
        return sid;
    }

    public void setSVer(int sver) {
        this.sVer = sver;
    }

    public int getSver() {
        return sVer;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setAppv(float appv) {
        this.appv = appv;
    }

    public float getAppv() {
        return appv;
    }

    public void setMask(int mask) {
        this.mask = mask;
    }

    public int getMask() {
        return mask;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getTid() {
        return tid;
    }

    public void setResPath(String resPath) {
        this.resPath = resPath;
    }

    public String getResPath() {
        return resPath;
    }

    public void setPicThumbPath(String path) {
        this.picThumbPath = path;
    }

    public String getPicThumbPath() {
        return picThumbPath;
    }

    /**
     * Converts the long to its decimal text; for example, 1500 is stored as "1500".
     */
    public void setCreateTime(long time) {
        this.createTime = String.valueOf(time);
    }

    /**
     * Returns 0 when no time was set. Otherwise it parses the stored string, so "1500" gives 1500.
     * A non-numeric string throws NumberFormatException.
     */
    public long getCreateTime() {
        long time = 0;

        if (createTime != null) {
            time = Long.valueOf(createTime);
        }

        return time;
    }

    /**
     * true becomes 1 and false becomes 0, matching what isNewItem checks.
     */
    public void setNewItem(boolean isNewItem) {
        this.newItem = isNewItem ? 1 : 0;
    }

    public boolean isNewItem() {
        // Only exactly 1 counts as new, so a stored 2 reads as not new.
        return (newItem == 1) ? true : false;
    }

    public String getMainFileName() {
        return mainFile;
    }

    public void setMainFileName(String mainFile) {
        this.mainFile = mainFile;
    }

    /**
     * True only when mask equals WATERMARK_FOR_VIP_ONLY exactly. No bit test is done, so a mask
     * with other bits also set returns false.
     */
    public boolean isForVipOnly() {
        return (WATERMARK_FOR_VIP_ONLY == getMask()) ? true : false;
    }
}
