/*
 * Builds, inside a lazily created singleton, the catalog of watermarks bundled with the app: for
 * each type ID, one MarkTypeItem and a map of WaterMarkItem keyed by SID. The catalog comes from
 * three arrays that must line up by index: ARRAY_TIDS, ARRAY_TYPE_NAMES and the rows of
 * ARRAY_SIDS. initData must run once before the getters return anything; until then both maps are
 * empty. The getters hand out shallow copies, and isLocalExistType checks a type ID against
 * ARRAY_TIDS without needing initData.
 */
package com.tencent.zebra.util.data.local;

import com.tencent.zebra.util.data.database.MarkTypeItem;
import com.tencent.zebra.util.data.database.WaterMarkItem;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class LocalPreData {

	/**
	 * Put into icon and thumb URL fields, and used as the prefix of mark URLs, so that built-in
	 * entries can be told apart from downloaded ones.
	 */
	public static final String LOCAL_STR = "LOCAL";

	/**
	 * Base for local_index. Type i gets 20000 - i and mark j within its row gets 20000 - j, so
	 * earlier array entries get larger values.
	 */
	public static final int LOCAL_INDEX_FLAG = 20000;

	/**
	 * Of the type IDs declared here, only MOOD_TID is listed in ARRAY_TIDS, so it is the only one
	 * initData builds data for.
	 */
	public static final String MOOD_TID = "D6718836-778C-4a7d-8864-AA1E9923F210";

	public static final String WEATHER_TID = "A63D19FC-BB7D-47ba-8A1A-0D82681F9D82";

	public static final String LOCATION_TID = "392FF107-A27F-4ab1-800C-489F01279EDD";

	public static final String TIME_TID = "9533FDC2-E1D6-4ccf-89D4-BE7B7E27DCE3";

	public static final String FOOD_TID = "4705759B-58C3-41db-9CDB-0346749DB877";

	public static final String DEMO_TID = "00000000-0000-0000-0000-000000000002";

	public static final String OTHER_TID = "00000000-0000-0000-0000-000000000003";

	private static final String weatherPM2_5 = "weatherPM2.5";

	private static final String goodRestaurant = "goodRestaurant";

	public static final String decibelDashboard = "decibelDashboard";

	public static final String decibelIcon = "decibelIcon";

	public static final String guideUpdate = "guideUpdate";

	private static final String delicious = "delicious";

	private static final String beerMark = "beerMark";

	private static final String freeGo = "freeGo";

	// 模板资源包名称（包括内置水印）
	private static final String bigCalendar = "bigCalendar";

	private static final String morningAndNight = "morningAndNight";

	private static final String week = "week";

	private static final String redPOI = "redPOI";

	private static final String weather3D = "weather3D";

	private static final String powerSupport = "powerSupport";

	private static final String decibelCat = "decibelCat";

	private static final String bigWhiteBG = "bigWhiteBG";

	private static final String baseTime = "baseTime";

	private static final String baseLunarCalendar = "baseLunarCalendar";

	private static final String lovely = "lovely";

	private static final String cartoonMood = "cartoonMood";

	private static final String weatherTwoColor = "weatherTwoColor";

	private static final String timeClock = "timeClock";

	private static final String greenDoorplate = "greenDoorplate";

	private static final String whiteBlock = "whiteBlock";

	private static final String weatherSentence = "weatherSentence";

	private static final String qzoneVIP = "qzoneVIP";

	private static final String circleStampThumb = "circleStampThumb";

	private static final String weatherCircle = "weatherCircle";

	private static final String circleStampStar = "circleStampStar";

	private static final String foodReceipt = "foodReceipt";

	private static final String likeHate = "likeHate";

	private static final String blackBlock = "blackBlock";

	private static final String alwaysSmile = "alwaysSmile";

	private static final String diaryNotepad = "diaryNotepad";

	private static final String entryStamp = "entryStamp";

	private static final String chiqi = "chiqi";

	private static final String foodComment = "foodComment";

	private static final String moodIcon = "moodIcon";

	private static final String cutePet = "cutePet";

	private static final String timeStamp = "timeStamp";

	private static final String SMSBubble = "SMSBubble";

	private static final String imageEXIFDemo = "imageEXIFDemo";

	private static final String leftRight = "leftRight";

	private static final String qrcodeDemo = "qrcodeDemo";

	private static final String altitudeDemo = "altitudeDemo";

	private static final String dayLife = "dayLife";

	private static final String leftFrame = "leftFrame";

	private static final String paragraphBig = "paragraphBig";

	private static final String travelMoment = "travelMoment";

	private static final String IamHere = "IamHere";

	private static final String IamHereImage = "IamHereImage";

	private static final String foodType = "foodType";

	private static final String foodSticker = "foodSticker";

	private static final String onTheWay = "onTheWay";

	private static final String decibelGlass = "decibelGlass";

	private static final String longTextMood = "longTextMood";

	private static final String cityImpression = "cityImpression";

	private static final String romanticCity = "romanticCity";

	public static final String paragraph = "paragraph";

	public static final String memorialDayWhite = "memorialDayWhite";

	public static final String memorialDayYellow = "memorialDayYellow";

	public static final String memorialDayCute = "memorialDayCute";

	public static final String memorialDayMissYou = "memorialDayMissYou";

	public static final String memorialDayTogether = "memorialDayTogether";

	public static final String memorialBirthday = "memorialBirthday";

	public static final String longDistance = "longDistance";

	public static final String longDistanceLove = "longDistanceLove";

	public static final String memorialDay = "memorialDay";

	// A.内置类型分别对应D.内置水印ID
	public static final String[] ARRAY_TIDS = { MOOD_TID };
	// B.对应系统语言分类名称
	private static final String[] ARRAY_TYPE_NAMES = { "心情" };

	// D.内置水印ID"内置水印名称集合"
	public static final String[][] ARRAY_SIDS = { { "empty", moodIcon, weatherSentence, baseTime,
			morningAndNight, likeHate, paragraph, qzoneVIP, memorialDayYellow, decibelCat } };

	// 内置VIP标ID
	public static final String[] INNER_VIP_SIDS = { "qzoneVIP", "memorialDayYellow",
			"decibelCat"};

	/**
	 * Set from INNER_VIP_SIDS at the start of initData, before any mark is built, so the VIP check
	 * in generateMarksData sees the full list.
	 */
	private List<String> vipSidList;

	/**
	 * Keyed by type ID; created empty in the constructor and filled only by initData.
	 */
	private HashMap<String, MarkTypeItem> localMarkTypeMap;

	// 所有model的内部水印(可与外部水印合并使用)
	private HashMap<String, HashMap<String, WaterMarkItem>> localWaterMarkMap = new HashMap<String, HashMap<String, WaterMarkItem>>();

	/**
	 * Root asset folder; each built-in mark's resources live under zebrawatermark/<sid>.
	 */
	public static final String ASSETS_WATERMARK_DIR = "zebrawatermark";

	private static final String TYPE_ICON_NAMES = "icon.png";

	private static final String MARK_THUMB_NAMES = "thumb.png";

	private static LocalPreData instance;

	private LocalPreData() {
		localMarkTypeMap = new HashMap<String, MarkTypeItem>();
	}

	/**
	 * Creates the instance on first call but does not call initData, so callers must run initData
	 * themselves before reading the maps.
	 */
	public static LocalPreData getInstance() {
		if (instance == null) {
			instance = new LocalPreData();
		}
		return instance;
	}

	/**
	 * 初始化预置的标签分类跟标签数据,后续记得每次升级同步更新内置资源包
	 */
	public void initData() {
		// Must come before the loop, because generateMarksData decides the mask from this list.
		vipSidList = Arrays.asList(INNER_VIP_SIDS);
		// Indexes ARRAY_TYPE_NAMES and ARRAY_SIDS with the same i, so adding a type without adding
		// a matching entry to both arrays throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < ARRAY_TIDS.length; i++) {
			generateTypesData(i);// 动态预制类型数据
			// A fresh map per type keeps each type's marks apart. It is keyed by SID, so a SID
			// repeated within one row would leave only the last item.
			HashMap<String, WaterMarkItem> innerMarkData = new HashMap<String, WaterMarkItem>();
			for (int j = 0; j < ARRAY_SIDS[i].length; j++) {
				generateMarksData(i, j, innerMarkData); // 动态预制标签数据
			}
			// put replaces any existing entry for the same type ID, so running initData again
			// overwrites entries rather than adding duplicates.
			localWaterMarkMap.put(ARRAY_TIDS[i], innerMarkData);
		}

	}

	/**
	 * 生成默认的标签分类数据
	 * 
	 * @param arrayIndex
	 */
	private void generateTypesData(int arrayIndex) {
		// For MOOD_TID at index 0 this yields icon path MOOD_TID + "/icon.png", name "心情" and
		// local_index 20000.
		MarkTypeItem item = new MarkTypeItem();
		item.setIconUrl(LOCAL_STR); // 标识是本地部分
		item.setIconPath(ARRAY_TIDS[arrayIndex] + "/" + TYPE_ICON_NAMES); // 此键值+预设保存路径
		// = 图标本地保存路径
		item.setTid(ARRAY_TIDS[arrayIndex]); // 根据类型id来查找预存的类型信息数组的位置和类型名字。
		item.setTName(ARRAY_TYPE_NAMES[arrayIndex]);
		item.local_index = LOCAL_INDEX_FLAG - arrayIndex; // 保证在显示的时候正确排在前位
		// The count includes the "empty" entry, so the mood type reports 10 marks.
		item.setCurMarkNum(ARRAY_SIDS[arrayIndex].length); // 每个类型下面，保存有多少个Mark
		localMarkTypeMap.put(ARRAY_TIDS[arrayIndex], item);
	}

	/**
	 * 生成默认的标签数据
	 * 
	 * @param arrayIndex1
	 * @param arrayIndex2
	 * @param dataMap
	 */
	private void generateMarksData(int arrayIndex1, int arrayIndex2,
			HashMap<String, WaterMarkItem> dataMap) {
		System.out.println("index1 , index2 = " + arrayIndex1 + " , " + arrayIndex2);
		WaterMarkItem mark = new WaterMarkItem();
		mark.setAppv(-1.0F);
		mark.setCreateTime(-1L);

		// 2 为VIP水印，0 为普通水印
		if (vipSidList != null && vipSidList.contains(ARRAY_SIDS[arrayIndex1][arrayIndex2])) {
			mark.setMask(2);
		} else {
			mark.setMask(0);
		}

		mark.setName(ARRAY_SIDS[arrayIndex1][arrayIndex2]);
		mark.setNewItem(false);
		mark.setSid(ARRAY_SIDS[arrayIndex1][arrayIndex2]);
		mark.setSVer(-1);
		
		mark.setThumbUrl(LocalPreData.LOCAL_STR);
		// For SID "paragraph" the URL becomes "LOCAL/paragraph.xml", while the thumb URL is just
		// "LOCAL".
		mark.setUrl(LocalPreData.LOCAL_STR
				+ "/" + ARRAY_SIDS[arrayIndex1][arrayIndex2] + ".xml"); // 标识是本地部分

		mark.setTid(ARRAY_TIDS[arrayIndex1]);
		// For "paragraph": thumb "zebrawatermark/paragraph/thumb.png", resources
		// "zebrawatermark/paragraph" and main file "paragraph.wmc".
		mark.setPicThumbPath(ASSETS_WATERMARK_DIR + "/"
				+ ARRAY_SIDS[arrayIndex1][arrayIndex2] + "/" + MARK_THUMB_NAMES);
		mark.setResPath(ASSETS_WATERMARK_DIR + "/"
				+ ARRAY_SIDS[arrayIndex1][arrayIndex2]);
		mark.setMainFileName(ARRAY_SIDS[arrayIndex1][arrayIndex2] + "."
				+ "wmc");
		// Uses only the position within the row: "empty" gets 20000, moodIcon 19999, decibelCat
		// 19991. Marks in different types could therefore share a value.
		mark.local_index = LOCAL_INDEX_FLAG - arrayIndex2; // 保证在列出的时候正确排在最前位
		mark.setOldVer(-1);
		mark.setNowVer(-1);
		mark.setLocalData(true); // 标识为本地资源
		dataMap.put(ARRAY_SIDS[arrayIndex1][arrayIndex2], mark);
	}

	/**
	 * 获取内置的标签分类数据
	 */
	public HashMap<String, MarkTypeItem> getLocalTypesData() {
		// HashMap.clone is shallow: callers may add or remove keys without touching the singleton,
		// but the MarkTypeItem objects are shared, so changing one changes the catalog.
		return (HashMap<String, MarkTypeItem>) localMarkTypeMap.clone();
	}

	/**
	 * 获取内置的标签所有数据
	 */
	public HashMap<String, HashMap<String, WaterMarkItem>> getLocalMarkData() {
		// Only the outer map is copied; the inner per-type maps and their WaterMarkItem objects
		// are shared, so putting into an inner map alters the stored catalog.
		return (HashMap<String, HashMap<String, WaterMarkItem>>) localWaterMarkMap
				.clone();
	}

	/**
	 * 检测当前的Type是否是内置Type
	 * 
	 * @param typeId
	 */
	public boolean isLocalExistType(String typeId) {
		// Linear scan over ARRAY_TIDS. A null typeId returns false because equals(null) is false,
		// and the result does not depend on initData having run.
		boolean ifFound = false;
		for (int i = 0; i < ARRAY_TIDS.length; i++) {
			if (ARRAY_TIDS[i].equals(typeId)) {
				ifFound = true;
				break;
			}
		}
		return ifFound;
	}
	
}
