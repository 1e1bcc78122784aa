/*
 * Stores one position and the list of LocNameAndType entries found for it as a row of
 * TABLE_LOCATION_INFO. The list is turned into a BLOB through Util.toByteArray in getContentValues
 * and read back with Util.toObjectList in loadFromCursor. setLocList copies the list it is given,
 * while getLocList returns the held list itself. clone(Object) gives a separate deep copy of any
 * serializable object by writing it out and reading it back.
 */
package com.tencent.zebra.util.data.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.zebra.util.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LocationInfoItem implements DataBaseNode, Serializable {
    
    private static final long serialVersionUID = -6768416705291293056L;
    
    public static final String COLUMN_LONGITUDUE = "LONGITUDE";
    public static final String COLUMN_LATITUDE = "LATITUDE";
    public static final String COLUMN_LOC_LIST = "LOC_LIST";
    public static final String COLUMN_STARTTIME = "START_TIME";

    public static final String TABLE_NAME = "TABLE_LOCATION_INFO";
    /**
     * LOC_LIST is the only BLOB column; it holds the serialized locationList.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME
            + " ( " + COLUMN_LONGITUDUE + " DOUBLE, " + COLUMN_LATITUDE
            + " DOUBLE, " + COLUMN_LOC_LIST + " BLOB, " + COLUMN_STARTTIME
            + " LONG)";

    private double longitude;
    private double latitude;
    private List<LocNameAndType> locationList;
    private long startTime;

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLatitude() {
        return this.latitude;
    }

    /**
     * Copies into a new ArrayList so later changes to the caller's list do not reach this item; a
     * null argument makes the ArrayList constructor throw NullPointerException.
     */
    public void setLocList(List<LocNameAndType> locList) {
        this.locationList = new ArrayList<LocNameAndType>(locList);
    }

    /**
     * Returns the held list, not a copy, so edits by the caller change this item.
     */
    public List<LocNameAndType> getLocList() {
        return this.locationList;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStartTime() {
        return this.startTime;
    }

	/**
	 * Reads the blob and rebuilds the list through Util.toObjectList; the longitude and latitude
	 * columns must be present or getColumnIndexOrThrow throws.
	 */
	@Override
	public void loadFromCursor(Cursor cursor) {
        longitude = cursor.getDouble(cursor
                .getColumnIndexOrThrow(COLUMN_LONGITUDUE));
        latitude = cursor.getDouble(cursor
                .getColumnIndexOrThrow(COLUMN_LATITUDE));
        locationList = Util
                .toObjectList(cursor.getBlob(cursor
                        .getColumnIndexOrThrow(COLUMN_LOC_LIST)));
        startTime = cursor.getLong(cursor
                .getColumnIndexOrThrow(COLUMN_STARTTIME));

	}

	@Override
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put(COLUMN_LONGITUDUE, longitude);
		values.put(COLUMN_LATITUDE, latitude);
		values.put(COLUMN_LOC_LIST, Util.toByteArray(locationList));
		values.put(COLUMN_STARTTIME, startTime);
		return values;
	}
	
	@Override
	public String toString(){
	    StringBuilder sb = new StringBuilder();
        sb.append("LocationInfoItem: ").append(this.longitude).append(" ").append(this.latitude).append(" ")
                .append(this.locationList).append(" ").append(this.startTime);
        return sb.toString();
	}
	
	/**
     * 通过序列化深拷贝 src，失败时返回 null
     */
	public Object clone(Object src) throws CloneNotSupportedException {
        // This overload never throws CloneNotSupportedException despite declaring it, and it does
        // not override Object.clone.
        Object result = null;
        if (null == src) {
            return result;
        }
        // src and everything it references must be Serializable. A NotSerializableException is an
        // IOException, so it lands in the first catch and null is returned.
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ObjectOutputStream outOS = new ObjectOutputStream(out);
            outOS.writeObject(src);
            outOS.close();
            ByteArrayInputStream in = new ByteArrayInputStream(
                    out.toByteArray());
            ObjectInputStream inputStream = new ObjectInputStream(in);
            result = inputStream.readObject();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return result;
	}

}
