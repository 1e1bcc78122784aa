/*
 * Maps one row of the ad table to an object and back. SQL_CREATE_TABLE defines thirteen columns;
 * loadFromCursor fills every field from the cursor's current row by looking up each column by
 * name, and getContentValues writes the same thirteen keys for an insert or update. The setters
 * and getters only store and return values. Nothing validates them, so the stored row holds
 * exactly what the caller set.
 */
package com.tencent.zebra.util.data.database;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * 水印广告信息
 *
 */
public class WMsAdItem implements DataBaseNode {

    /**
     * These column constants are the only link between the schema, the cursor reads and the
     * ContentValues keys. A name changed here changes all three together.
     */
    public static final String TABLE_NAME = "TABLE_AD_ITEM";
    public static final String COLUMN_APPID = "APP_ID";
    public static final String COLUMN_MODE = "MODE";
    public static final String COLUMN_ONOFF = "ON_OFF";
    public static final String COLUMN_TITLE = "TITLE";
    public static final String COLUMN_COVER_URL = "COVER_URL";
    public static final String COLUMN_CONTENT = "CONTENT";
    public static final String COLUMN_POSITION_ID = "POSITION_ID";
    public static final String COLUMN_WMID = "WMID";
    public static final String COLUMN_PKG_URL = "PACKAGE_URL";
    public static final String COLUMN_PKG_VER = "PACKAGE_VERSION";
    public static final String COLUMN_IS_UPDATED = "IS_UPDATED";
    /**
     * This column backs the wmPackageUrl field, while COLUMN_PKG_URL backs pkgUrl. The two URL
     * fields are easy to swap when adding code.
     */
    public static final String COLUMN_WM_PKG_URL = "WM_PKG_URL"; //水印资源地址
    public static final String COLUMN_VERSION = "VERSION";


    /**
     * The statement declares no primary key or unique constraint, so inserting the same WMID twice
     * gives two rows. Boolean state is kept as an INTEGER column.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE "
            + TABLE_NAME + " ( "
            + COLUMN_APPID + " INTEGER, "
            + COLUMN_MODE + " INTEGER, "
            + COLUMN_ONOFF + " INTEGER, "
            + COLUMN_TITLE + " TEXT, "
            + COLUMN_WM_PKG_URL + " TEXT, "
            + COLUMN_COVER_URL + " TEXT, "
            + COLUMN_CONTENT + " TEXT, "
            + COLUMN_WMID + " TEXT, "
            + COLUMN_PKG_URL + " TEXT, "
            + COLUMN_PKG_VER + " INTEGER, "
            + COLUMN_POSITION_ID + " INTEGER, "
            + COLUMN_IS_UPDATED + " INTEGER, "
            + COLUMN_VERSION + " INTEGER"
            + ")";

    private int appid;
    private int mode;
    private int onOff; // 0 广告映射关闭  1 广告映射打开
    private String title; // 运营标题
    private String coverUrl; // 运营位封面
    private String content;
    private String wmId; // 水印id
    private String pkgUrl;
    private int pkgVer; // 广告包版本号
    private int positionId; // 广告位置
    /**
     * Persisted as INTEGER 1 or 0 in COLUMN_IS_UPDATED rather than as a boolean type.
     */
    private boolean isUpdated; // 广告包是否更新了
    private int version; // 本地记录水印包版本号
    private String wmPackageUrl; // 更新包下载地址

    public final int getVersion() {
        return version;
    }

    public final void setVersion(int version) {
        this.version = version;
    }

    public final int getPositionId() {
        return positionId;
    }

    public final void setPositionId(int positionId) {
        this.positionId = positionId;
    }

    public final boolean isUpdated() {
        return isUpdated;
    }

    public final void setUpdated(boolean isUpdated) {
        this.isUpdated = isUpdated;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getWmPackageUrl() {
        return wmPackageUrl;
    }

    public final void setWmPackageUrl(String wmPackageUrl) {
        this.wmPackageUrl = wmPackageUrl;
    }

    public final String getPkgUrl() {
        return pkgUrl;
    }

    public final void setPkgUrl(String pkgUrl) {
        this.pkgUrl = pkgUrl;
    }

    public final int getPkgVer() {
        return pkgVer;
    }

    public final void setPkgVer(int pkgVer) {
        this.pkgVer = pkgVer;
    }

    public final int getAppid() {
        return appid;
    }

    public final void setAppid(int appid) {
        this.appid = appid;
    }

    public final int getMode() {
        return mode;
    }

    public final void setMode(int mode) {
        this.mode = mode;
    }

    public final int getOnOff() {
        return onOff;
    }

    public final void setOnOff(int onOff) {
        this.onOff = onOff;
    }

    public final String getCoverUrl() {
        return coverUrl;
    }

    public final void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public final String getContent() {
        return content;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    public final String getWmId() {
        return wmId;
    }

    public final void setWmId(String wmId) {
        this.wmId = wmId;
    }

    /**
     *
     * 从Cursor获取数据填充表item
     *
     * @param cursor
     */
    @Override
    public void loadFromCursor(Cursor cursor) {
        // The caller must first move the cursor to a row, because every read uses the current
        // position. Columns are found by name, so the order of columns in SQL_CREATE_TABLE does
        // not matter. getColumnIndexOrThrow throws IllegalArgumentException when a column is
        // absent, for example in a table created without VERSION.
        appid = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_APPID));
        mode = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_MODE));
        onOff = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_ONOFF));
        coverUrl = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_COVER_URL));
        content = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_CONTENT));
        wmId = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_WMID));
        pkgUrl = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_PKG_URL));
        pkgVer = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_PKG_VER));
        positionId = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_POSITION_ID));
        // Only a stored 1 reads as true. A stored 0, or any other number such as 2, reads as
        // false.
        isUpdated = (cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_IS_UPDATED))) == 1 ? true : false;
        title = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TITLE));
        wmPackageUrl = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_WM_PKG_URL));
        version = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_VERSION));
    }

    @Override
    public ContentValues getContentValues() {
        // Each call builds a fresh ContentValues with all thirteen keys. The flag is written as 1
        // or 0, so a round trip through loadFromCursor returns the same boolean.
        ContentValues cValues = new ContentValues();
        cValues.put(COLUMN_APPID, appid);
        cValues.put(COLUMN_MODE, mode);
        cValues.put(COLUMN_ONOFF, onOff);
        cValues.put(COLUMN_COVER_URL, coverUrl);
        cValues.put(COLUMN_CONTENT, content);
        cValues.put(COLUMN_WMID, wmId);
        cValues.put(COLUMN_PKG_URL, pkgUrl);
        cValues.put(COLUMN_PKG_VER, pkgVer);
        cValues.put(COLUMN_POSITION_ID, positionId);
        cValues.put(COLUMN_IS_UPDATED, isUpdated ? 1 : 0);
        cValues.put(COLUMN_TITLE, title);
        cValues.put(COLUMN_WM_PKG_URL, wmPackageUrl);
        cValues.put(COLUMN_VERSION, version);
        return cValues;
    }
}
