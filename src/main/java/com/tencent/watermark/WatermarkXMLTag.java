/*
 * Collects int and String constants for watermark handling: click-type codes and the string names
 * of tags, keys, actions, text types, layout and logic entries. The int click types take the
 * values 1 through 13, each used once, plus -1, so each code can serve as its own switch label.
 * Many string constants share one value under different names, so a comparison against one name
 * also matches every other name with the same string. All fields are static final with literal
 * initializers, so javac copies their values into every class that reads them, and changing a
 * value needs those classes recompiled.
 */
package com.tencent.watermark;

/**
 * Declares no instance state or methods, so every member is read statically and an instance of the
 * class holds nothing.
 */
public class WatermarkXMLTag
{
  /**
   * The click-type fields are ordered by name, not by number: TEXT is 1, ANNI is 2, NUM is 3, up
   * to STAMP_TEXT at 13. A new code must take a value not yet listed, because two equal case
   * labels in one switch over these codes will not compile.
   */
  public static final int CLICK_TYPE_ANNI = 2;
  public static final int CLICK_TYPE_BUSINESS_CARD_ACCOUNT = 7;
  public static final int CLICK_TYPE_DIALECT_TEXT = 11;
  public static final int CLICK_TYPE_ENUM_PICKER = 9;
  public static final int CLICK_TYPE_ENUM_SELECTOR = 10;
  public static final int CLICK_TYPE_HOMETOWN = 6;
  public static final int CLICK_TYPE_LOC = 4;
  public static final int CLICK_TYPE_LONG_TEXT = 5;
  /**
   * The only negative click type, so a test such as type > 0 separates it from all thirteen
   * others.
   */
  public static final int CLICK_TYPE_NULL = -1;
  public static final int CLICK_TYPE_NUM = 3;
  public static final int CLICK_TYPE_STAMP_TEXT = 13;
  public static final int CLICK_TYPE_STARRATING = 8;
  public static final int CLICK_TYPE_TEXT = 1;
  public static final int CLICK_TYPE_VERTICAL_TEXT = 12;
  /**
   * Differs from WATERMARK_XML_TEXTTYPE_MEMORIALDAY ("memorialDay"): String.equals tells them
   * apart, but "memorialDayEvent".startsWith("memorialDay") is true, so a prefix test would match
   * both.
   */
  public static final String WATERMARK_SET_DATE_KEY = "memorialDayEvent";
  /**
   * The action names all begin with "Set" and are case-sensitive, so equals("settext") does not
   * match WATERMARK_XML_ACTION_SETTEXT; equalsIgnoreCase would.
   */
  public static final String WATERMARK_XML_ACTION_ENUM = "SetEnum";
  public static final String WATERMARK_XML_ACTION_LEFTRIGHT = "SetLeftRight";
  public static final String WATERMARK_XML_ACTION_LIKEHATE = "SetLikeHate";
  public static final String WATERMARK_XML_ACTION_SETBREAKFIRST = "SetBreakFirst";
  public static final String WATERMARK_XML_ACTION_SETDATE = "SetDate";
  public static final String WATERMARK_XML_ACTION_SETDAYLIFE = "SetDayLife";
  public static final String WATERMARK_XML_ACTION_SETHOMETOWN = "SetHometown";
  public static final String WATERMARK_XML_ACTION_SETLOC = "SetLoc";
  public static final String WATERMARK_XML_ACTION_SETSTAR = "SetStar";
  public static final String WATERMARK_XML_ACTION_SETTEXT = "SetText";
  public static final String WATERMARK_XML_ACTION_SET_BUSINESSCARD_INFO = "SetBusinessCardInfo";
  public static final String WATERMARK_XML_ACTION_SET_LONG_TEXT = "SetLongText";
  /**
   * Has the same value, "starrating", as WATERMARK_XML_TYPE_STARRATING, so either name matches the
   * same string.
   */
  public static final String WATERMARK_XML_KEY_TYPE_STARRATING = "starrating";
  public static final String WATERMARK_XML_TEXTTYPE_BUSINESS_CARD_ACCOUNT = "AccountLogin";
  public static final String WATERMARK_XML_TEXTTYPE_CIRCLE_LABEL = "circleLabel";
  /**
   * The text-type values mix cases ("fangyan", "stamptext", "longText", "verticalText"), so each
   * must be matched exactly as written here.
   */
  public static final String WATERMARK_XML_TEXTTYPE_DIALECT_TEXT = "fangyan";
  public static final String WATERMARK_XML_TEXTTYPE_HOMETOWN = "hometown";
  public static final String WATERMARK_XML_TEXTTYPE_LOCATION = "location";
  public static final String WATERMARK_XML_TEXTTYPE_LONG_TEXT = "longText";
  public static final String WATERMARK_XML_TEXTTYPE_LUNAR_CALENDAR_TEXT = "lunarCalendarText";
  public static final String WATERMARK_XML_TEXTTYPE_MEMORIALDAY = "memorialDay";
  public static final String WATERMARK_XML_TEXTTYPE_MOVABLE_LABEL = "movableLabel";
  public static final String WATERMARK_XML_TEXTTYPE_NUMBER = "number";
  public static final String WATERMARK_XML_TEXTTYPE_SPEED_PLATE_LABEL = "speedPlateLabel";
  public static final String WATERMARK_XML_TEXTTYPE_STAMP_TEXT = "stamptext";
  public static final String WATERMARK_XML_TEXTTYPE_TEXT = "text";
  public static final String WATERMARK_XML_TEXTTYPE_VERTICAL_TEXT = "verticalText";
  public static final String WATERMARK_XML_TYPE_ENUM_PICKER = "enumpicker";
  public static final String WATERMARK_XML_TYPE_ENUM_SELECTOR = "enumselector";
  public static final String WATERMARK_XML_TYPE_STARRATING = "starrating";
  public static final String XMLMoodIconPNG = "moodIcon";
  public static final String XMLTAG_item_key_defaulttext = "defaulttext";
  /**
   * Equal to XMLTag_item_param_filenameLand; either name yields "filenameLand".
   */
  public static final String XMLTAG_item_param_filenameLand = "filenameLand";
  public static final String XMLTAG_item_text_lineStrokeColor = "lineStrokeColor";
  public static final String XMLTAG_item_text_lineStrokeEnable = "lineStrokeEnable";
  public static final String XMLTAG_item_text_lineStrokeOffset = "lineStrokeOffset";
  public static final String XMLTAG_item_text_shadowBlurColor = "shadowBlurColor";
  public static final String XMLTAG_item_text_shadowBlurEnable = "shadowBlurEnable";
  public static final String XMLTAG_item_text_shadowBlurOffset = "shadowBlurOffset";
  public static final String XMLTAG_item_text_shadowBlurRadius = "shadowBlurRadius";
  /**
   * The dot is part of this value, as in "month.day", "pm2.5" and "second.sec0"; String.equals
   * matches it literally, while regular-expression methods such as String.matches or split read an
   * unescaped dot as any character.
   */
  public static final String XMLTagAltitudeValue = "gps.altitudeValue";
  public static final String XMLTagBigCalendarHeart = "bigCalendar_redHeart";
  public static final String XMLTagBreakFirst = "breakfastDinner";
  public static final String XMLTagCountry = "country";
  /**
   * Same value, "date", as XMLTag_DefaultSetting_Date.
   */
  public static final String XMLTagDate = "date";
  public static final String XMLTagDateCN = "dateCN";
  /**
   * The trailing underscore belongs to the value, so equals("dayLife") does not match it.
   */
  public static final String XMLTagDaylife = "dayLife_";
  public static final String XMLTagDeviceInfo = "phone";
  public static final String XMLTagDistanceLove = "longDistanceLoveCity";
  public static final String XMLTagFoodCommentStar = "foodComment";
  public static final String XMLTagGeiLi = "geili";
  /**
   * Values overlap by prefix: "longDistanceCity".startsWith test also accepts
   * "longDistanceCityDistance" (XMLTagHometownDistance), and "longDistanceLoveCity" is a prefix of
   * "longDistanceLoveCityDistance", so only exact equality tells each pair apart.
   */
  public static final String XMLTagHometown = "longDistanceCity";
  public static final String XMLTagHometownDistance = "longDistanceCityDistance";
  public static final String XMLTagLikeHate = "likeHate";
  public static final String XMLTagLoveDistance = "longDistanceLoveCityDistance";
  public static final String XMLTagMoment = "moment";
  public static final String XMLTagMomentEN = "momentEN";
  public static final String XMLTagMonth = "month";
  public static final String XMLTagMonthDay = "month.day";
  public static final String XMLTagNickName = "qzoneNickName";
  public static final String XMLTagOnTheWay = "onTheWay";
  /**
   * The same value, "pm2.5", as WatermarkXMlSpecialKeyAndValue.WATERMARK_XML_PM2_P_5.
   */
  public static final String XMLTagPM2_P_5 = "pm2.5";
  public static final String XMLTagPlaceOrCity = "placeOrCity";
  public static final String XMLTagPoiType = "poiType";
  public static final String XMLTagPointDate = "pointDate";
  public static final String XMLTagRealDate = "realDate";
  public static final String XMLTagRealLineDate = "realLineDate";
  public static final String XMLTagRealPlaceOrCity = "realPlaceOrCity";
  public static final String XMLTagRealTime = "realTime";
  public static final String XMLTagRealTimetemperature = "temperature";
  public static final String XMLTagSMSMood = "SMSBubble";
  public static final String XMLTagTime = "time";
  public static final String XMLTagTime12 = "time12";
  /**
   * The clock names share stems with a trailing index: day, hour, min and month have indices 0 and
   * 1, year has 0 to 3, and the two sec names carry a "second." prefix that the others lack.
   */
  public static final String XMLTagTimeClockDay0 = "day0";
  public static final String XMLTagTimeClockDay1 = "day1";
  public static final String XMLTagTimeClockHour0 = "hour0";
  public static final String XMLTagTimeClockHour1 = "hour1";
  public static final String XMLTagTimeClockMin0 = "min0";
  public static final String XMLTagTimeClockMin1 = "min1";
  public static final String XMLTagTimeClockMonth0 = "month0";
  public static final String XMLTagTimeClockMonth1 = "month1";
  public static final String XMLTagTimeClockSec0 = "second.sec0";
  public static final String XMLTagTimeClockSec1 = "second.sec1";
  public static final String XMLTagTimeClockYear0 = "year0";
  public static final String XMLTagTimeClockYear1 = "year1";
  public static final String XMLTagTimeClockYear2 = "year2";
  public static final String XMLTagTimeClockYear3 = "year3";
  public static final String XMLTagVIPLevel = "qzoneVIP_LevelIcon";
  public static final String XMLTagWeatherIcon = "weather";
  public static final String XMLTagWeatherText = "weatherText";
  public static final String XMLTagWeek = "week";
  public static final String XMLTagWeekMonthString = "monthString";
  public static final String XMLTagWeekNumber = "weekNumber";
  /**
   * The default-setting values reuse plain words: "date" equals XMLTagDate, and "title" here is
   * also the value of XMLTag_item_key_title, XMLTag_item_param_title and XMLTag_title.
   */
  public static final String XMLTag_DefaultSetting_BackBtnTitle = "backButtonTitle";
  public static final String XMLTag_DefaultSetting_Date = "date";
  public static final String XMLTag_DefaultSetting_Name = "name";
  public static final String XMLTag_DefaultSetting_SelectTitle = "selectTitle";
  public static final String XMLTag_DefaultSetting_Title = "title";
  public static final String XMLTag_Recommand_text = "recommandtext";
  /**
   * XMLTag_alignLeft and XMLTag_alignRight hold the same strings as XMLTag_left and XMLTag_right.
   */
  public static final String XMLTag_alignCenter = "center";
  public static final String XMLTag_alignLeft = "left";
  public static final String XMLTag_alignRight = "right";
  public static final String XMLTag_background = "background";
  public static final String XMLTag_bottom = "bottom";
  /**
   * The datasource names overlap others: "image" equals XMLTag_image, and "text" equals
   * XMLTag_text and WATERMARK_XML_TEXTTYPE_TEXT.
   */
  public static final String XMLTag_datasource_id = "id";
  public static final String XMLTag_datasource_image = "image";
  public static final String XMLTag_datasource_text = "text";
  public static final String XMLTag_default_setting = "defaultSetting";
  /**
   * XMLTag_frame and XMLTag_frame_item_image_key both hold "frame".
   */
  public static final String XMLTag_frame = "frame";
  public static final String XMLTag_frame_item_image_key = "frame";
  public static final String XMLTag_frame_origin = "origin";
  public static final String XMLTag_frame_originLand = "originLand";
  /**
   * "size" is also the value of XMLTag_item_fontsize.
   */
  public static final String XMLTag_frame_size = "size";
  public static final String XMLTag_frame_sizeLand = "sizeLand";
  public static final String XMLTag_hour = "hour";
  public static final String XMLTag_image = "image";
  /**
   * Each "a_" value here and at a_x and a_y has a counterpart without the prefix: size, height,
   * width, x and y.
   */
  public static final String XMLTag_item_Android_fontsize = "a_size";
  public static final String XMLTag_item_align = "align";
  public static final String XMLTag_item_android_height = "a_height";
  public static final String XMLTag_item_android_width = "a_width";
  public static final String XMLTag_item_bold = "bold";
  /**
   * These four color values are the same strings as the XMLTag_item_param_color_a, _b, _g and _r
   * fields.
   */
  public static final String XMLTag_item_color_alpha = "alpha";
  public static final String XMLTag_item_color_blue = "blue";
  public static final String XMLTag_item_color_green = "green";
  public static final String XMLTag_item_color_red = "red";
  public static final String XMLTag_item_font = "font";
  public static final String XMLTag_item_fontname = "fontname";
  public static final String XMLTag_item_fontsize = "size";
  public static final String XMLTag_item_height = "height";
  /**
   * "keyname" is the value of this field, XMLTag_item_keyname and XMLTag_keyname alike.
   */
  public static final String XMLTag_item_image_keyname = "keyname";
  public static final String XMLTag_item_italic = "italic";
  public static final String XMLTag_item_key_a_watermarkCoreVersion = "a_watermarkCoreVersion";
  public static final String XMLTag_item_key_a_watermarkIDVersion = "a_watermarkIDVersion";
  public static final String XMLTag_item_key_mask = "mask";
  public static final String XMLTag_item_key_onlineURL = "onlineURL";
  public static final String XMLTag_item_key_rangeHour = "rangeHour";
  public static final String XMLTag_item_key_shareTopic = "shareTopic";
  public static final String XMLTag_item_key_textvalue = "textvalue";
  public static final String XMLTag_item_key_title = "title";
  public static final String XMLTag_item_keyname = "keyname";
  /**
   * Same value, "align", as XMLTag_item_align.
   */
  public static final String XMLTag_item_layout_align = "align";
  public static final String XMLTag_item_name_color = "color";
  public static final String XMLTag_item_param_color_a = "alpha";
  public static final String XMLTag_item_param_color_b = "blue";
  public static final String XMLTag_item_param_color_g = "green";
  public static final String XMLTag_item_param_color_r = "red";
  public static final String XMLTag_item_param_data_values = "datasource";
  public static final String XMLTag_item_param_default_id = "defaultid";
  /**
   * "type" is shared by five fields: this one, XMLTag_item_relative_type,
   * XMLTag_item_relativetype, XMLTag_item_text_type and XMLTag_item_texttype.
   */
  public static final String XMLTag_item_param_file_type = "type";
  public static final String XMLTag_item_param_filename = "filename";
  public static final String XMLTag_item_param_filenameLand = "filenameLand";
  public static final String XMLTag_item_param_title = "title";
  public static final String XMLTag_item_point_android_x = "a_x";
  public static final String XMLTag_item_point_android_y = "a_y";
  public static final String XMLTag_item_point_x = "x";
  public static final String XMLTag_item_point_y = "y";
  /**
   * XMLTag_item_relative_item and XMLTag_item_relativeitem both hold "item".
   */
  public static final String XMLTag_item_relative_item = "item";
  public static final String XMLTag_item_relative_type = "type";
  public static final String XMLTag_item_relativeitem = "item";
  public static final String XMLTag_item_relativetype = "type";
  public static final String XMLTag_item_specialfont = "specialfont";
  public static final String XMLTag_item_text_placeholderimage = "placeholderimage";
  public static final String XMLTag_item_text_replaceSymbol = "replaceSymbol";
  public static final String XMLTag_item_text_type = "type";
  public static final String XMLTag_item_textbuttonoutset = "buttonoutset";
  public static final String XMLTag_item_textcolor = "textcolor";
  public static final String XMLTag_item_textmaxlen = "maxlen";
  public static final String XMLTag_item_textnumberoflines = "numberoflines";
  public static final String XMLTag_item_textshadowcolor = "shadowcolor";
  public static final String XMLTag_item_textshadowoffset = "shadowoffset";
  /**
   * The shadow x and y values equal XMLTag_item_point_x and XMLTag_item_point_y.
   */
  public static final String XMLTag_item_textshadowx = "x";
  public static final String XMLTag_item_textshadowy = "y";
  public static final String XMLTag_item_textsubmaxlen = "languageMaxlen";
  public static final String XMLTag_item_texttype = "type";
  public static final String XMLTag_item_width = "width";
  public static final String XMLTag_item_yorigin = "yorigin";
  public static final String XMLTag_keyname = "keyname";
  public static final String XMLTag_layout = "layout";
  public static final String XMLTag_left = "left";
  public static final String XMLTag_line_date = "lineDate";
  public static final String XMLTag_logic = "logic";
  public static final String XMLTag_logic_case_name = "case";
  /**
   * XMLTag_logic_default_name and XMLTag_logic_default_value both hold "default", so they match
   * the same string.
   */
  public static final String XMLTag_logic_default_name = "default";
  public static final String XMLTag_logic_default_value = "default";
  public static final String XMLTag_logic_key_name = "key";
  public static final String XMLTag_logic_value_name = "value";
  public static final String XMLTag_min_font_size = "minimumfontsize";
  public static final String XMLTag_numberofcharperline = "numberofcharperline";
  public static final String XMLTag_relation_bottomright = "bottomright";
  public static final String XMLTag_relation_topleft = "topleft";
  public static final String XMLTag_relation_topright = "topright";
  public static final String XMLTag_relative = "relative";
  public static final String XMLTag_right = "right";
  public static final String XMLTag_text = "text";
  public static final String XMLTag_title = "title";
  public static final String XMLTag_top = "top";
  public static final String XMLTag_vip = "vip";
  public static final String XMLTagleftRight = "leftRight";
  public static final String XMLlineMonthAndDay = "lineMonthAndDay";
}
