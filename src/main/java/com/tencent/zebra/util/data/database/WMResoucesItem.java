/*
 * Records one resource entry, an id, an encryption flag, a version number and a URL, as a row of
 * TABLE_WM_RES_ITEM. The boolean flag has no SQLite type, so getContentValues writes it as 1 or 0
 * and loadFromCursor turns the integer back into a boolean. The other three fields are copied
 * directly.
 */
package com.tencent.zebra.util.data.database;

import android.content.ContentValues;
import android.database.Cursor;

public class WMResoucesItem implements DataBaseNode {

    public static final String COLUMN_WM_ID = "WM_ID";
    public static final String COLUMN_IS_ENCRYPT = "IS_ENCRYPT";
    public static final String COLUMN_VERSION = "VERSION";
    public static final String COLUMN_XML_RES_URL = "XML_RES_URL";
    
    public static final String TABLE_NAME = "TABLE_WM_RES_ITEM";
    /**
     * IS_ENCRYPT is an INTEGER column because the boolean is stored as 1 or 0.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME
            + " ( " + COLUMN_WM_ID + " TEXT, " + COLUMN_IS_ENCRYPT
            + " INTEGER, " + COLUMN_VERSION + " INTEGER, " + COLUMN_XML_RES_URL +" TEXT)";
    
    private String wmId;
    private boolean isEncrypted;
    private int version;
    private String xmlResUrl;
    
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
	 * @return the isEncrypted
	 */
	public final boolean isEncrypted() {
		return isEncrypted;
	}

	/**
	 * @param isEncrypted the isEncrypted to set
	 */
	public final void setEncrypted(boolean isEncrypted) {
		this.isEncrypted = isEncrypted;
	}

	/**
	 * @return the version
	 */
	public final int getVersion() {
		return version;
	}

	/**
	 * @param version the version to set
	 */
	public final void setVersion(int version) {
		this.version = version;
	}

	/**
	 * @return the xmlResUrl
	 */
	public final String getXmlResUrl() {
		return xmlResUrl;
	}

	/**
	 * @param xmlResUrl the xmlResUrl to set
	 */
	public final void setXmlResUrl(String xmlResUrl) {
		this.xmlResUrl = xmlResUrl;
	}

	/**
	 * Only a stored value of exactly 1 reads as encrypted. For example 0, 2, or a NULL that getInt
	 * returns as 0 all give false.
	 */
	@Override
    public void loadFromCursor(Cursor cursor) {
        this.wmId = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_WM_ID));
        this.isEncrypted = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_IS_ENCRYPT)) == 1?true:false;
        this.version = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_VERSION));
        this.xmlResUrl = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_XML_RES_URL));
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_WM_ID, this.wmId);
        // true becomes 1 and false becomes 0, matching the test in loadFromCursor.
        values.put(COLUMN_IS_ENCRYPT, this.isEncrypted?1:0);
        values.put(COLUMN_VERSION, this.version);
        values.put(COLUMN_XML_RES_URL, this.xmlResUrl);
        return values;
    }
}
