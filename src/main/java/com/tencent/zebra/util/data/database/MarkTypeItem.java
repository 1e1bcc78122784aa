/*
 * Describes one mark type, with its id, name, icon URLs, local icon path, two index values and a
 * mark count, as a row of TABLE_MARK_TYPE. loadFromCursor and getContentValues map all eight
 * fields to the same eight columns, so an item written and read back keeps every field. The two
 * index fields are public, while the others go through accessors.
 */
package com.tencent.zebra.util.data.database;

import android.content.ContentValues;
import android.database.Cursor;

public class MarkTypeItem implements DataBaseNode {
    
    public static final String COLUMN_TID = "TID";
    public static final String COLUMN_TNAME = "TNAME";
    public static final String COLUMN_ICON_URL = "ICON_URL";
    public static final String COLUMN_ICON_PATH = "ICON_PATH";
    public static final String COLUMN_ICON_SELECTED_URL = "ICON_SELECTED_URL";
    public static final String COLUMN_LOCAL_INDEX = "LOCAL_INDEX";
    public static final String COLUMN_SVR_INDEX = "SVR_INDEX";
    public static final String COLUMN_CUR_MARK_NUM = "CUR_MARK_NUM";

    public static final String TABLE_NAME = "TABLE_MARK_TYPE";
    /**
     * Column order here differs from getContentValues, which does not matter because both sides
     * address columns by name.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME
            + " ( " + COLUMN_TID + " TEXT , " + COLUMN_TNAME + " TEXT, "
            + COLUMN_ICON_URL + " TEXT,"
            + COLUMN_ICON_SELECTED_URL + " TEXT, "
            + COLUMN_ICON_PATH + " TEXT, "
            + COLUMN_LOCAL_INDEX + " INTEGER, " + COLUMN_SVR_INDEX
            + " INTEGER, " + COLUMN_CUR_MARK_NUM + " INTEGER)";

    private String tid;
    private String tName;
    private String iconUrl;
    private String iconUrlSelected;
    /**
     * Public and persisted as LOCAL_INDEX; svr_index below maps to SVR_INDEX the same way.
     */
    public int local_index;
    public int svr_index;
    private String iconPath;
    private int curMarkNum;

    public int getCurMarkNum() {
        return curMarkNum;
    }

    public void setCurMarkNum(int curMarkNum) {
        this.curMarkNum = curMarkNum;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getTid() {
        return this.tid;
    }

    public void setTName(String tName) {
        this.tName = tName;
    }

    public String getTName() {
        return this.tName;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getIconUrl() {
        return this.iconUrl;
    }
    
    public void setIconSelectedUrl(String iconUrlSel) {
        this.iconUrlSelected = iconUrlSel;
    }

    /**
     * Returns the value set through setIconSelectedUrl and stored in ICON_SELECTED_URL.
     */
    public String getIconSeletedUrl() {
        return this.iconUrlSelected;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getIconPath() {
        return this.iconPath;
    }
    
    /**
     * Expects a cursor positioned on a row that selects all eight columns. SQL NULL in the INTEGER
     * columns comes back from getInt as 0, and NULL text comes back from getString as null.
     */
    @Override
    public void loadFromCursor(Cursor cursor) {
        tid = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TID));
        tName = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TNAME));
        iconUrl = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_ICON_URL));
        iconPath = cursor.getString(cursor
                .getColumnIndexOrThrow(COLUMN_ICON_PATH));
        iconUrlSelected = cursor.getString(cursor
                .getColumnIndexOrThrow(COLUMN_ICON_SELECTED_URL));
        local_index = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_LOCAL_INDEX));
        svr_index = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_SVR_INDEX));
        curMarkNum = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_CUR_MARK_NUM));

    }

    /**
     * Writes every field, so updating with these values overwrites all eight columns, including
     * ones left null.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_TID, tid);
        values.put(COLUMN_TNAME, tName);
        values.put(COLUMN_ICON_URL, iconUrl);
        values.put(COLUMN_ICON_PATH, iconPath);
        values.put(COLUMN_ICON_SELECTED_URL, iconUrlSelected);
        values.put(COLUMN_LOCAL_INDEX, local_index);
        values.put(COLUMN_SVR_INDEX, svr_index);
        values.put(COLUMN_CUR_MARK_NUM, curMarkNum);
        return values;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("MarkTypeItem: ").append(this.tid).append(" ").append(this.tName).append(" ").append(this.iconUrl)
                .append(" ").append(this.iconPath).append(" ").append(this.iconUrlSelected).append(" ")
                .append(this.local_index).append(" ").append(this.svr_index).append(" ").append(this.curMarkNum);

        return sb.toString();
    }
}
