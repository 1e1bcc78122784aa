/*
 * Maps rows of the share-topic table to objects and back. SQL_CREATE_TABLE defines five TEXT
 * columns, and loadFromCursor copies each column of the current row into a String field.
 * getContentValues writes the same five keys for storage. Values pass through unchanged in both
 * directions.
 */
package com.tencent.zebra.util.data.database;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * 分享话题列表数据表
 *
 */
public class WMshareTopicItem implements DataBaseNode {
    public static final String TABLE_NAME = "TABLE_SHARE_TOPIC";
    /**
     * The column name is WM_ID, not the WMID used by WMsAdItem, so that class's constant cannot
     * address this table.
     */
    public static final String COLUMN_WMID = "WM_ID";
    public static final String COLUMN_SCENE_ID = "SCENE_ID";
    public static final String COLUMN_TEXT = "SHARE_TEXT";
    public static final String COLUMN_BG_TIME = "BG_TIME";
    public static final String COLUMN_END_TIME = "END_TIME";


    /**
     * Every column is TEXT, including both display times. This class stores them exactly as given,
     * without parsing or range checks.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE "
            + TABLE_NAME + " ( "
            + COLUMN_WMID + " TEXT, "
            + COLUMN_SCENE_ID + " TEXT, "
            + COLUMN_TEXT + " TEXT, "
            + COLUMN_BG_TIME + " TEXT, "
            + COLUMN_END_TIME + " TEXT"
            + ")";

    private String wmid; // 分享话题id
    private String sceneId;
    private String shareText;
    /**
     * This is a plain string, so comparing it with endTime gives string order, not time order,
     * unless callers use a consistent format.
     */
    private String bgTime; // 开始展示时间
    private String endTime; // 结束展示时间

    public final String getWmid() {
        return wmid;
    }

    public final void setWmid(String wmid) {
        this.wmid = wmid;
    }

    public final String getSceneId() {
        return sceneId;
    }

    public final void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public final String getShareText() {
        return shareText;
    }

    public final void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public final String getBgTime() {
        return bgTime;
    }

    public final void setBgTime(String bgTime) {
        this.bgTime = bgTime;
    }

    public final String getEndTime() {
        return endTime;
    }

    public final void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     *
     * 从Cursor获取数据填充表item
     *
     * @param cursor
     */
    @Override
    public void loadFromCursor(Cursor cursor) {
        // Reads from the cursor's current row by column name. A column missing from the table
        // makes getColumnIndexOrThrow throw IllegalArgumentException.
        wmid = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_WMID));
        sceneId = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_SCENE_ID));
        shareText = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TEXT));
        bgTime = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_BG_TIME));
        endTime = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_END_TIME));
    }

    @Override
    public ContentValues getContentValues() {
        // A new ContentValues is built on each call, so later changes to this object do not alter
        // values already handed out.
        ContentValues cValues = new ContentValues();
        cValues.put(COLUMN_WMID, wmid);
        cValues.put(COLUMN_SCENE_ID, sceneId);
        cValues.put(COLUMN_TEXT, shareText);
        cValues.put(COLUMN_BG_TIME, bgTime);
        cValues.put(COLUMN_END_TIME, endTime);
        return cValues;
    }
}
