/*
 * Maps a recommendation row to an object and back. The sid and the two time strings are stored as
 * TEXT. recommMap goes through Util.serialize into a BLOB on write and through Util.deSerialize
 * back into a map on read.
 */
package com.tencent.zebra.util.data.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.zebra.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class WaterMarkRecomItem implements DataBaseNode {

    public static final String TABLE_NAME = "TABLE_RECOMM_ITEM";
    public static final String COLUMN_SID = "SID";
    public static final String COLUMN_RECOMM_MAP = "RECOMM_MAP";
    public static final String COLUMN_BEGIN_TIME = "BEGIN_TIME";
    public static final String COLUMN_END_TIME = "END_TIME";

    public static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( "
            + COLUMN_SID + " TEXT, "
            + COLUMN_RECOMM_MAP + " BLOB, "
            + COLUMN_BEGIN_TIME + " TEXT,"
            + COLUMN_END_TIME + " TEXT)";

    /**
     * Keys map to lists of strings. The whole map is stored as one serialized BLOB, not as
     * separate rows.
     */
    public HashMap<String, ArrayList<String>> recommMap;
    public String bgTime;
    public String endTime;
    public String sid;

    /**
     * Starts with an empty map, so a new item that has never been loaded still has a map to
     * serialize.
     */
    public WaterMarkRecomItem() {
        recommMap = new HashMap<String, ArrayList<String>>();
    }

    @Override
    public void loadFromCursor(Cursor cursor) {
        sid = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_SID));
        bgTime = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_BEGIN_TIME));
        endTime = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_END_TIME));

        // The cast checks only that the object is a HashMap, and throws ClassCastException
        // otherwise. Key and list element types are not checked, so a wrong element type fails
        // later, where it is used.
        @SuppressWarnings("unchecked")
        HashMap<String, ArrayList<String>> temp = (HashMap<String, ArrayList<String>>) Util.deSerialize(cursor.getBlob(cursor.getColumnIndexOrThrow(COLUMN_RECOMM_MAP)));
        recommMap = temp;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues cValues = new ContentValues();

        cValues.put(COLUMN_SID, sid);
        cValues.put(COLUMN_BEGIN_TIME, bgTime);
        cValues.put(COLUMN_END_TIME, endTime);
        // The map is serialized again on every call, so changes made after loading are written
        // out.
        cValues.put(COLUMN_RECOMM_MAP, Util.serialize(recommMap));

        return cValues;
    }
}
