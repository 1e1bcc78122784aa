package com.tencent.watermark;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.camera.CameraActivity;
import com.tencent.utils.ZebraUtils;
import com.tencent.watermark.data.WaterMarkDomData;
import com.tencent.zebra.logic.datamgr.DataManager;
import com.tencent.zebra.ui.camera.CameraMainActivity;
import com.tencent.zebra.util.DateUtil;
import com.tencent.zebra.util.Util;
import com.tencent.zebra.util.data.database.WaterMarkItem;
import com.tencent.zebra.util.data.database.WeatherInfoItem;
import com.tencent.zebra.util.log.ZebraLog;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Builds the view for one watermark and fills WaterMarkDictionary with the date, time, phone,
 * place and weather values its layout reads.
 */
@TargetApi(16)
public class WatermarkShow
{
    /**
     * Static, so every instance shares it; it is the context for every new RelativeLayout,
     * including the empty one returned on failure.
     */
    private static Activity mActivity = null;
    private HashMap<String, String> phoneModel;

    private int mOrientationStatus;
    private Boolean mReadPorOrLanParam;
    public int mShotOrientateion;

    /**
     * Returns the view for the watermark at pos. A sid already cached in WatermarkDataManager
     * reuses its root view and element tree. Returns null when the file path or name is missing or
     * parsing yields no root, and a new empty layout when anything throws.
     */
    public RelativeLayout GetWatermarkViewAtIndex(int pos)
    {
        RelativeLayout viewpageritembase;

        try {
            //choose year month day hour minute time from exif info
            long start_getwatermarkviewatindex_time = System.currentTimeMillis();

            // The picture's EXIF date takes priority; the time saved when jumping to preview is
            // the fallback.
            String date = Util.readExifDate(DataManager.getInstance().getPicPathFromQzone());//exif info
            ZebraLog.d("WatermarkShow", "WatermarkShow GetWatermarkViewAtIndex readExifDate date = " + date);
            String curDate = DataManager.getInstance().getJumpToPreviewPhotoViewTime();//current time
            boolean isFromExif = false;
            String[] dates = null;
            String[] times = null;
            if (date == null || TextUtils.isEmpty(date))
            {
                date = curDate;
            }
            else
            {
                // Folds every separator to ':' so one pattern fits all. For example "2013/05/20
                // 14:03:09" becomes "2013:05:20 14:03:09", giving dates = ["2013:05:20",
                // "14:03:09"] and times = ["14", "03", "09"].
                date = date.replace("/", ":");
                date = date.replace("-", ":");
                date = date.replace(".", ":");
                dates = date.split(" ");
                // A value without a space has no time part, so it counts as no EXIF date.
                if (dates.length < 2)
                {
                    date = null;
                }
                else
                {
                    times = dates[1].split(":");
                    isFromExif = true;
                }
            }

            // Reached when the EXIF value had no time part, or when it was empty and curDate is
            // null. isFromExif stays false.
            if (date == null)//if there isn't exif info,use current time
            {
                DateFormat df = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
                date = df.format(new Date());
            } else {//for debug log
                ZebraLog.d("WatermarkShow", "WatermarkShow GetWatermarkViewAtIndex in checkTimer 1 date=" + date);
            }

            // Used below for "realDate". It must start with yyyy-MM-dd or the parse further down
            // throws into the catch block.
            if (curDate == null)
            {
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                curDate = df.format(new Date());
            }
            else
            {
                ZebraLog.d("WatermarkShow", "WatermarkShow GetWatermarkViewAtIndex in checkTimer 1 curDate=" + curDate);
            }

            ZebraLog.d("WatermarkShow", "WatermarkShow GetWatermarkViewAtIndex in checkTimer 2 date=" + date);
            ZebraLog.d("WatermarkShow", "WatermarkShow GetWatermarkViewAtIndex pos = " + pos);
            String[] years = new String[4];//y0y1y2y3
            String[] months = new String[2];//M0M1
            String[] days = new String[2];//d0d1
            String[] hours = new String[2];//h0h1
            String[] mins = new String[2];//m0m1
            String[] seconds = new String[2];//s0s1
            if (date != null)
            {
                String[] ss;
                // Off the EXIF path the date is split on '-', so only a dash-separated value such
                // as curDate gives three parts. Otherwise the year, month and day digits stay
                // null.
                if (isFromExif)
                    ss = dates[0].split(":");
                else
                    ss = date.split("-");
                // The year must have at least three characters and the month and day at least one,
                // or substring throws into the catch block. "2013" gives "2", "0", "1", "3".
                if (ss.length == 3)//date string holds year, month and day
                {
                    // years[0] for y0 ,years[1] for y1,years[2] for y2 and years[3] for y3
                    years[0] = ss[0].substring(0, 1);
                    years[1] = ss[0].substring(1, 2);
                    years[2] = ss[0].substring(2, 3);
                    years[3] = ss[0].substring(3);

                    // months[0] for M0 and months[1] for M1
                    months[0] = ss[1].substring(0, 1);
                    months[1] = ss[1].substring(1);

                    // days[0] for d0 and days[1] for d1
                    days[0] = ss[2].substring(0, 1);
                    days[1] = ss[2].substring(1);
                }
            }

            // Without EXIF time, the last shutter press time supplies the "time" string. The digit
            // keys below still use the clock.
            String[] tempcaltime = times;
            if (tempcaltime == null) {
                tempcaltime = DataManager.getInstance().getLastShutterButtonPressTime();
            }

            Calendar cal = null;
            cal = Calendar.getInstance();
            ZebraLog.d("WatermarkShow", "WatermarkShow GetWatermarkViewAtIndex in checkTimer 2 cal.s=" + cal.toString());
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            String hour_s = CameraMainActivity.toTwoChars(hour);
            String cur_hour_s = CameraMainActivity.toTwoChars(hour);
            int min = cal.get(Calendar.MINUTE);
            String min_s = CameraMainActivity.toTwoChars(min);
            String cur_min_s = CameraMainActivity.toTwoChars(min);
            int second = cal.get(Calendar.SECOND);
            String second_s = CameraMainActivity.toTwoChars(second);
            String cur_seconds_s = CameraMainActivity.toTwoChars(second);

            // Needs at least three entries; a shorter array throws into the catch block. Null
            // entries become "00".
            if (tempcaltime != null) {
                hour_s = tempcaltime[0];
                if (hour_s == null) {
                    hour_s = new String("00");
                }
                min_s = tempcaltime[1];
                if (min_s == null) {
                    min_s = new String("00");
                }
                second_s = tempcaltime[2];
                if (second_s == null) {
                    second_s = new String("00");
                }

                ZebraLog.d("WatermarkShow", "WatermarkShow GetWatermarkViewAtIndex in checkTimer 1 cal.s=" + hour_s + ";" + min_s + ";" + second_s);
            }

            // Always the clock hour, even when the picture has an EXIF time.
            WaterMarkDictionary.getInstance().updateLogicData("hour", cur_hour_s);
            // hours[0] for h0 and hours[1] for h1
            hours[0] = isFromExif ? hour_s.substring(0, 1) : cur_hour_s.substring(0, 1);
            hours[1] = isFromExif ? hour_s.substring(1) : cur_hour_s.substring(1);

            // mins[0] for m0 and mins[1] for m1
            mins[0] = isFromExif ? min_s.substring(0, 1) : cur_min_s.substring(0, 1);
            mins[1] = isFromExif ? min_s.substring(1) : cur_min_s.substring(1);

            // seconds[0] for s0 and seconds[1] for s1
            seconds[0] = isFromExif ? second_s.substring(0, 1) : cur_seconds_s.substring(0, 1);
            seconds[1] = isFromExif ? second_s.substring(1) : cur_seconds_s.substring(1);

            // hour is the clock hour unless that hour is 0, in which case it takes the EXIF or
            // clock value. For EXIF "05" it becomes 5, for "14" it becomes 14. It decides the
            // night icon further down.
            if (hour == 0)
            {
                if (hours[0].compareTo("0") == 0)
                    hour = Integer.parseInt(hours[1]);
                else
                    hour = Integer.parseInt(hour_s);
            }
            if (min == 0)
            {
                if (mins[0].compareTo("0") == 0)
                    min = Integer.parseInt(mins[1]);
                else
                    min = Integer.parseInt(min_s);
            }
            if (second == 0)
            {
                if (seconds[0].compareTo("0") == 0)
                    second = Integer.parseInt(seconds[1]);
                else
                    second = Integer.parseInt(second_s);
            }

            // "time" may come from EXIF, the shutter press or the clock; "realTime" always comes
            // from the clock.
            String time = hour_s + ":" + min_s;
            String cur_time = cur_hour_s + ":" + cur_min_s;

            // update year
            WaterMarkDictionary.getInstance().updateLogicData("year0", years[0]);
            WaterMarkDictionary.getInstance().updateLogicData("year1", years[1]);
            WaterMarkDictionary.getInstance().updateLogicData("year2", years[2]);
            WaterMarkDictionary.getInstance().updateLogicData("year3", years[3]);

            // update month
            WaterMarkDictionary.getInstance().updateLogicData("month0", months[0]);
            WaterMarkDictionary.getInstance().updateLogicData("month1", months[1]);

            // update day
            WaterMarkDictionary.getInstance().updateLogicData("day0", days[0]);
            WaterMarkDictionary.getInstance().updateLogicData("day1", days[1]);

            // update hour
            WaterMarkDictionary.getInstance().updateLogicData("hour0", hours[0]);
            WaterMarkDictionary.getInstance().updateLogicData("hour1", hours[1]);

            // update min
            WaterMarkDictionary.getInstance().updateLogicData("min0", mins[0]);
            WaterMarkDictionary.getInstance().updateLogicData("min1", mins[1]);

            // update second
            WaterMarkDictionary.getInstance().updateLogicData("second.sec0", seconds[0]);
            WaterMarkDictionary.getInstance().updateLogicData("second.sec1", seconds[1]);

            //update time
            WaterMarkDictionary.getInstance().updateLogicData("time", time);
            ZebraLog.d("WatermarkShow", "WatermarkShow GetWatermarkViewAtIndex put key WatermarkXMLTag.XMLTagTime vlaue = " + time);

            //update cur_time
            WaterMarkDictionary.getInstance().updateLogicData("realTime", cur_time);
            ZebraLog.d("WatermarkShow", "WatermarkShow GetWatermarkViewAtIndex put key WatermarkXMLTag.XMLTagRealTime vlaue = " + cur_time);

            //date taken from the picture's exif info
            Date dateFromPic = null;
            DateFormat dateTemp = new SimpleDateFormat("yyyy-MM-dd");
            String tempDate;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date d = sdf.parse(curDate);

            tempDate = dateTemp.format(d);
            // The yyyy-MM-dd output holds no space, so this keeps the whole string.
            curDate = tempDate.split(" ")[0];
            WaterMarkDictionary.getInstance().updateLogicData("realDate", curDate);

            // "date", "pointDate" and "dateCN" are set only for EXIF dates. Otherwise they keep
            // whatever value the dictionary already held.
            if (isFromExif)
            {
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
                dateTemp = new SimpleDateFormat("yyyy-MM-dd");
                d = sdf1.parse(date);
                dateFromPic = sdf1.parse(date);
                tempDate = dateTemp.format(d);
                WaterMarkDictionary.getInstance().updateLogicData("date", tempDate);

                dateTemp = new SimpleDateFormat("yyyy.MM.dd");
                tempDate = dateTemp.format(d);
                WaterMarkDictionary.getInstance().updateLogicData("pointDate", tempDate);
            }
            else
            {
                d = new Date();
            }

            // "lineDate" follows the picture's date when there is one; "realLineDate" is always
            // today.
            dateTemp = new SimpleDateFormat("yyyy/MM/dd");
            tempDate = dateTemp.format(d);
            String strRealDate = dateTemp.format(new Date());
            WaterMarkDictionary.getInstance().updateLogicData("lineDate", tempDate.toString());
            WaterMarkDictionary.getInstance().updateLogicData("realLineDate", strRealDate);

            dateTemp = new SimpleDateFormat("MM/dd");
            tempDate = dateTemp.format(d);
            WaterMarkDictionary.getInstance().updateLogicData("lineMonthAndDay", tempDate.toString());

            //english month abbreviation
            dateTemp = new SimpleDateFormat("MMM", Locale.ENGLISH);
            tempDate = dateTemp.format(d);
            WaterMarkDictionary.getInstance().updateLogicData("monthString", tempDate);

            //phone model
            phoneModel.put("samsungGTI930", "GALAXY S Ⅲ");
            phoneModel.put("samsung_gt-i930", "GALAXY S Ⅲ");
            phoneModel.put("samsung_gt-n710", "GALAXY Note II");
            phoneModel.put("samsungGTN710", "GALAXY Note II");
            phoneModel.put("GT-N7100", "GALAXY Note II");
            phoneModel.put("GT-N7102", "GALAXY Note II");
            phoneModel.put("GT-N7108", "GALAXY Note II");
            phoneModel.put("GT-N7109", "GALAXY Note II");
            phoneModel.put("GT-N7105", "GALAXY Note II");
            phoneModel.put("samsung_sch-n719", "GALAXY Note II");
            phoneModel.put("samsung_sch-i535", "GALAXY S Ⅲ");
            phoneModel.put("samsung_gt-i950", "GALAXY S IV");
            phoneModel.put("samsung_sch-i959", "GALAXY S IV");
            phoneModel.put("xiaomi_mi_2", "小米2");
            phoneModel.put("xiaomimi2", "小米2");
            phoneModel.put("xiaomi_mi_2c", "小米2");

            // A model other than "Android" is shown verbatim. "Android" or an empty value falls
            // back to the friendly name mapped from Build.MODEL, or to Build.MODEL itself.
            String modelFromQzone = DataManager.getInstance().getPhoneModel();
            if (modelFromQzone != null && modelFromQzone.length() != 0) {
                if (modelFromQzone.equals("Android")) {
                    String model = phoneModel.get(Build.MODEL);
                    if (model != null && model.length() > 0) {
                        WaterMarkDictionary.getInstance().updateLogicData("phone", model);
                    } else {
                        WaterMarkDictionary.getInstance().updateLogicData("phone", Build.MODEL);
                    }
                } else {
                    WaterMarkDictionary.getInstance().updateLogicData("phone", modelFromQzone);
                }
            } else {
                String model = phoneModel.get(Build.MODEL);
                if (model != null && model.length() > 0) {
                    WaterMarkDictionary.getInstance().updateLogicData("phone", model);
                } else {
                    WaterMarkDictionary.getInstance().updateLogicData("phone", Build.MODEL);
                }
            }

            //qzone nickName
            if (WaterMarkDictionary.getInstance().getOriginLogicData("qzoneNickName") == null) {
                WaterMarkDictionary.getInstance().updateLogicData("qzoneNickName", DataManager.getInstance().getCurNickName());
            }

            //get vip level
            WaterMarkDictionary.getInstance().updateLogicData("qzoneVIP_LevelIcon", DataManager.getInstance().getVipLevelForShow());
            ZebraLog.e("CameraSDK", "show vip level info: " + DataManager.getInstance().getVipLevelForShow());

            // Without a city name, "realPlaceOrCity" is left at its previous value; only the shown
            // place gets the fixed default label.
            if (!TextUtils.isEmpty(DataManager.getInstance().getCurCityName())) {
                WaterMarkDictionary.getInstance().updateLogicData("poiType", DataManager.getInstance().getCityType());
                WaterMarkDictionary.getInstance().updateLogicData("placeOrCity", DataManager.getInstance().getCurCityName());
                WaterMarkDictionary.getInstance().updateLogicData("realPlaceOrCity", DataManager.getInstance().getCurCityName());
            } else {
                WaterMarkDictionary.getInstance().updateLogicData("poiType", "");
                WaterMarkDictionary.getInstance().updateLogicData("placeOrCity", "我在这里");
            }

            //for weather update
            WeatherInfoItem weatherInfo = DataManager.getInstance().getCurWeatherInfo();
            String weatherText = "";
            String weatherIconText = "";
            String temperatrue = "";
            String pm2p5 = "";
            if (weatherInfo != null) {
                weatherText = weatherInfo.getWeatherPhenomena();
                weatherIconText = weatherInfo.getCategory();
                temperatrue = weatherInfo.getRealTimeTemperature();
                pm2p5 = weatherInfo.getPm2_5();
            }

            //use the night weather icon at night
            if (!TextUtils.isEmpty(weatherIconText) && (hour <= 6 || hour >= 18)) {
                if (weatherIconText.equals("晴"))
                    weatherIconText += "夜";
                else if (weatherIconText.equals("多云"))
                    weatherIconText += "夜";
            }

            WaterMarkDictionary.getInstance().updateLogicData("temperature", temperatrue); // 温度
            WaterMarkDictionary.getInstance().updateLogicData("weatherText", weatherText);
            WaterMarkDictionary.getInstance().updateLogicData("weather", weatherIconText);
            WaterMarkDictionary.getInstance().updateLogicData("pm2.5", pm2p5);

            // A null sid throws into the catch block.
            String sid = WatermarkDataManager.getInstance().GetWatermarkNowNameAtIndex(pos);
            if (sid.equals("longDistance")) {
                setHometownAndRefresh(true);
            } else if (sid.equals("longDistanceLove")) {
                setHometownAndRefresh(false);
            }

            // Run first for the current date; the EXIF-date run below comes second so the
            // picture's date is the one left in effect.
            WaterMarkDictionary.getInstance().updateMemorialDay(sid);
            if (isFromExif && dateFromPic != null) {
                try {
                    cal = Calendar.getInstance();
                    cal.setTimeInMillis(dateFromPic.getTime());
                    WaterMarkDictionary.getInstance().updateLogicData("dateCN", DateUtil.getChineseMonthAndDay(cal));
                    //check memorial day against the picture's date
                    WaterMarkDictionary.getInstance().updateMemorialDay(sid, cal);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            ZebraLog.d("WatermarkShow", "WatermarkDataManager.getInstance().getWaterMarkDomData(sid) = " + WatermarkDataManager.getInstance().getWaterMarkDomData(sid));
            // Runs after the city update above, so a chosen local photo's city wins for the shown
            // place.
            if (!TextUtils.isEmpty(CameraActivity.mChosenFilePath)&&!TextUtils.isEmpty(DataManager.getInstance().getLocalPhotoCityName())) {//照片
                WaterMarkDictionary.getInstance().updateLogicData("placeOrCity", DataManager.getInstance().getLocalPhotoCityName());
            }

            // Cached path: the element tree is reused, so values must be merged into it before it
            // is refreshed and laid out.
            if (WatermarkDataManager.getInstance().getWaterMarkDomData(sid) != null) //show cache directly
            {
                WaterMarkDomData data = WatermarkDataManager.getInstance().getWaterMarkDomData(sid);

                //merge the current logic data into the cached data.
                mergeLogicData(data);

                //mem-logicData  must merge to logicData_temp at here.
                WaterMarkDictionary.getInstance().refreshMemLogicDataFromKeyValue(data);
                viewpageritembase = (RelativeLayout) data.rootView;

                // add the vip element or the host spot element.
                String sceneId = DataManager.getInstance().getChosenSceneId();
                ZebraLog.d("zebra","chosen sceneId = " + sceneId);
                ZebraLog.d("zebra", "sid, pos = " + sid + " , " + pos);
                // The same tree returns on every call, so each add is guarded to avoid duplicate
                // elements. 4097 is only ever added here; only 4098 is removed.
                if(WatermarkDataManager.getInstance().waterMarkIsVip(pos)){
                    if(!containExternalElement(data.rootElement, 4097)){
                        addExternalElement(data.rootElement, 4097);
                    }
                }else if(DataManager.getInstance().checkMarkIsTodayHostSpot(sid)){
                    ZebraLog.d("zebra", "add host spot.");
                    if(!containExternalElement(data.rootElement, 4098)){
                        addExternalElement(data.rootElement, 4098);
                    }
                }else{
                    ZebraLog.d("zebra", "remove host spot.");
                    removeExternalElement(data.rootElement, 4098);
                }
                data.rootElement.refreshContent();
                data.rootElement.layout(viewpageritembase, mOrientationStatus, mReadPorOrLanParam, mShotOrientateion, mActivity);
            }
            else //first create
            {
                viewpageritembase = new RelativeLayout(mActivity);
                ViewGroup.LayoutParams vl = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                viewpageritembase.setLayoutParams(vl);
                viewpageritembase.setBackgroundColor(Color.TRANSPARENT);
                // The tag lets the view be matched back to its watermark id.
                viewpageritembase.setTag(sid);

                String xmlfilepath = WatermarkDataManager.getInstance().GetFilePathAtIndex(pos);
                ZebraLog.d("CameraSDK", "GetWatermarkViewAtIndex xmlfilepath =" + xmlfilepath);
                // These early returns give null rather than an empty layout and skip the timing
                // log.
                if (xmlfilepath == null)
                    return null;

                String xmlfilename = WatermarkDataManager.getInstance().GetWatermarkNameAtIndex(pos);
                ZebraLog.d("CameraSDK", "GetWatermarkViewAtIndex in xmlfilename=" + xmlfilename);
                if(xmlfilename == null){
                    return null;
                }

                WaterMarkDomData data = new WaterMarkDomData();
                data.sid = sid;
                WaterMarkItem item = WatermarkDataManager.getInstance().getWaterMarkItemByIndex(pos);
                // Differing versions mean the newest file is not fully downloaded, so the old
                // version's file is used. With sid "s1", oldVer 3 and name "abc.xml" this gives
                // "s1_3.xml" under DEFAULT_STORATE_PATH/s1. If oldVer is -1 or the name has no
                // dot, the original name and path stay. An item of null throws into the catch
                // block.
                if(item.getOldVer() != item.getNowVer()){	// latest xml file have not been downloaded completely
                    ZebraLog.d("zebra", "oldver != nowver; sid, oldver, nowver = " + item.getSid() + " , " + item.getOldVer() + " , " + item.getNowVer());
                    start5secondsTimer(item);
                    int oldVer = item.getOldVer();	// use the old version
                    if(oldVer != -1){
                        // The suffix starts at the first dot, so "a.b.xml" keeps ".b.xml".
                        int index = xmlfilename.indexOf(".");
                        if(index != -1){
                            String suffix = xmlfilename.substring(index);
                            xmlfilename = data.sid + "_" + oldVer + suffix;
                            xmlfilepath = DataManager.DEFAULT_STORATE_PATH + File.separator + data.sid;
                            ZebraLog.d("zebra", "xmlfilename, xmlfilepath = " + xmlfilename + " , " + xmlfilepath);
                        }
                    }
                }else{									// latest version download completely
                    ZebraLog.d("zebra", "oldver == nowver; sid, oldver, nowver = " + item.getSid() + " , " + item.getOldVer() + " , " + item.getNowVer());
                    int nowVer = item.getNowVer();
                    String xmlfilenameTmp = xmlfilename;
                    String xmlfilepathTmp = xmlfilepath;
                    if(nowVer != -1){
                        int index = xmlfilename.indexOf(".");
                        if(index != -1){
                            String suffix = xmlfilename.substring(index);
                            xmlfilenameTmp = data.sid + "_" + nowVer + suffix;
                            xmlfilepathTmp = DataManager.DEFAULT_STORATE_PATH + File.separator + data.sid;
                            ZebraLog.d("zebra", "xmlfilenameTmp, xmlfilepathTmp = " + xmlfilenameTmp + " , " + xmlfilepathTmp);
                        }
                    }
                    // Switch to the versioned file only if it actually exists. Otherwise the path
                    // and name given for pos are kept.
                    if(Util.isResExist(mActivity, data.sid, xmlfilenameTmp)){
                        ZebraLog.d("zebra", "New updated xml file exist in sdcard, xmlfilename = " + xmlfilenameTmp);
                        xmlfilename = xmlfilenameTmp;
                        xmlfilepath = xmlfilepathTmp;
                    }
                }

                double startTime2 = System.currentTimeMillis();
                FrameElement root = parseFile(xmlfilepath, xmlfilename, viewpageritembase, null, null, pos, mOrientationStatus, data, item);
                double endTime2 = System.currentTimeMillis();
                ZebraLog.e("WatermarkShow", "time for parsefile=" + (endTime2 - startTime2) + " and Sid =" + sid);

                //check memorialday for current watermark
                WaterMarkDictionary.getInstance().updateMemorialDay(sid);

                //check memorial day against the picture's date
                if (isFromExif && dateFromPic != null) {
                    try {
                        Calendar cal1 = Calendar.getInstance();
                        cal1.setTimeInMillis(dateFromPic.getTime());
                        WaterMarkDictionary.getInstance().updateLogicData("dateCN", DateUtil
                                .getChineseMonthAndDay(cal1));
                        WaterMarkDictionary.getInstance().updateMemorialDay(sid, cal1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                // Nothing is cached on this return, so the next call for this sid parses again.
                if (root == null)
                    return null;

                // add the vip element or the host spot element.
                String sceneId = DataManager.getInstance().getChosenSceneId();
                ZebraLog.d("zebra","chosen sceneId = " + sceneId);
                ZebraLog.d("zebra", "sid, pos = " + sid + " , " + pos);
                // A freshly parsed tree cannot hold these elements yet, so no contains check is
                // needed.
                if(WatermarkDataManager.getInstance().waterMarkIsVip(pos)){
                    addExternalElement(root, 4097);
                }else if(DataManager.getInstance().checkMarkIsTodayHostSpot(sid)){
                    ZebraLog.d("zebra", "add host spot.");
                    addExternalElement(root, 4098);
                }else{
                    ZebraLog.d("zebra", "remove host spot.");
                    removeExternalElement(root, 4098);
                }
                // Same refresh-then-layout order as the cached branch.
                root.refreshContent();
                double startTime1 = System.currentTimeMillis();

                root.layout(viewpageritembase, mOrientationStatus, mReadPorOrLanParam, mShotOrientateion, mActivity);
                double endTime1 = System.currentTimeMillis();

                ZebraLog.e("WatermarkShow", "Time fo layout =:" + (endTime1 - startTime1) + " and SID =" + sid);

                // Cached only after a successful layout, so later calls for this sid take the
                // cached branch.
                data.rootView = viewpageritembase;
                data.rootElement = root;
                WatermarkDataManager.getInstance().addLogicData(sid, data);
            }

            long end_getwatermarkviewatindex_time = System.currentTimeMillis();
            ZebraUtils.DisplayInfoToFile("WatermarkShow RefreshSingleWatermarkData in GetWatermarkViewAtIndex in param time = " + (end_getwatermarkviewatindex_time - start_getwatermarkviewatindex_time));
        } catch (Exception e) {
            ZebraLog.e("WatermarkShow", "GetWatermarkViewAtIndex e=" + e);
            e.printStackTrace();
            viewpageritembase = new RelativeLayout(mActivity);
        }

        return viewpageritembase;
    }
}
