/*
 * Keeps the camera's list of watermark templates, tracks which one is selected, and feeds a JSON
 * of date, time, weather and location values into WaterMarkDictionary. initWatermarkData builds
 * that JSON with ConsWatermarkDataJSONString, loads the items of one mark type through
 * DataManager, and passes both to reSetData, which replaces mFilePathList and pushes each
 * key/value pair into the dictionary. It then calls setWatermarkNowName to choose the current
 * entry. Selection state is shared across methods: mFilePathList, mWatermarkNowIndex and
 * mWatermarkNowName. The list must be filled before a name or index is set, because every selector
 * reads the list. A separate map caches WaterMarkDomData per sid.
 */
package com.tencent.watermark;

import android.net.Uri;
import android.text.TextUtils;

import com.tencent.watermark.data.WaterMarkDomData;
import com.tencent.zebra.logic.datamgr.DataManager;
import com.tencent.zebra.ui.camera.CameraMainActivity;
import com.tencent.zebra.util.CalendarManager;
import com.tencent.zebra.util.DateUtil;
import com.tencent.zebra.util.data.database.LocNameAndType;
import com.tencent.zebra.util.data.database.MarkTypeItem;
import com.tencent.zebra.util.data.database.WMsAdItem;
import com.tencent.zebra.util.data.database.WaterMarkItem;
import com.tencent.zebra.util.data.database.WeatherInfoItem;
import com.tencent.zebra.util.log.ZebraLog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WatermarkDataManager {
	
	/**
	 * Lock for the lazy singleton; new String makes an object distinct from the interned literal,
	 * so code locking on that literal does not share this monitor.
	 */
	private static String synchronized_data = new String("synchronizeddata");
	
	private static WatermarkDataManager mWatermarkDataCenter = null;
	
	public byte[] PHOTO_JPEG_DATA = null;
	public Uri 		PHOTO_URI = null;
	
	/**
	 * Mark type tid that initWatermarkData loads; null or empty makes it take the first mark type
	 * returned by DataManager.
	 */
	public String  mWatermarkDataShowTid = null;
	
	private int mWatermarkNowIndex = 0;
	private String mWatermarkNowName = null;
	
	/**
	 * Double-checked creation: the unlocked null test skips the lock once the instance exists, and
	 * the second test inside the lock stops two threads that both saw null from each building one.
	 */
	public static WatermarkDataManager getInstance(){
		if(mWatermarkDataCenter == null){
			synchronized (synchronized_data) {
				if(mWatermarkDataCenter == null){
					mWatermarkDataCenter = new WatermarkDataManager();
				}
			}
		}
		return mWatermarkDataCenter;
	}
	
	private WatermarkDataManager(){
		// Field initializers run before this body, so mFilePathList, though declared further down,
		// is already a list when ReleaseWatermarkData clears it.
		ReSetPhotoData();
		ReleaseWatermarkData();
	}

	/**
	 * Empties the template list and resets the selection to index 0 with no name; both reset
	 * methods call it before refilling the list.
	 */
	public void ReleaseWatermarkData(){
		mFilePathList.clear();
		mWatermarkNowIndex = 0;
		mWatermarkNowName = null;
	}
	public void ReSetPhotoData(){
		PHOTO_JPEG_DATA = null;
		PHOTO_URI = null;
	}
	
	/**
	 * Each single call on this synchronized wrapper holds its lock, but a size check followed by
	 * get, as the selectors here do, is not one atomic step.
	 */
	public List<WaterMarkItem> mFilePathList = Collections.synchronizedList(new ArrayList<WaterMarkItem>());
	/**
	 * Mark type tid to its available items; put replaces the list of a tid seen before, and
	 * nothing here clears the map, so tids that no longer appear keep their old lists.
	 */
	public HashMap<String,ArrayList<WaterMarkItem>> totalWaterMarkMap = new HashMap<String,ArrayList<WaterMarkItem>>();
	
	public void initAllWatermarkData()
	{
		// A null or empty type list leaves the map unchanged; types with an empty tid are skipped.
		ArrayList<MarkTypeItem> list = DataManager.getInstance().getAllMarkTypes();
		if(null != list && list.size() > 0)
		{
			for( MarkTypeItem tempmarktypeitem : list)
			{
				String tid = tempmarktypeitem.getTid();
				if(!TextUtils.isEmpty(tid))
				{
					ArrayList<WaterMarkItem> waterMarkList = DataManager.getInstance().getAllAvailableWaterMarkItems(tid);
					totalWaterMarkMap.put(tid, waterMarkList);
				}
			}
		}
		ZebraLog.d("WatermarkDataCenter", "totalWaterMarkMap.size = "+totalWaterMarkMap.size());
		
		
	}
	public  void initWatermarkData(String sid)
	{
		// Built once per call, before the loop, so every branch passes the same date, weather and
		// location snapshot to reSetData.
		String watermarkdata = ConsWatermarkDataJSONString();
		
		ArrayList<MarkTypeItem> list = DataManager.getInstance().getAllMarkTypes();
		ZebraLog.d("CameraMainActivity", "CameraMainActivity initWatermarkData list.s="+(list == null ? 0 : list.size()));
		if(null != list && list.size() > 0)
		{
			for(int i=0;i<list.size();i++)
			{
				MarkTypeItem tempmarktypeitem = list.get(i);
				// The first iteration decides when no tid is set: it loads the first type's items
				// and breaks. Otherwise the loop scans for the type whose tid equals
				// mWatermarkDataShowTid.
				if((WatermarkDataManager.getInstance().mWatermarkDataShowTid == null) ||
						(WatermarkDataManager.getInstance().mWatermarkDataShowTid.compareTo("") == 0))
				{
					ArrayList<WaterMarkItem> waterMartItems = 
						DataManager.getInstance().getAllAvailableWaterMarkItems(tempmarktypeitem.getTid());
					// An empty item list skips reSetData, so the previously loaded templates stay
					// in mFilePathList and the loop still breaks.
					if(waterMartItems != null && waterMartItems.size() > 0){
						ZebraLog.d("CameraMainActivity", "CameraMainActivity initWatermarkData waterMartItems.s="+waterMartItems.size());
						WatermarkDataManager.getInstance().reSetData(watermarkdata, null, waterMartItems);
					}
					break;
				}else if(WatermarkDataManager.getInstance().mWatermarkDataShowTid.compareTo(tempmarktypeitem.getTid()) == 0){
					ArrayList<WaterMarkItem> waterMartItems = 
						DataManager.getInstance().getAllAvailableWaterMarkItems(tempmarktypeitem.getTid());
					if(waterMartItems != null && waterMartItems.size() > 0){
						WatermarkDataManager.getInstance().reSetData(watermarkdata, null, waterMartItems);
					}
					break;
				}
			}
		}
		// Runs even when nothing was reloaded; with an empty list it clears the name, otherwise it
		// selects sid or falls back to index 0.
		WatermarkDataManager.getInstance().setWatermarkNowName(sid);
	
	}
	
	private static String ConsWatermarkDataJSONString(){
		JSONObject json = new JSONObject();
		String deviceName = "Android";
		String nickName = "tester";
		if(nickName != null && nickName.length() > 10){
			nickName = nickName.substring(0, 9)+"...";
		}
		try{
			String currentLocationStr = "abc";
	        // One Calendar feeds every field, so date, time and weekday values describe the same
	        // moment until the weekday loop changes it below.
	        Calendar ca = Calendar.getInstance();
	        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	        DateFormat pdf = new SimpleDateFormat("yyyy.MM.dd");
	        DateFormat mdf = new SimpleDateFormat("M.d");
	        String date = df.format(ca.getTime());
	        String pointDate = pdf.format(ca.getTime());
	        String monthDate = mdf.format(ca.getTime());


	        if (null != date)
	        {
	        	// Splits "yyyy-MM-dd" into three parts; for 2024-07-05 these are "2024", "07",
	        	// "05", and month becomes "7" because it passes through Integer.
	        	String[] temptime = date.split("-");
	        	if (temptime.length == 3){
	        		json.put("year", temptime[0]);
	        		json.put("month", new Integer(temptime[1])+"");
	        		json.put("day", temptime[2]);
	        		// Own try so that a failing digit split loses only month0..day1 and the keys
	        		// after it are still written. For "07" and "05", month0 is "0", month1 "7",
	        		// day0 "0", day1 "5".
	        		try{
	        			String m0 = temptime[1].substring(0, 1);
		        		json.put("month0", m0);
		        		String m1 = temptime[1].substring(1, 2);
		        		json.put("month1", m1);
		        		String d0 = temptime[2].substring(0, 1);
		        		json.put("day0", d0);
		        		String d1 = temptime[2].substring(1, 2);
		        		json.put("day1", d1);
	        		}catch (Exception e) {
	        			e.printStackTrace();
					}
	        		
	        		try {
	        			// The month is parsed from the padded text, so "07" gives 7. An empty
	        			// result stores an empty lunarDate, and any exception drops only this key.
	        			String lunarDate = CalendarManager.getLunarDayOf(Integer.parseInt(temptime[0]), 
	        					Integer.parseInt(temptime[1]), Integer.parseInt(temptime[2]));
	        			
	        			String lunarDateTemp = TextUtils.isEmpty(lunarDate) ? "" : lunarDate.substring(6);
	        			json.put("lunarDate", lunarDateTemp);
					} catch (Exception e) {
						e.printStackTrace();
					}
	        		
				}
	        }

	        int hour = ca.get(Calendar.HOUR_OF_DAY);
	        // HOUR_OF_DAY gives 0 to 23, so this time is in 24-hour form, while time12 below uses
	        // the 12-hour "hh" pattern; at 13:05 time12 is "01:05".
	        String time = DateUtil.toTwoChars(hour) + ":" +  DateUtil.toTwoChars(ca.get(Calendar.MINUTE));
	       
	        json.put("CurrentLocation", currentLocationStr);
	        json.put("CurrentDate", date);
	        json.put("CurrentTime", time);
	        json.put("SolidLine", "line_watermarkcamera_dividingline.png");
	        json.put("YellowDiamond", "img_watermarkcamera_yellowdiamond.png");

	        json.put("date", date);
	        json.put("dateCN",DateUtil.getChineseMonthAndDay(ca));
	        json.put("pointDate", pointDate);
	        json.put("month.day", monthDate);
	        json.put("time", time);

	        SimpleDateFormat sdDateFormat = new SimpleDateFormat("hh:mm");
	        String time12 = sdDateFormat.format(ca.getTime());
	        json.put("time12", time12);
	        
	        String week = DateUtil.getWeek(date);
	        ZebraLog.i("CameraMainActivity", "CameraMainActivity ConsWatermarkDataJSONString week="+week);
	        json.put("week",week);
	        // Hours 0 to 11 get the AM label, so 12:30 is marked "下午"/"PM".
	        if(hour < 12){
	        	json.put("moment", "上午");
	        	json.put("momentEN", "AM");
	        }else{
	        	json.put("moment", "下午");
	        	json.put("momentEN", "PM");
	        }

	        // Must come after every read of the current date and time, because setting DAY_OF_WEEK
	        // moves ca. Values 1 to 7 are Calendar.SUNDAY to SATURDAY, so weekday0 to weekday6
	        // hold the day-of-month numbers of the week containing today.
	        for(int i=1; i<=7; i++){
	            ca.set(Calendar.DAY_OF_WEEK, i);
	            json.put("weekday"+(i-1), String.valueOf(ca.get(Calendar.DAY_OF_MONTH)));

	        }
	        
	        // putOpt skips a null getter result, so an absent weather field leaves its key out
	        // instead of storing null.
	        WeatherInfoItem weatherItem = DataManager.getInstance().getCurWeatherInfo();
	        if (null != weatherItem) {
	            json.putOpt("airHumidity", weatherItem.getAirHumidity());
	            json.putOpt("airPollution", weatherItem.getAirPollution());
	            json.putOpt("cityName", weatherItem.getCityName());
	            json.putOpt("hightTemperature", weatherItem.getHightTemperature());
	            json.putOpt("lowTemperature", weatherItem.getLowTemperature());
	            json.putOpt("pm2_5", weatherItem.getPm2_5());
	            json.putOpt("postcode", weatherItem.getPostcode());
	            json.putOpt("temperature", weatherItem.getRealTimeTemperature());
	            json.putOpt("sunRiseTime", weatherItem.getSunRiseTime());
	            json.putOpt("sunSetTime", weatherItem.getSunSetTime());
	            json.putOpt("weatherText", weatherItem.getWeatherPhenomena());
	            json.putOpt("windDirection", weatherItem.getWindDirection());
	            json.putOpt("windPower", weatherItem.getWindPower());
	            json.putOpt("city", weatherItem.getCityName());
	        }
	        json.put("GoodMorningIcon", "bg_watermarkcamera_watermark1.png");
	        json.put("GoodNightIcon", "bg_watermarkcamera_watermark2.png");
	        json.put("RedHeartBackground", "bg_watermarkcamera_watermark4.9.png");
	        json.put("MySelfText", "我");
	        json.put("RedHeartIcon", "icon_watermarkcamera_watermark4.png");
	        json.put("NickNameDotDeviceInfo_180", nickName+deviceName);
	        json.put("NickNameDotDeviceInfo_195", nickName+deviceName);
	        json.put("iAmHereBackground", "img_watermarkcamera_watermark7.png");
	        json.put("LocationBackground", "bg_watermarkcamera_watermark7.png");

	        // The dashes of the yyyy-MM-dd date become dots, so this key holds the same text as
	        // pointDate.
	        json.put("CurrentDateDot", date.replace('-', '.'));
	        
	        json.put("GoBackground", "bg_watermarkcamera_yellowdiamond1.png");
	        json.put("DeliciousBackground", "bg_watermarkcamera_yellowdiamond2.png");
	        json.put("LovelyIcon", "bg_watermarkcamera_yellowdiamond3.png");
	        // Two spaces separate the parts, for example "2024-07-05  13:05".
	        json.put("CurrentDateAndTime", date+"  "+time);

	        // Location keys are added only when DataManager has a current location.
	        LocNameAndType locationinfo = DataManager.getInstance().getCurrentLocInfo();
	        if(locationinfo != null){
	        	json.put("placeOrCity", locationinfo.name);
	        	json.put("country", locationinfo.countryName);
	        	ZebraLog.d("CameraMainActivity", "CameraMainActivity ConsWatermarkDataJSONString locationinfo.type="+locationinfo.type);
	        	json.put("poiType", locationinfo.type);
	        	ZebraLog.d("CameraMainActivity", "CameraMainActivity ConsWatermarkDataJSONString locationinfo.name="+locationinfo.name);
	        	ZebraLog.d("CameraMainActivity", "CameraMainActivity ConsWatermarkDataJSONString locationinfo.countryName="+locationinfo.countryName);
	        }
		}catch (Exception e) {
			// An exception here ends filling early, but the keys already put are still returned in
			// the string below.
			e.printStackTrace();
		}
		
		return json.toString();
	}

	/**
	 * Unsynchronized twin of ReSetData with the same steps. Null or empty data returns before
	 * anything changes; otherwise the list is cleared and refilled even if the JSON then fails to
	 * parse.
	 */
	public void reSetData(String data, String logickeydata, ArrayList<WaterMarkItem> watermarkitems)
	{
		if( (data == null) || (data.length() <= 0)){
			return;
		}
		ReleaseWatermarkData();
		
		if(null != watermarkitems)
		{
			for(int i=0;i<watermarkitems.size();i++)
			{
				String xmlfilepath = watermarkitems.get(i).getResPath();
				ZebraLog.d("WatermarkDataCenter", "WatermarkDataCenter reSetData xmlfilepath ="+xmlfilepath);
				// Inserting at i into the just-cleared list keeps the caller's order, so list
				// index i is the caller's item i.
				mFilePathList.add(i,watermarkitems.get(i));
			}
			ZebraLog.d("WatermarkDataCenter", "WatermarkDataCenter reSetData mFilePathList.l="+mFilePathList.size());
		}
		
		try{
			ZebraLog.d("WatermarkDataCenter", "WatermarkDataCenter reSetData data="+data);
			JSONObject jsonObject = new JSONObject(data); 
			Iterator<String> it = jsonObject.keys();
			while(it.hasNext()){
				String key = it.next();
				ZebraLog.d("WatermarkDataCenter", "WatermarkDataCenter reSetData key="+key);
				// Each value is cast to String before it reaches the dictionary.
				String value = (String)jsonObject.get(key);
				ZebraLog.d("WatermarkDataCenter", "WatermarkDataCenter reSetData key = "+key+"; value ="+value);
				WaterMarkDictionary.getInstance().updateLogicData(key, value);
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Applied after data, so a key present in both reaches updateLogicData twice, the
		// logickeydata value last.
		if(logickeydata != null){
			try{
				ZebraLog.d("WatermarkDataCenter", "WatermarkDataCenter reSetData logickeydata="+logickeydata);
				JSONObject jsonObject = new JSONObject(logickeydata); 
				Iterator<String> it = jsonObject.keys();
				while(it.hasNext()){
					String key = it.next();
					ZebraLog.d("WatermarkDataCenter", "WatermarkDataCenter reSetData logickey="+key);
					String value = (String)jsonObject.get(key);
					ZebraLog.d("WatermarkDataCenter", "WatermarkDataCenter reSetData logickey = "+key+"; value ="+value);
					WaterMarkDictionary.getInstance().updateLogicData(key, value);
				}
			}catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Selects by sid. No list gives a null name; a null name picks index 0. Otherwise the first
	 * entry whose sid equals name wins, and if none matches, index 0 is taken. Example: sids
	 * [a,b,c] with name "b" give index 1; name "x" gives index 0 and name "a".
	 */
	public String setWatermarkNowName(String name){
		ZebraLog.d("WatermarkDataCenter", "WatermarkDataCenter setWatermarkNowName name ="+name);
		if(mFilePathList == null || mFilePathList.size() <= 0){
			mWatermarkNowName = null;
		}else if(name == null)
		{
			mWatermarkNowIndex = 0;
			mWatermarkNowName = (String) mFilePathList.get(mWatermarkNowIndex).getSid();
		}
		else
		{
			ZebraLog.d("WatermarkDataCenter", "WatermarkDataCenter setWatermarkNowName mFilePathList.size() ="+mFilePathList.size());
			for(int i=0;i<mFilePathList.size();i++)
			{
				String temp = (String) mFilePathList.get(i).getSid();
				ZebraLog.d("WatermarkDataCenter", "WatermarkDataCenter setWatermarkNowName temp ="+temp+";i="+i);
				if((temp != null) && (temp.compareTo(name) == 0))
				{
					mWatermarkNowIndex = i;
					mWatermarkNowName = name;
					break;
				}
			}
			ZebraLog.d("WatermarkDataCenter", "WatermarkDataCenter setWatermarkNowName mWatermarkNowIndex ="+mWatermarkNowIndex);
			if((mWatermarkNowName == null) || (mWatermarkNowName.compareTo(name) != 0))
			{
				mWatermarkNowIndex = 0;
				mWatermarkNowName = (String) mFilePathList.get(mWatermarkNowIndex).getSid();
			}
		}
		return mWatermarkNowName;
	}
	
	/**
	 * 重新设置水印模板数据
	 * @param data
	 * @param logickeydata
	 * @param watermarkitems
	 */
	public synchronized void ReSetData(String data, String logickeydata, ArrayList<WaterMarkItem> watermarkitems)
	{
		if( (data == null) || (data.length() <= 0)){
			return;
		}
		ReleaseWatermarkData();
		
		if(null != watermarkitems)
		{
			for(int i=0;i<watermarkitems.size();i++)
			{
				String xmlfilepath = watermarkitems.get(i).getResPath();
				ZebraLog.d("WatermarkDataCenter", "WatermarkDataCenter ReSetData xmlfilepath ="+xmlfilepath);
				mFilePathList.add(i,watermarkitems.get(i));
			}
			ZebraLog.d("WatermarkDataCenter", "WatermarkDataCenter ReSetData mFilePathList.l="+mFilePathList.size());
		}
		
		try{
			ZebraLog.d("WatermarkDataCenter", "WatermarkDataCenter ReSetData data="+data);
			JSONObject jsonObject = new JSONObject(data); 
			Iterator<String> it = jsonObject.keys();
			while(it.hasNext()){
				String key = it.next();
				ZebraLog.d("WatermarkDataCenter", "WatermarkDataCenter ReSetData key="+key);
				String value = (String)jsonObject.get(key);
				ZebraLog.d("WatermarkDataCenter", "WatermarkDataCenter ReSetData key = "+key+"; value ="+value);
				WaterMarkDictionary.getInstance().updateLogicData(key, value);
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
		
		if(logickeydata != null){
			try{
				ZebraLog.d("WatermarkDataCenter", "WatermarkDataCenter ReSetData logickeydata="+logickeydata);
				JSONObject jsonObject = new JSONObject(logickeydata); 
				Iterator<String> it = jsonObject.keys();
				while(it.hasNext()){
					String key = it.next();
					ZebraLog.d("WatermarkDataCenter", "WatermarkDataCenter ReSetData logickey="+key);
					String value = (String)jsonObject.get(key);
					ZebraLog.d("WatermarkDataCenter", "WatermarkDataCenter ReSetData logickey = "+key+"; value ="+value);
					WaterMarkDictionary.getInstance().updateLogicData(key, value);
				}
			}catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	public int GetWatermarkNowIndex() {
		return mWatermarkNowIndex;
	}
	
	/**
	 * The field takes index before the range check; for index 5 in a list of 3 it holds 5, -1 is
	 * returned and the name keeps its earlier value.
	 */
	public int SetWatermarkNowIndex(int index){
		mWatermarkNowIndex = index;
		if((mWatermarkNowIndex < 0) ||
			(mWatermarkNowIndex >= mFilePathList.size())){
			return -1;
		}
		
		mWatermarkNowName = (String) mFilePathList.get(mWatermarkNowIndex).getSid();
		
		return mWatermarkNowIndex;
	}
	public boolean isLastWatermarkNow(){
		// On an empty list this compares with -1, so it is true only when the stored index is -1.
		return mWatermarkNowIndex == (mFilePathList.size() - 1);
	}

	public String GetWatermarkNowName() {
		return mWatermarkNowName;
	}
	
	public boolean waterMarkIsVip(int pos){
		// Only emptiness is checked; pos must otherwise be a valid index or List.get throws.
		if(mFilePathList != null && mFilePathList.size() > 0){
			return mFilePathList.get(pos).isForVipOnly();
		}
		
		return false;
	}
	
	public String GetWatermarkNowNameAtIndex(int index){
		if(mFilePathList == null || mFilePathList.size() <= 0 || index < 0 || index >= mFilePathList.size() ){
			return null;
		}else{
			return mFilePathList.get(index).getSid();
		}
		
	}
	
	/**
	 * 移除一组无效的差量数据
	 * @param pos
	 * @param targetSid
	 * @return
	 */
	public boolean removeInavidWmData(int pos, String targetSid){
		if(TextUtils.isEmpty(targetSid)){
			return false;
		}
		
		int size = mFilePathList.size();
		
		if(mFilePathList != null && size > 0 && pos >= 0 && pos < size){
			String curSid = mFilePathList.get(pos).getSid();
			
			// curSid is dereferenced directly, so an entry with a null sid at pos throws here.
			if(curSid.equals(targetSid)){
				mFilePathList.remove(pos);
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * 按 sid 选中当前水印，找不到时选中下标为 1 的水印
	 * @param name
	 * @return
	 */
	public synchronized String SetWatermarkNowName(String name)
	{
		ZebraLog.d("WatermarkDataCenter", "WatermarkDataCenter SetWatermarkNowName name ="+name);
		if(mFilePathList == null || mFilePathList.size() <= 0) {
			mWatermarkNowName = null;
		}else if(name == null)
		{
			// A null name also takes index 1 when there are two or more entries.
			mWatermarkNowIndex = mFilePathList.size() > 1 ? 1 : 0;
			mWatermarkNowName = (String) mFilePathList.get(mWatermarkNowIndex).getSid();
		}
		else
		{
			ZebraLog.d("WatermarkDataCenter", "WatermarkDataCenter SetWatermarkNowName mFilePathList.size() ="+mFilePathList.size());
			for(int i=0;i<mFilePathList.size();i++)
			{
				String temp = (String) mFilePathList.get(i).getSid();
				ZebraLog.d("WatermarkDataCenter", "WatermarkDataCenter SetWatermarkNowName temp ="+temp+";i="+i);
				if((temp != null) && (temp.compareTo(name) == 0))
				{
					mWatermarkNowIndex = i;
					mWatermarkNowName = name;
					break;
				}
			}
			ZebraLog.d("WatermarkDataCenter", "WatermarkDataCenter SetWatermarkNowName mWatermarkNowIndex ="+mWatermarkNowIndex);
			// The fallback picks index 1 (0 in a list of one), so an entry at index 0 of a longer
			// list is chosen only by an exact sid match.
			if((mWatermarkNowName == null) || (mWatermarkNowName.compareTo(name) != 0))
			{
				mWatermarkNowIndex = mFilePathList.size() > 1 ? 1 : 0;
				mWatermarkNowName = (String) mFilePathList.get(mWatermarkNowIndex).getSid();
			}
		}
		return mWatermarkNowName;
	}
	
	public int GetXMLFileNum()
	{
		if(mFilePathList == null)
		{
			return 0;
		}else
		{
			return mFilePathList.size();
		}
	}
	
	/**
	 * Only an empty list returns null; any other index must be within 0..size-1 or List.get throws
	 * IndexOutOfBoundsException. The two getters below follow the same rule.
	 */
	public String GetFilePathAtIndex(int index)
	{
		ZebraLog.d("WatermarkDataCenter", "WatermarkDataCenter index="+index+";mFilePathList.size()="+mFilePathList.size());
		
		if(mFilePathList.size() == 0){
			return null;
		}
		
		String path = mFilePathList.get(index).getResPath();
		ZebraLog.d("WatermarkDataCenter", "WatermarkDataCenter index="+index+";path="+path);
		return path;
	}
	
	public WaterMarkItem getWaterMarkItemByIndex(int index){
		
		if(mFilePathList.size() == 0){
			return null;
		}
		
		return mFilePathList.get(index);
	}
	
	public String GetWatermarkNameAtIndex(int index)
	{
		ZebraLog.d("WatermarkDataCenter", "WatermarkDataCenter index="+index+";mFilePathList.size()="+mFilePathList.size());
		
		if(mFilePathList.size() == 0){
			return null;
		}
		
		String fileName = mFilePathList.get(index).getMainFileName();
		ZebraLog.d("WatermarkDataCenter", "WatermarkDataCenter index="+index+";fileName="+fileName);
		return fileName;
	}
	
	public Object GetValueFromDirectory(String key)
	{
		Object res = WaterMarkDictionary.getInstance().getSingleLogicData(key);
		return res;
	}
	
	/**
	 * Returns true whenever the list is non-empty, even if SetWatermarkNowIndex rejected pos; in
	 * that case the old name is what gets copied to the activity.
	 */
	public boolean MoveTo(int pos){
		
		if(mFilePathList == null || mFilePathList.size() == 0){
			return false;
		}
		
		SetWatermarkNowIndex(pos);
		
		// Publishes the selected sid as a static field of CameraMainActivity.
		CameraMainActivity.mWatermarkDataShowSid = GetWatermarkNowName();

		return true;
	}

	/**
	 * Per-sid cache of parsed template data, independent of mFilePathList.
	 */
	private HashMap<String, WaterMarkDomData> markDomData = new HashMap<String, WaterMarkDomData>();
	
	public void addLogicData(String sid, WaterMarkDomData domData){
		// An empty sid is ignored; the same sid replaces its earlier entry.
		if(!TextUtils.isEmpty(sid)){
			markDomData.put(sid, domData);
		}
	}
	
	public void clearWaterMarkData(){
		markDomData.clear();
	}
	
	public void clearWaterMarkDataExceptNow(){
		// Removing through the iterator, not through the map, avoids
		// ConcurrentModificationException during the scan. If mWatermarkNowName is null, no sid
		// equals it and every entry is removed.
		Iterator<String> it = markDomData.keySet().iterator();
		
		while(it.hasNext()){
			String sid = it.next();
			if(!sid.equals(mWatermarkNowName)){
				it.remove();
			}
		}
	}
	
	public WaterMarkDomData getWaterMarkDomData(String sid){
		if(TextUtils.isEmpty(sid)){
			return null;
		}
		
		return markDomData.get(sid);
	}
	
	public void removeWmDomData(String sid){
		if(!TextUtils.isEmpty(sid)){
			markDomData.remove(sid);
		}
	}
	
	
	/**
	 * Returns false for any index.
	 */
	public boolean getVipTemplet(int index) {
		return false;
	}
	public Object getValueFromDirectory(String key) {
		Object res = WaterMarkDictionary.getInstance().getSingleLogicData(key);
		return res;
	}
	
	/**
	 * Chooses the selection after the template named name is deleted. If another template is
	 * already selected, it is kept. Otherwise the entry after name is preferred, then the one
	 * before it, and failing both, index 0 is used.
	 */
	public String setWatermarkNowNameAfterDel(String name) {
		
		ZebraLog.d("WatermarkDataCenter", "WatermarkDataCenter setWatermarkNowName name ="+name);

		// Covers a deletion of a template other than the selected one: the non-empty current name
		// differs from name, so it is returned unchanged.
		if (!TextUtils.isEmpty(mWatermarkNowName) && !mWatermarkNowName.equals(name)) {
			return mWatermarkNowName;
		} else if (mFilePathList == null || mFilePathList.size() <= 0) {
			mWatermarkNowName = null;
		} else if (name == null) {
			mWatermarkNowIndex = 0;
			mWatermarkNowName = (String) mFilePathList.get(mWatermarkNowIndex).getSid();
		} else {
			
			ZebraLog.d("WatermarkDataCenter", "WatermarkDataCenter setWatermarkNowName mFilePathList.size() ="+mFilePathList.size());
			
			// The neighbour indexes are taken around the position where name is still found in the
			// list. Example: sids [a,b,c] with b deleted give index 2 and c. If c is the promotion
			// ad's wmId, index 0 and a are used instead.
			for (int i = 0; i < mFilePathList.size(); i++) {
				String temp = (String) mFilePathList.get(i).getSid();
				ZebraLog.d("WatermarkDataCenter", "WatermarkDataCenter setWatermarkNowName temp ="+temp+";i="+i);
				if (temp != null && temp.compareTo(name) == 0) {
					// 删除模版处理下一个模版序号
					// 自动添加的推广模板和 guideUpdate 不可在此处选中
					try {
						if (i + 1 < mFilePathList.size()) {
							WMsAdItem adItem = DataManager.getInstance().getPromotionAdItem();
							String adItemSid = "";
							if (adItem != null && !TextUtils.isEmpty(adItem.getWmId())) {
								adItemSid = adItem.getWmId();
							}
							
							WaterMarkItem nextItem = mFilePathList.get(i + 1);
							
							// The next entry is skipped when its sid is empty, equals the
							// promotion ad's wmId, or is "guideUpdate". The previous entry below
							// is not checked against these.
							if (nextItem != null && !TextUtils.isEmpty(nextItem.getSid()) && !nextItem.getSid().equals(adItemSid) && !nextItem.getSid().equals("guideUpdate")) {
								mWatermarkNowIndex = i + 1;
								mWatermarkNowName = (String) nextItem.getSid();
								return mWatermarkNowName;
							}
						}
	
						if (i > 0) {
							WaterMarkItem preWaterMarkItem = mFilePathList.get(i - 1);
							
							if (preWaterMarkItem != null && !TextUtils.isEmpty(preWaterMarkItem.getSid())) {
								mWatermarkNowIndex = i - 1;
								mWatermarkNowName = (String) preWaterMarkItem.getSid();
								return mWatermarkNowName;
							}
						}
					} catch (Exception e) {
						// An exception from DataManager or the list falls through to the break and
						// then to the index 0 fallback check.
						e.printStackTrace();
					}
					
					break;
				}
			}
			
			ZebraLog.d("WatermarkDataCenter", "WatermarkDataCenter setWatermarkNowName mWatermarkNowIndex ="+mWatermarkNowIndex);

			// When no neighbour was taken, index 0 is selected unless the current name still
			// equals name. That is the case for a single-entry list where name is selected, and
			// then name stays.
			if ((mWatermarkNowName == null) || (mWatermarkNowName.compareTo(name) != 0)) {
				mWatermarkNowIndex = 0;
				mWatermarkNowName = (String) mFilePathList.get(mWatermarkNowIndex).getSid();
			}
		}
		return mWatermarkNowName;
	}
}
