/*
 * Holds one saved location (name, type, coordinates, country and update time) as a row of
 * TABLE_USED_LOCATION. loadFromCursor and getContentValues map the same six columns in both
 * directions. The class is Serializable, so whole lists of it can be stored as a blob elsewhere.
 */
package com.tencent.zebra.util.data.database;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

public class LocNameAndType implements DataBaseNode, Serializable {

    private static final long serialVersionUID = 5684349829539258542L;

    public static final String COLUMN_NAME = "NAME";
    public static final String COLUMN_TYPE = "TYPE";
    public static final String COLUMN_LONGITUDE = "LONGITUDE";
    public static final String COLUMN_LATITUDE = "LATITUDE";
    public static final String COLUMN_COUNTRY_NAME = "COUNTRY_NAME";
    public static final String COLUMN_UPDATE_TIME = "UPDATE_TIME";
    
    public static final String TABLE_NAME = "TABLE_USED_LOCATION";
    /**
     * Column names here must match the COLUMN_ constants, because loadFromCursor looks each one up
     * by name.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME
            + " ( " + COLUMN_NAME + " TEXT, " + COLUMN_TYPE + " TEXT, "
            + COLUMN_LONGITUDE + " DOUBLE, " + COLUMN_LATITUDE + " DOUBLE,"
            + COLUMN_UPDATE_TIME + " LONG, " + COLUMN_COUNTRY_NAME + " TEXT )";
    
    /**
     * Not persisted: getContentValues and loadFromCursor leave id untouched, so it only appears in
     * toString.
     */
    public int id;
    public String name;
    public String type;
    public double longitude;
    public double latitude;
    public String countryName;
    /**
     * Not written to or read from the table; it lives only in memory.
     */
    public int dataType;

    /*
     * 创建时间
     */
    private long updateTime;

    /**
     * Expects the cursor already positioned on a row. getColumnIndexOrThrow throws
     * IllegalArgumentException if any of the six columns is missing from the query's projection.
     */
    @Override
    public void loadFromCursor(Cursor cursor) {
        this.name = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME));
        this.type = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TYPE));
        this.longitude = cursor.getDouble(cursor
                .getColumnIndexOrThrow(COLUMN_LONGITUDE));
        this.latitude = cursor.getDouble(cursor
                .getColumnIndexOrThrow(COLUMN_LATITUDE));
        this.updateTime = cursor.getLong(cursor
                .getColumnIndexOrThrow(COLUMN_UPDATE_TIME));
        this.countryName = cursor
                .getString(cursor.getColumnIndexOrThrow(COLUMN_COUNTRY_NAME));
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, name);
        values.put(COLUMN_TYPE, type);
        values.put(COLUMN_LONGITUDE, longitude);
        values.put(COLUMN_LATITUDE, latitude);
        values.put(COLUMN_UPDATE_TIME, updateTime);
        values.put(COLUMN_COUNTRY_NAME, countryName);

        return values;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getUpdateTime() {
        return this.updateTime;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("LocNameAndType: ").append(this.id).append(" ").append(this.name).append(" ").append(this.type)
                .append(" ").append(this.longitude).append(" ").append(this.latitude).append(" ").append(this.updateTime)
                .append(" ").append(countryName);
        return sb.toString();
    }
}
