/*
 * Loads a city list from an XML asset once and keeps it as a tree of letter groups, each mapping
 * city keys to city entries. It then flattens that tree into the lists a two-section city picker
 * reads. The private constructor parses the asset into mHometownsInfo. getInstance creates the
 * single instance and then calls init on every call, so allCitys, mainCitys, groupPosition and
 * groupTitiles are rebuilt from the parsed tree each time. After init, groupPosition maps each
 * letter key, in parse order, to the number of city keys in the letters before it.
 */
package com.tencent.zebra.ui.hometown;

import android.content.Context;
import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;

public class HometownsData {

	/**
	 * Holds each parsed city in letter order, then in city order. init replaces the list object,
	 * so a reference kept across a later getInstance call still points at the previous list.
	 */
	public List<HometownOneCity> allCitys;
	public List<HometownOneCity> mainCitys;
	public List<String> groupTitiles;
	public SortedMap<String, Integer> groupPosition;

	final private String confNames = "hometown_list.xml";

	/**
	 * Each city's "name" entry is checked against these names to fill mainCitys. mainCitys follows
	 * parse order, not the order of this array.
	 */
	private String [] mMainCityList = new String[]{"北京", "上海", "广州", "深圳"};
	private Set<String> mMainCitySet = null;
	private HometownAllCitys mHometownsInfo = null;

	private static HometownsData instance = null;
	private HometownsData(Context contextIn) throws Exception {
		allCitys = null;
		mainCitys = null;
		groupTitiles = null;
		groupPosition = null;
		
		initMainCitySet();
		// The stream is opened before the try, so the finally block only closes a stream that was
		// actually opened. If opening fails, the exception reaches getInstance, which prints it
		// and leaves instance null.
		InputStream is = contextIn.getAssets().open(confNames);
		try {
			parseHometownList(is);
		} finally {
			is.close();
		}
	}

	private void initMainCitySet() {
		mMainCitySet = new HashSet<String>();
		for (String key : mMainCityList) {
			mMainCitySet.add(key);
		}
	}

	public static HometownsData getInstance(Context contextIn) {
		// Because instance stays null after a failed construction, a later call tries to build it
		// again.
		if (null == instance) {
			try{
				instance = new HometownsData(contextIn);
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		if (null != instance) {
			// Runs on every call, not only on first creation, so the derived lists are rebuilt
			// from mHometownsInfo each time.
			instance.init();
		}
		return instance;
	}

	public void init(){

		mainCitys = new ArrayList<HometownOneCity>();
		allCitys = new ArrayList<HometownOneCity>();
		groupPosition = new SortedMap<String, Integer>();
		if(null != mHometownsInfo){
			for(String letterKey : mHometownsInfo.getKeys()){
				groupPosition.addKey(letterKey);
				// In this first pass each letter holds the count of its city keys. The loop below
				// turns these counts into start offsets.
				groupPosition.put(letterKey, mHometownsInfo.get(letterKey).getKeys().size());
				HometownCitysInLetter city_in_letter = mHometownsInfo.get(letterKey);
				if(null != city_in_letter){
					for(String cityKey : city_in_letter.getKeys()){
						HometownOneCity one_city = city_in_letter.get(cityKey);
						if(null != one_city){
							allCitys.add(one_city);
							if (mMainCitySet.contains(one_city.get("name"))) {
								mainCitys.add(one_city);
							}
						}
					}			
				}
			}
		}
		// Turns the counts into running offsets. For counts A=3, B=2, C=4: A is set to 0 and
		// lastKeyNum is 3, then B is set to 3 and lastKeyNum is 2, then C is set to 5. These match
		// indexes in allCitys when every city key has a city entry.
		int accKeyNum = 0, lastKeyNum = 0;
		String key;
		if(groupPosition.getKeys().size() > 0){
			key = groupPosition.getKeys().get(0);
		}else{
			key = "";
		}
		lastKeyNum = groupPosition.get(key);
		groupPosition.put(key, accKeyNum);
		for(int i = 1; i < groupPosition.getKeys().size(); i ++){
			accKeyNum += lastKeyNum;					
			key = groupPosition.getKeys().get(i);
			lastKeyNum = groupPosition.get(key);
			groupPosition.put(key, accKeyNum);
		}
		groupTitiles = new ArrayList<String>();
		groupTitiles.add("主要城市");
		groupTitiles.add("所有城市");
	}

	/**
	 * currentLevel tracks how deeply "dict" tags are nested: 1 is the top dict, 2 is a letter
	 * group and 3 is one city. A "key" tag holds a letter key at level 1, a city key at level 2
	 * and a field name at level 3.
	 */
	private void parseHometownList(InputStream is){
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			int eventType = parser.getEventType();
			int currentLevel = 0;
			String key = null;
			HometownCitysInLetter citysInLetter = null;
			HometownOneCity oneCity = null;
			String value;

			while(eventType != XmlPullParser.END_DOCUMENT){
				switch(eventType){
				case XmlPullParser.START_DOCUMENT:
					mHometownsInfo = new HometownAllCitys();
					break;

				case XmlPullParser.START_TAG:
					if(parser.getName().equals("key")){
						if (currentLevel==1){
							// next() moves onto the text inside the key tag. The loop's own next()
							// then steps past that tag's end.
							eventType = parser.next();
							mHometownsInfo.addKey(parser.getText());
						}
						else if(currentLevel == 2){
							eventType = parser.next();
							citysInLetter.addKey(parser.getText());
						}
						else if(currentLevel == 3){
							eventType = parser.next();
							key = parser.getText();
						}
					}
					else if(parser.getName().equals("dict")){
						currentLevel ++;
						if(currentLevel == 2){
							citysInLetter = new HometownCitysInLetter();
						}
						else if(currentLevel == 3){
							oneCity = new HometownOneCity();
						}
					}
					else if(key != null){
						eventType = parser.next();
						value = parser.getText();
						if(value != null){
							oneCity.put(key, value);
							key = null;
						}
					}
					break;
				case XmlPullParser.END_TAG:
					if(parser.getName().equals("dict")){
						if(currentLevel == 3){
							// Stores the finished city under citysInLetter.getKey(), which for a
							// SortedMap is the most recently added key, that is, the city key read
							// just before this dict.
							citysInLetter.put(citysInLetter.getKey(), oneCity);
						}
						else if(currentLevel == 2){
							mHometownsInfo.put(mHometownsInfo.getKey(), citysInLetter);
						}
						// The decrement comes after the store, so the level checks above refer to
						// the dict that is closing.
						currentLevel --;
					}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
