/*
 * Converts category names, such as those from LocInfo.getTypeStr, into integer location-type
 * constants through a static map filled once when the class loads. Null, empty or unknown names
 * fall back to LOC_TYPE_PLACE.
 */
package com.tencent.zebra.util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public final class LocationUtil {
    public static final int LOC_TYPE_ADD = 0;

    public static final int LOC_TYPE_EDU = 1;

    public static final int LOC_TYPE_ENTERTAINMENT = 2;

    public static final int LOC_TYPE_FOOD = 3;

    public static final int LOC_TYPE_GROUP = 4;

    public static final int LOC_TYPE_HOSPITAL = 5;

    public static final int LOC_TYPE_HOTEL = 6;

    public static final int LOC_TYPE_LIFE_SERVICE = 7;

    public static final int LOC_TYPE_OFFICE = 8;

    public static final int LOC_TYPE_PLACE = 9;

    public static final int LOC_TYPE_SHOPPING = 10;

    public static final int LOC_TYPE_STARRED = 11;

    public static final String LOC_TYPE_STARRED_STR = "creat by me";

    public static final int LOC_TYPE_TRAFFIC = 12;
    
    public static final int LOC_TYPE_TRAVEL = 13;

    /**
     * Returned for null, empty or unmapped names.
     */
    private static final int LOC_TYPE_DEFAULT = LOC_TYPE_PLACE;

    /** 位置类型名到类型值的映射 */
    private static final Map<String, Integer> LOCATION_CATEGORY_MAP = new HashMap<String, Integer>();

    static {
        // Ten names are mapped. LOC_TYPE_ADD, LOC_TYPE_LIFE_SERVICE, LOC_TYPE_OFFICE and
        // LOC_TYPE_TRAVEL have no entry, so getLocCategoryByName never returns them, and "office"
        // or "travel" come back as 9.
        LOCATION_CATEGORY_MAP.put("food", LocationUtil.LOC_TYPE_FOOD);
        LOCATION_CATEGORY_MAP.put("group", LocationUtil.LOC_TYPE_GROUP);
        LOCATION_CATEGORY_MAP.put("shopping",
                LocationUtil.LOC_TYPE_SHOPPING);
        LOCATION_CATEGORY_MAP.put("entertainment",
                LocationUtil.LOC_TYPE_ENTERTAINMENT);
        LOCATION_CATEGORY_MAP.put("traffic", LocationUtil.LOC_TYPE_TRAFFIC);
        LOCATION_CATEGORY_MAP.put("hospital", LocationUtil.LOC_TYPE_HOSPITAL);
        LOCATION_CATEGORY_MAP.put("hotel", LocationUtil.LOC_TYPE_HOTEL);
        LOCATION_CATEGORY_MAP.put("edu", LocationUtil.LOC_TYPE_EDU);

        LOCATION_CATEGORY_MAP.put("place", LocationUtil.LOC_TYPE_PLACE);
        LOCATION_CATEGORY_MAP.put(LocationUtil.LOC_TYPE_STARRED_STR, LocationUtil.LOC_TYPE_STARRED);
    }

    /*********************************************************************************************
     * Method Name: getLocCategoryByName
     * Description: 根据位置类型名获取位置类型值，未知类型返回默认值
     * Parameters: typeName
     *********************************************************************************************/
    public static int getLocCategoryByName(String typeName) {
        // The containsKey check keeps a missing name from unboxing null. "hotel" gives 6, and
        // "bank" gives 9.
        return !TextUtils.isEmpty(typeName) && LOCATION_CATEGORY_MAP.containsKey(typeName) ?
                LOCATION_CATEGORY_MAP.get(typeName) : LOC_TYPE_DEFAULT;
    }

}
