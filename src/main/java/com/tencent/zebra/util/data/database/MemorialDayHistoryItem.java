/*
 * Keeps one memorial-day history entry, a name, a date and an update time, as a row of
 * TABLE_MEMORIALDAY_HIS. The three public fields map one to one onto the three columns in
 * loadFromCursor and getContentValues. The date is stored as TEXT exactly as given and is never
 * parsed here.
 */
package com.tencent.zebra.util.data.database;

import android.content.ContentValues;
import android.database.Cursor;

public class MemorialDayHistoryItem implements DataBaseNode {

    public static final String COLUMN_ANNI_NAME = "NAME";
    public static final String COLUMN_ANNI_DATE = "DATE";
    public static final String COLUMN_ANNI_UPDATE_TIME = "UPDATE_TIME";

    public static final String TABLE_NAME = "TABLE_MEMORIALDAY_HIS";
    public static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME
            + " ( " + COLUMN_ANNI_NAME + " TEXT , " + COLUMN_ANNI_DATE
            + " TEXT , " + COLUMN_ANNI_UPDATE_TIME + " LONG" + ")";
    
    public String name;
    public String date;
    public long updateTime;

    /**
     * Requires all three columns in the cursor's projection; a missing one makes
     * getColumnIndexOrThrow throw IllegalArgumentException.
     */
    @Override
    public void loadFromCursor(Cursor cursor) {
        this.name = cursor.getString(cursor
                .getColumnIndexOrThrow(COLUMN_ANNI_NAME));
        this.date = cursor.getString(cursor
                .getColumnIndexOrThrow(COLUMN_ANNI_DATE));
        this.updateTime = cursor.getLong(cursor
                .getColumnIndexOrThrow(COLUMN_ANNI_UPDATE_TIME));
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ANNI_NAME, name);
        values.put(COLUMN_ANNI_DATE, date);
        values.put(COLUMN_ANNI_UPDATE_TIME, updateTime);
        return values;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("MemorialDayHistoryItem: ").append(this.name).append(" ").append(this.date).append(" ")
                .append(this.updateTime);
        return sb.toString();
    }

}
