/*
 * Holds one city's weather record as text fields plus a long time stamp, and converts it to and
 * from a row of TABLE_WEATHER_INFO. loadFromCursor reads the fifteen table columns by name from a
 * cursor's current row. getContentValues writes the same fifteen fields back under the same names,
 * so a saved item reloads unchanged. cityCode is kept only in memory. Most getters turn a null
 * field into an empty string so callers can display values without checking.
 */
package com.tencent.zebra.util.data.database;

import android.content.ContentValues;
import android.database.Cursor;

public class WeatherInfoItem implements DataBaseNode {

	public static final String TABLE_NAME = "TABLE_WEATHER_INFO";

	public static final String COLUMN_CITY_NAME = "CITY_NAME";

	public static final String COLUMN_POST_CODE = "POST_CODE";

	public static final String COLUMN_SUN_RISE_TIME = "SUN_RISE_TIME";

	public static final String COLUMN_SUN_SET_TIME = "SUN_SET_TIME";

	public static final String COLUMN_WIND_DIRECTION = "WIND_DIRECTION";

	public static final String COLUMN_WIND_POWER = "WIND_POWER";

	public static final String COLUMN_AIR_HUMIDITY = "AIR_HUMIDITY";

	public static final String COLUMN_AIR_POLLUTION = "AIR_POLLUTION";

	public static final String COLUMN_HIGH_TEMPERATURE = "HIGH_TEMPERATURE";

	public static final String COLUMN_LOW_TEMPERATURE = "LOW_TEMPERATURE";

	public static final String COLUMN_REAL_TIME_TEMPERATURE = "REAL_TIME_TEMPERATURE";

	public static final String COLUMN_WEATHER_PHENOMENA = "WEATHER_PHENOMENA";

	public static final String COLUMN_PM2_5 = "PM2_5";

	public static final String COLUMN_TIME_STAMP = "TIME_STAMP";

	public static final String COLUMN_CATEGORY = "CATEGORY";

	/**
	 * Every column is TEXT except TIME_STAMP, which is declared LONG. There is no key or
	 * constraint, so nothing in this schema stops two rows for the same city.
	 */
	public static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME
			+ " ( " + COLUMN_CITY_NAME + " TEXT, " + COLUMN_POST_CODE
			+ " TEXT, " + COLUMN_SUN_RISE_TIME + " TEXT, " + COLUMN_SUN_SET_TIME
			+ " TEXT, " + COLUMN_WIND_DIRECTION + " TEXT, " + COLUMN_WIND_POWER
			+ " TEXT, " + COLUMN_AIR_HUMIDITY + " TEXT, " + COLUMN_AIR_POLLUTION
			+ " TEXT, " + COLUMN_HIGH_TEMPERATURE + " TEXT, " + COLUMN_LOW_TEMPERATURE
			+ " TEXT, " + COLUMN_REAL_TIME_TEMPERATURE + " TEXT, " + COLUMN_WEATHER_PHENOMENA
			+ " TEXT, " + COLUMN_PM2_5 + " TEXT, " + COLUMN_TIME_STAMP + " LONG, "+COLUMN_CATEGORY
			+" TEXT)";

	private String cityName;

	private String postcode;

	private String sunRiseTime;

	private String sunSetTime;

	private String windDirection;

	private String windPower;

	private String airHumidity;

	private String airPollution;

	private String highTemperature;

	private String lowTemperature;

	private String realTimeTemperature;

	private String weatherPhenomena;

	private String pm2_5;

	/**
	 * Defaults to 0 until set or loaded; it is stored and read back as a long, with no conversion.
	 */
	private long timeStamp;

	/**
	 * Persisted in its own CATEGORY column, though toString leaves it out.
	 */
	private String category;
	
	/**
	 * Not part of the schema, loadFromCursor or getContentValues, so an item rebuilt from the
	 * table always has cityCode 0 until setCityCode is called.
	 */
	private int cityCode;

	@Override
	public String toString() {
		return "cityCode:" + cityCode + "|cityName:" + cityName + "|postcode:"
				+ postcode + "|sunRiseTime:" + sunRiseTime + "|sunSetTime:"
				+ sunSetTime + "|windDirection:" + windDirection
				+ "|windPower:" + windPower + "|airHumidity:" + airHumidity
				+ "|airPollution:" + airPollution + "|highTemp:"
				+ highTemperature + "|lowTemp:" + lowTemperature
				+ "|realTimeTemp:" + realTimeTemperature + "|weatherPhenomena:"
				+ weatherPhenomena + "|pm2_5:" + pm2_5 + "|timestamp:"
				+ timeStamp;
	}

	@Override
	public void loadFromCursor(Cursor cursor) {
		cityName = cursor.getString(cursor
				.getColumnIndexOrThrow(COLUMN_CITY_NAME));

		postcode = cursor.getString(cursor
				.getColumnIndexOrThrow(COLUMN_POST_CODE));

		sunRiseTime = cursor.getString(cursor
				.getColumnIndexOrThrow(COLUMN_SUN_RISE_TIME));

		sunSetTime = cursor.getString(cursor
				.getColumnIndexOrThrow(COLUMN_SUN_SET_TIME));

		windDirection = cursor.getString(cursor
				.getColumnIndexOrThrow(COLUMN_WIND_DIRECTION));

		windPower = cursor.getString(cursor
				.getColumnIndexOrThrow(COLUMN_WIND_POWER));

		airHumidity = cursor.getString(cursor
				.getColumnIndexOrThrow(COLUMN_AIR_HUMIDITY));

		airPollution = cursor.getString(cursor
				.getColumnIndexOrThrow(COLUMN_AIR_POLLUTION));

		highTemperature = cursor.getString(cursor
				.getColumnIndexOrThrow(COLUMN_HIGH_TEMPERATURE));

		lowTemperature = cursor.getString(cursor
				.getColumnIndexOrThrow(COLUMN_LOW_TEMPERATURE));

		realTimeTemperature = cursor.getString(cursor
				.getColumnIndexOrThrow(COLUMN_REAL_TIME_TEMPERATURE));

		weatherPhenomena = cursor.getString(cursor
				.getColumnIndexOrThrow(COLUMN_WEATHER_PHENOMENA));

		pm2_5 = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_PM2_5));

		// The only numeric column, so it is read with getLong rather than getString.
		timeStamp = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_TIME_STAMP));
		
		category = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_CATEGORY));
	}

	@Override
	public ContentValues getContentValues() {
		// Keys are exactly the column names in SQL_CREATE_TABLE, so the map fits an insert or
		// update on TABLE_WEATHER_INFO. A null field goes in as an explicit null value and is not
		// skipped.
		ContentValues values = new ContentValues();
		values.put(COLUMN_CITY_NAME, cityName);
		values.put(COLUMN_POST_CODE, postcode);
		values.put(COLUMN_SUN_RISE_TIME, sunRiseTime);
		values.put(COLUMN_SUN_SET_TIME, sunSetTime);
		values.put(COLUMN_WIND_DIRECTION, windDirection);
		values.put(COLUMN_WIND_POWER, windPower);
		values.put(COLUMN_AIR_HUMIDITY, airHumidity);
		values.put(COLUMN_AIR_POLLUTION, airPollution);
		values.put(COLUMN_HIGH_TEMPERATURE, highTemperature);
		values.put(COLUMN_LOW_TEMPERATURE, lowTemperature);
		values.put(COLUMN_REAL_TIME_TEMPERATURE, realTimeTemperature);
		values.put(COLUMN_WEATHER_PHENOMENA, weatherPhenomena);
		values.put(COLUMN_PM2_5, pm2_5);
		// The long is boxed to Long by put; an unset stamp is saved as 0.
		values.put(COLUMN_TIME_STAMP, timeStamp);
		values.put(COLUMN_CATEGORY, category);
		return values;
	}

	public String getCityName() {
		// Null becomes "" here, so a row whose CITY_NAME is NULL still yields a non-null name.
		return cityName==null?"":cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getPostcode() {
		return postcode==null?"":postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public String getSunRiseTime() {
		// Returns the field as is. The setter below turns null into "", but loadFromCursor assigns
		// the field directly, so this getter can still return null.
		return sunRiseTime;
	}

	public void setSunRiseTime(String sunRiseTime) {
		// The null-to-empty rule is applied when the value is stored, not when it is read, unlike
		// the other fields.
		this.sunRiseTime = sunRiseTime==null?"":sunRiseTime;
	}

	public String getSunSetTime() {
		return sunSetTime==null?"":sunSetTime;
	}

	public void setSunSetTime(String sunSetTime) {
		this.sunSetTime = sunSetTime;
	}

	public String getWindDirection() {
		return windDirection==null?"":windDirection;
	}

	public void setWindDirection(String windDirection) {
		this.windDirection = windDirection;
	}

	public String getWindPower() {
		return windPower==null?"":windPower;
	}

	public void setWindPower(String windPower) {
		this.windPower = windPower;
	}

	public String getAirHumidity() {
		return airHumidity==null?"":airHumidity;
	}

	public void setAirHumidity(String airHumidity) {
		this.airHumidity = airHumidity;
	}

	public String getAirPollution() {
		return airPollution==null?"":airPollution;
	}

	public void setAirPollution(String airPollution) {
		this.airPollution = airPollution;
	}

	/**
	 * Reads highTemperature, the value saved under HIGH_TEMPERATURE; setHightTemperature below
	 * writes the same field.
	 */
	public String getHightTemperature() {
		return highTemperature==null?"":highTemperature;
	}

	public void setHightTemperature(String hightTemperature) {
		this.highTemperature = hightTemperature;
	}

	public String getLowTemperature() {
		return lowTemperature==null?"":lowTemperature;
	}

	public void setLowTemperature(String lowTemperature) {
		this.lowTemperature = lowTemperature;
	}

	public String getRealTimeTemperature() {
		// Both branches return the field, so null passes through: callers of this getter must
		// check for null themselves.
		return realTimeTemperature==null?null:realTimeTemperature;
	}

	public void setRealTimeTemperature(String realTimeTemperature) {
		this.realTimeTemperature = realTimeTemperature;
	}

	public String getWeatherPhenomena() {
		return weatherPhenomena==null?"":weatherPhenomena;
	}

	public void setWeatherPhenomena(String weatherPhenomena) {
		this.weatherPhenomena = weatherPhenomena;
	}

	public String getPm2_5() {
		return pm2_5==null?"":pm2_5;
	}

	public void setPm2_5(String pm2_5) {
		this.pm2_5 = pm2_5;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public long getTimeStamp() {
		return this.timeStamp;
	}
	
	public void setCategory(String category) {
		this.category = category;
	}

	public String getCategory() {
		return category==null?"":category;
	}
	
	public int getCityCode() {
		// Holds whatever setCityCode last stored, or 0, since nothing here loads it from the
		// database.
		return cityCode;
	}

	public void setCityCode(int cityCode) {
		this.cityCode = cityCode;
	}
}
