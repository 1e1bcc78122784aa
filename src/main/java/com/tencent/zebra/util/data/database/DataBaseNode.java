/*
 * Contract for rows that fill themselves from a cursor and turn into ContentValues.
 */
package com.tencent.zebra.util.data.database;

import android.content.ContentValues;
import android.database.Cursor;

public interface DataBaseNode {

    public void loadFromCursor(Cursor cursor);
    public ContentValues getContentValues();
}
