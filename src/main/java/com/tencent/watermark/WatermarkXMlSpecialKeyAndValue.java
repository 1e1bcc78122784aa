/*
 * Collects more watermark constants: anniversary direction codes, PM2.5 keys and sentinel values,
 * Chinese default display text, paired names and sizes, and key names. The direction and PM2.5
 * codes are strings, so they are compared as text, not as numbers.
 */
package com.tencent.watermark;

public class WatermarkXMlSpecialKeyAndValue
{
  /**
   * The three direction codes are "-1", "0" and "1"; compare them with equals, and note "-1" is
   * also the value of WATERMARK_XML_VALUE_NO_PM25.
   */
  public static final String ANNIVERSARY_COUNT_DOWN = "-1";
  public static final String ANNIVERSARY_COUNT_UP = "1";
  public static final String ANNIVERSARY_DAYS = "anniversary_day_count";
  public static final String ANNIVERSARY_DIGITS = "anniversary_day_digits";
  public static final String ANNIVERSARY_TODAY = "0";
  public static final String WATERMARK_XML_PM2P5 = "PM2P5";
  public static final String WATERMARK_XML_PM2P5Value = "PM2P5Value";
  /**
   * Same value as WatermarkXMLTag.XMLTagPM2_P_5.
   */
  public static final String WATERMARK_XML_PM2_P_5 = "pm2.5";
  public static final String WATERMARK_XML_TEXTVALUE_NO_POI = "点击添加地点";
  public static final String WATERMARK_XML_VALUE_NO_PM25 = "-1";
  public static final String WATERMARK_XML_VALUE_PM25_0 = "0";
  public static final int WATERMARK_XML_VALUE_TEXT_MAXLENGTH = 12;
  public static final String XMLTagWeatherTextCloudDefault = "多云";
  public static final String XMLTagWeatherTextNightDefault = "夜";
  public static final String XMLTagWeatherTextSunningDefault = "晴";
  public static final String XMLTag_SID_KEY = "timeClock";
  public static final String compasslogickeyname = "eight_square";
  public static final String fenbeidbfive = "dbfive";
  /**
   * Pairs with fenbeidbfive; likewise fenbeidbtensize pairs with fenbeidbten.
   */
  public static final int fenbeidbfivesize = 5;
  public static final String fenbeidbten = "dbten";
  public static final int fenbeidbtensize = 10;
  public static final String fenbeikeyname = "db";
  public static final String speedhintbgkeyname = "hintBG";
  public static final String speedhinttextkeyname = "hintText";
  public static final String speediconlogickeyname = "speed_icon";
  public static final String speedkeyname = "speedString";
  public static final String speedplatekeyname = "speedPlate";
  public static final String text_prefix = "prefix_";
  public static final String text_suffix = "suffix_";
  /**
   * Five entries, indices 0 to 4; final binds only the array reference, so the elements are not
   * compile-time constants and stay shared, changeable state.
   */
  public static final String[] memorialDayText = new String[] { "距离", "还有", "今天", "今天是", "的" };
}
