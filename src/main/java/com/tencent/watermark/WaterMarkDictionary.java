/*
 * Keeps the watermark's logic values in one process-wide instance: an origin map filled by
 * initDefaultData, updateLogicData and updateMemorialDay, a live map that
 * refreshMemLogicDataFromKeyValue rebuilds, and recommendation lists and title labels keyed by sid
 * and key. The refresh copies every origin entry into the live map. It then either resolves
 * hour-based scene values, or expands each origin value into the case entries the parsed XML
 * defines for it, keeping user-entered text. Values written to the origin map reach the live map
 * only when the refresh next runs, and readers then use getSingleLogicData.
 */
package com.tencent.watermark;

import android.text.TextUtils;

import com.tencent.utils.ZebraDateUtils;
import com.tencent.watermark.data.WaterMarkDomData;
import com.tencent.zebra.logic.datamgr.DataManager;
import com.tencent.zebra.util.DateUtil;
import com.tencent.zebra.util.Util;
import com.tencent.zebra.util.data.database.MemorialDayHistoryItem;
import com.tencent.zebra.util.data.database.WaterMarkSceneItem;
import com.tencent.zebra.util.log.ZebraLog;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

/*
 * 用来存储xml的水印逻辑数据。
 */
public class WaterMarkDictionary {

	private static final String TAG = "WaterMarkDictionary";
	
	/**
	 * Created lazily by getInstance; volatile so a thread that reads it as non-null sees a fully
	 * constructed object.
	 */
	private static volatile WaterMarkDictionary instance;
	private static Object synObj = new Object();
	//存储当前所有最新的逻辑关键字和对应的逻辑值。
	private HashMap<String, Object> mWaterMarkLogicDatas = new HashMap<String, Object>();
	/**
	 * Origin values (defaults, memorial-day results and updateLogicData writes), read by
	 * getOriginLogicData and copied into mWaterMarkLogicDatas at the start of each refresh.
	 */
	private HashMap<String, Object> logicFinalData = new HashMap<String, Object>();
	/**
	 * This map and titleData use the key sid + "$" + key, e.g. sid "a" and key "b" give "a$b"; the
	 * setters ignore an empty sid or key and the getters return null for one.
	 */
	private HashMap<String, ArrayList<String>> defaultRecomData = new HashMap<String, ArrayList<String>>();
	private HashMap<String, String> titleData = new HashMap<String, String>();

	private WaterMarkDictionary() {}

	/*
	 * 默认的个性化建议列表
	 */
	public ArrayList<String> getRecommData(String sid, String key) {
		return TextUtils.isEmpty(sid) || TextUtils.isEmpty(key)
				? null
				: defaultRecomData.get(sid + "$" + key);
	}
	
	/**
	 * Replaces any earlier list stored under the same pair; a null list is stored as it is.
	 */
	public void setRecomData(String sid, String key, ArrayList<String> data) {
		if (!TextUtils.isEmpty(sid) && !TextUtils.isEmpty(key)) {
			defaultRecomData.put(sid + "$" + key, data);
		}
	}
	
	/*
	 * 默认的tile显示标签
	 */
	public String getTileData(String sid, String key) {
		return TextUtils.isEmpty(sid) || TextUtils.isEmpty(key)
				? null
				: titleData.get(sid + "$" + key);
	}
	
	public void setTitle(String sid, String key, String title) {
		if (!TextUtils.isEmpty(sid) && !TextUtils.isEmpty(key)) {
			titleData.put(sid + "$" + key, title);
		}
	}
	
	/**
	 * The outer test skips the lock once the instance exists; the inner test stops two threads
	 * that both saw null from each building one.
	 */
	public static WaterMarkDictionary getInstance(){
		if(instance==null){
			synchronized(synObj){
				if(instance==null){
					instance = new WaterMarkDictionary();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Writes the origin map only; the live map sees the value after the next
	 * refreshMemLogicDataFromKeyValue.
	 */
	public void updateLogicData(String key, String value){
		logicFinalData.put(key, value);
	}
	
	/**
	 * Writes the live map directly, so the value lasts until a refresh overwrites the key or
	 * clearAllData runs.
	 */
	public void updateSpecialdata(String key, String value){
		mWaterMarkLogicDatas.put(key, value);
	}
	
	public Object getSingleLogicData(String key){
		return mWaterMarkLogicDatas.get(key);
	}
	
	public Object getOriginLogicData(String key){
		return logicFinalData.get(key);
	}
	
	public boolean isLogicDatasContainsKey(String key){
		return mWaterMarkLogicDatas.containsKey(key);
	}
	
	/**
	 * Empties only the two logic maps; recommendation lists and titles are kept.
	 */
	public void clearAllData(){
		logicFinalData.clear();
		mWaterMarkLogicDatas.clear();
	}
	
	/*
	 * 初始化默认的餐饮和红心值，时间值
	 */
	public void initDefaultData(){
		logicFinalData.put("foodComment", DEFAULT_FOOD_COMMENT_STAR);
		logicFinalData.put("bigCalendar_redHeart", DEFAULT_BIG_CALENDAR_HEART);
		//当前月，和星期
		Calendar dataCa = Calendar.getInstance();
		// Calendar.MONTH counts from 0, so January is stored as "1"; DAY_OF_WEEK counts Sunday as
		// 1 through Saturday as 7.
		int dayForWeek = dataCa.get(Calendar.DAY_OF_WEEK);
		logicFinalData.put("month", String.valueOf(dataCa.get(Calendar.MONTH)+1));
		logicFinalData.put("weekNumber", String.valueOf(dayForWeek));
	}
	
	private static final String DEFAULT_FOOD_COMMENT_STAR = "3";
	
	private static final String DEFAULT_BIG_CALENDAR_HEART = "2";
	
	private static final String DEFAULT_SMS_MOOD = "9";
		
	/**
	 * Only sids containing "memorialDay" are recomputed, and then against the current time.
	 */
	public void updateMemorialDay(String sid) {
		if (sid.contains("memorialDay")) {
			updateMemorialDay(sid, null);
		}
	}
	
	public void updateMemorialDay(String sid, Calendar ca) {
		// Nothing is written when no anniversary was chosen for this sid or it lacks a name or
		// date, so earlier keys for the sid keep their values.
		MemorialDayHistoryItem index = DataManager.getInstance().getLastChosenAniversary(sid);
		if (index == null || index.name == null || index.date == null) {
			return;
		}
		
		if (ca == null) {
			ca = Calendar.getInstance();
		}
		int year = ca.get(Calendar.YEAR);
		int month = ca.get(Calendar.MONTH)+1;
		int day_of_month = ca.get(Calendar.DAY_OF_MONTH);
		int nameAndValue = 0;
		ZebraLog.d(TAG, TAG + " initDefaultData nameAndValue[1]="+index.date);
		try {
			// The current date is built without zero padding, e.g. month 3 and day 5 end in
			// "-3-5"; if parsing fails the count stays 0 and the zero branch below runs.
			nameAndValue = ZebraDateUtils.getDaysBetween(String.valueOf(year)+"-"+String.valueOf(month)
					+"-"+String.valueOf(day_of_month),index.date);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		int day = nameAndValue;
		ZebraLog.d(TAG, TAG + " initDefaultData days="+day);
		// The five digit keys and the digit count use this shifted count. For example, -5 becomes
		// -6 and is shown as digits 0,0,0,0,6. anniversary_day_count and the branch choice use the
		// unshifted value.
		if(nameAndValue<0) nameAndValue--;
		// One decimal place per key, e.g. 12345 gives 1,2,3,4,5; the top key is not reduced mod
		// 10, so 123456 gives "12" there and 3,4,5,6 below.
		int dataNum4 = Math.abs(nameAndValue)/10000;
		int dataNum3 = Math.abs(nameAndValue)/1000 % 10;
		int dataNum2 = Math.abs(nameAndValue)/100 % 10;
		int dataNum1 = Math.abs(nameAndValue)/10 % 10;
		int dataNum0 = Math.abs(nameAndValue) % 10;
		logicFinalData.put("memorialDay4"+sid, dataNum4+"");
		logicFinalData.put("memorialDay3"+sid, dataNum3+"");
		logicFinalData.put("memorialDay2"+sid, dataNum2+"");
		logicFinalData.put("memorialDay1"+sid, dataNum1+"");
		logicFinalData.put("memorialDay0"+sid, dataNum0+"");
		
		int digits = Util.calNumDigits(Math.abs(nameAndValue));
		logicFinalData.put("numberOfDigits"+sid,
				digits+"");
		logicFinalData.put("anniversary_day_digits", digits+"");
		logicFinalData.put("anniversary_day_count", day+"");
		// The sign of the unshifted count chooses the flags: positive leaves Di and Tian at
		// "default" with texts 0 and 1, zero sets Tian and Today to "1" with text 2 and no suffix,
		// negative sets Di to "1" with texts 3 and 4.
		if(day>0){
			logicFinalData.put("memorialDayDi"+sid, 
					"default");
			logicFinalData.put("memorialDayTian"+sid, 
					"default");
			logicFinalData.put("memorialDayEvent"+sid, index.name);
			logicFinalData.put("prefix_memorialDayEvent"+sid, WatermarkXMlSpecialKeyAndValue.memorialDayText[0]);
			logicFinalData.put("suffix_memorialDayEvent"+sid, WatermarkXMlSpecialKeyAndValue.memorialDayText[1]);
		} else if(day == 0){
			logicFinalData.put("memorialDayDi"+sid, 
					"default");
			logicFinalData.put("memorialDayTian"+sid, 
					"1");
			logicFinalData.put("memorialDayToday"+sid, 
					"1");
			logicFinalData.put("memorialDayEvent"+sid, index.name);
			logicFinalData.put("prefix_memorialDayEvent"+sid, WatermarkXMlSpecialKeyAndValue.memorialDayText[2]);
			logicFinalData.put("suffix_memorialDayEvent"+sid, "");
		} else if(day < 0){
			logicFinalData.put("memorialDayDi"+sid, 
					"1");
			logicFinalData.put("memorialDayTian"+sid, 
					"default");
			logicFinalData.put("memorialDayEvent"+sid, index.name);
			logicFinalData.put("prefix_memorialDayEvent"+sid, WatermarkXMlSpecialKeyAndValue.memorialDayText[3]);
			logicFinalData.put("suffix_memorialDayEvent"+sid, WatermarkXMlSpecialKeyAndValue.memorialDayText[4]);
		}
		try {
			// numberDay is the count's magnitude, forced to 0 when the stored date is today or
			// later by the system clock rather than by ca; e.g. a count of -5 for a past date
			// stores "5", and a parse failure writes nothing.
			Date togetherdayDate = DateUtil.DATE_YYMMDD_FORMAT.parse(index.date);
			Date curDate = new Date();
			boolean isSameDay = DateUtil.isSameDay(togetherdayDate, curDate);
			if (isSameDay || togetherdayDate.after(curDate)) {
				day = 0;	
			}
			day = Math.abs(day);
			logicFinalData.put("numberDay" + sid,
					day + "");
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	

	/*
	 * 根据当前小时生成一天的生活状态默认值
	 */
	private void generateDayLifeDefaultValue(){
		//开始生成dayLife_的默认值。
		String default_daylife_value = "";
		Calendar dataCa = Calendar.getInstance();
		int cur_hour = dataCa.get(Calendar.HOUR_OF_DAY);
		// Ranges are half-open, so hours 12 and 13 give "noon" and 22 through 5 fall to "night".
		if(cur_hour>=6&&cur_hour<12){
			default_daylife_value = "morning";
		}else if(cur_hour>=12&&cur_hour<14){
			default_daylife_value = "noon";
		}else if(cur_hour>=14&&cur_hour<18){
			default_daylife_value = "afternoon";
		}else if(cur_hour>=18&&cur_hour<22){
			default_daylife_value = "evening";
		}else{
			default_daylife_value = "night";
		}
		logicFinalData.put("dayLife_", default_daylife_value);
	}
	
	/*
	 * 生成一个默认的对应时间一日三餐中的一餐。并保存到变量中。
	 * 6点-10  早餐
	 * 11-13 午餐
	 * 14-16  下午茶
	 * 17-19  晚餐
	 * 剩下的夜宵
	 */
	private void generateBreakfastDefaultValue(){
		String default_breakfast_value = "";
		Calendar dataCa = Calendar.getInstance();
		int cur_hour = dataCa.get(Calendar.HOUR_OF_DAY);
		// Bounds are inclusive, so hour 10 is still breakfast and hours 20 through 5 give
		// "supper".
		if(cur_hour>=6&&cur_hour<=10){
			default_breakfast_value = "breakfirst";
		}else if(cur_hour>=11&&cur_hour<=13){
			default_breakfast_value = "lunch";
		}else if(cur_hour>=14&&cur_hour<=16){
			default_breakfast_value = "teaTime";
		}else if(cur_hour>=17&&cur_hour<=19){
			default_breakfast_value = "dinner";
		}else{
			default_breakfast_value = "supper";
		}
		logicFinalData.put("breakfastDinner", default_breakfast_value);
	}
	
	/*
	 * @param domData  整个xml的domData
	 * 将整个domData解析成map逻辑结构，逻辑数据结构了建立的基础。
	 */
	public void refreshMemLogicDataFromKeyValue(WaterMarkDomData domData){
		ZebraLog.d(TAG, "refreshMemLogicDataFromKeyValue in");
		String sid = domData.sid;
		HashMap<String, HashMap<String, HashMap<String, Object>>> logicData = domData.getLogicData();
		/*
		 * 第一步：把logicFinalData中的所有数据复制到mWaterMarkLogicDatas中。
		 */
		if(logicFinalData.size()!=0){
			Set<String> localDataKeySet =  logicFinalData.keySet();
			for(String dataKey:localDataKeySet){
				// Later steps overwrite these copies; origin keys that the XML does not expand
				// keep their origin value.
				mWaterMarkLogicDatas.put(dataKey, logicFinalData.get(dataKey));
			}
		}
		/*
		 * 第二步：
		 * 读取sid对应的场景数据，有场景时按当前时间取出对应的逻辑值保存起来。
		 */
		ArrayList<WaterMarkSceneItem> waterSceneItems = DataManager.getInstance().getWaterMarkSceneData(sid);
		// The loop returns after its first item once the XML has an "hour" table, so step three
		// runs only when the scene list is empty or that table is missing.
		for(WaterMarkSceneItem item:waterSceneItems){
			/*
			 * 找到对应的场景
			 */
			String sceneName = item.getSceneId();
			String sceneContent = item.getSceneText();
			String moodPicPath = item.getPicPath();
			/*
			 * 找到对应的时间。当前时间
			 */
			HashMap<String,HashMap<String,Object>> timeLogicData = domData.getLogicData().get("hour");
			if(timeLogicData==null) continue;
			
			/*
			 * 保存类型标记
			 */
			if(timeLogicData!=null){
				// The hour comes from the origin map, so it must be set there with updateLogicData
				// before this call; a non-string value skips the lookup but still returns.
				Object nowTime =  getInstance().getOriginLogicData("hour");
				if(nowTime instanceof String){
					/*
					 * 把对应的逻辑值保存到内存中。
					 */
					String time = String.valueOf(nowTime);
					HashMap<String, Object> caseValue = timeLogicData.get(time);
					if(caseValue==null&&time!=null){
						// Retries without leading zeros when the exact hour has no case, keeping
						// one digit, e.g. "08" becomes "8" and "00" becomes "0".
						time = time.replaceFirst("^0+(?=\\d)", "");
						caseValue = timeLogicData.get(time);
					}
					/*
					 * 找到对应的时间
					 */
					HashMap<String, Object> caseMap = new HashMap<String,Object>();
					if(caseValue!=null){
						Set<String> keySet = caseValue.keySet();
						for(String key:keySet){
							Object value = caseValue.get(key);
							// A key ending in "0" that already has a live value is re-resolved:
							// the id from Util.matchLogicKeyName picks the logic table, its live
							// value (or the key's own) picks the case, and that case's entry for
							// the key replaces the hour value.
							if(key.endsWith("0")){
								if(isLogicDatasContainsKey(key)){
									String[] originStringKey = Util.matchLogicKeyName(key);
									String logicId =  originStringKey[0];
									Object case_value =  getSingleLogicData(logicId);
									if(case_value==null){
										case_value =  getSingleLogicData(key);
									}
									HashMap<String, HashMap<String, Object>> originLogic = domData.getLogicData().get(logicId);
									HashMap<String, Object> logicValue = originLogic.get(case_value);
									if(logicValue!=null){
										value = logicValue.get(key);
									}
								}else{
									caseMap.put(key, value);
								}
								// Stored as text, so a null value is written as "null".
								updateSpecialdata(key, String.valueOf(value));
							}else{
								if(isLogicDatasContainsKey(key)){
									// A key already set in the live map keeps that value rather
									// than the hour case's.
									value =  getSingleLogicData(key);
								}else{
									timeLogicData.put(key, caseMap);
								}
								updateSpecialdata(key, String.valueOf(value));
							}
						}
					}
				}
			}
			return;
		}
		/*
		 * 第三步：
		 * 用内存的数据去查找对应的文件新数据，和对应的个性化新建议
		 */
		Set<String> localDataKeySet = logicFinalData.keySet();
		for(String dataKey : localDataKeySet){
			Object keyValue = logicFinalData.get(dataKey);
			// Only origin keys that name a logic table in the XML are expanded; the origin value
			// picks the case, and every entry of that case is copied into the live map.
			HashMap<String, HashMap<String,Object>> temp = logicData.get(dataKey);
			if(temp!=null){
				//找到对应的值
				HashMap<String, Object> singleCaseMap = temp.get(keyValue);
				ZebraLog.d(TAG, "ConsLogicDataFromKeyValue in"+" value="+keyValue);
				if(singleCaseMap!=null){
					Set<String> keySet = singleCaseMap.keySet();
					//将对应的文件中的值，存入到内存和数据库中
					for(String key:keySet){
						Object value = singleCaseMap.get(key);
						//value是个性化内容。
						if(value instanceof String){
							// String entries are also passed on as recommendation data for this
							// sid.
							DataManager.getInstance().updateRecomData(sid, key, String.valueOf(value));
							/*
							 * 判断key是否含有String或Text
							 * 如果含有，则取出来当前用户添加的值，存储进去。
							 */
							if((key.contains("String")||key.contains("Text"))&&!TextUtils.isEmpty(String.valueOf(value))){
								if(mWaterMarkLogicDatas.containsKey(key)&&!key.endsWith(".")){
									Object userValue = mWaterMarkLogicDatas.get(key);
									int footer = String.valueOf(userValue).indexOf("_$SUF$_");
									if(footer!=-1){
										String temp_userCustom_value = String.valueOf(userValue).substring(0, footer);
										if(!TextUtils.isEmpty(String.valueOf(temp_userCustom_value))){
											value = temp_userCustom_value;	
										}
									} 
								}
							}
						}
						mWaterMarkLogicDatas.put(key, value);
					}
				}
			}
		}
	}
}
