/*
 * Holds one record of a WM_ID, a scene id, an integer mask and begin and end time strings as a row
 * of TABLE_OPDATA. Each accessor reads or writes one private field. loadFromCursor and
 * getContentValues map those five fields to the five columns in both directions. The times are
 * kept as TEXT and never parsed here, so their format is whatever the caller supplies.
 */
package com.tencent.zebra.util.data.database;

import android.content.ContentValues;
import android.database.Cursor;

public class WMopDataItem implements DataBaseNode {

    public static final String COLUMN_WMID = "WM_ID";
    public static final String COLUMN_SCENE_ID = "SCENE_ID";
    public static final String COLUMN_MASK = "MASK";
    public static final String COLUMN_BGTIME = "BG_TIME";
    public static final String COLUMN_ENDTIME = "END_TIME";
    
    public static final String TABLE_NAME = "TABLE_OPDATA";
    /**
     * WM_ID uses the same column name as WMResoucesItem.COLUMN_WM_ID; BG_TIME and END_TIME are
     * TEXT, not numbers.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME
            + " ( " + COLUMN_WMID + " TEXT, " + COLUMN_SCENE_ID
            + " TEXT, " + COLUMN_MASK + " INTEGER, " + COLUMN_BGTIME + " TEXT, "
            + COLUMN_ENDTIME + " TEXT)";
    
    private String wmId;
    private String sceneId;
    private int mask;
    private String bgTime;
    private String endTime;
    
	/**
	 * @return the wmId
	 */
	public final String getWmId() {
		return wmId;
	}

	/**
	 * @param wmId the wmId to set
	 */
	public final void setWmId(String wmId) {
		this.wmId = wmId;
	}

	/**
	 * @return the sceneId
	 */
	public final String getSceneId() {
		return sceneId;
	}

	/**
	 * @param sceneId the sceneId to set
	 */
	public final void setSceneId(String sceneId) {
		this.sceneId = sceneId;
	}

	/**
	 * @return the mask
	 */
	public final int getMask() {
		return mask;
	}

	/**
	 * @param mask the mask to set
	 */
	public final void setMask(int mask) {
		this.mask = mask;
	}

	/**
	 * @return the bgTime
	 */
	public final String getBgTime() {
		return bgTime;
	}

	/**
	 * @param bgTime the bgTime to set
	 */
	public final void setBgTime(String bgTime) {
		this.bgTime = bgTime;
	}

	/**
	 * @return the endTime
	 */
	public final String getEndTime() {
		return endTime;
	}

	/**
	 * @param endTime the endTime to set
	 */
	public final void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	/**
	 * Needs all five columns in the cursor; a NULL MASK comes back from getInt as 0.
	 */
	@Override
    public void loadFromCursor(Cursor cursor) {
        this.wmId = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_WMID));
        this.sceneId = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_SCENE_ID));
        this.mask = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_MASK));
        this.bgTime = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_BGTIME));
        this.endTime = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_ENDTIME));
    }

    /**
     * Every field is written, so an update with these values also overwrites columns whose fields
     * are still null.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_WMID, this.wmId);
        values.put(COLUMN_SCENE_ID, this.sceneId);
        values.put(COLUMN_MASK, this.mask);
        values.put(COLUMN_BGTIME, this.bgTime);
        values.put(COLUMN_ENDTIME, this.endTime);
        return values;
    }
}
