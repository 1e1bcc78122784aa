/*
 * Bottom level of the city data: one city's fields as a SortedMap from String keys to String
 * values, read by the adapters and activity through keys such as "name", "province", "latitude"
 * and "longitude". Every accessor forwards to that map.
 */
package com.tencent.zebra.ui.hometown;

import java.util.List;

/**
 * 单个城市信息
 * 
 */
public class HometownOneCity 
{    
    private SortedMap<String, String> mOneCity;
    
    public HometownOneCity()
    {
        mOneCity = new SortedMap<String, String>();
    }
    
    @Override
    public String toString()
    {
        // Joins every value in the order getKeys returns, with no separator, e.g. values "A" then
        // "B" give "AB".
        String Result = "";
    	for( String it: mOneCity.getKeys() )
        {
    	    Result += mOneCity.get(it);
        }
    	return Result;
    }
    
    public void addKey(String in)
    {
        mOneCity.addKey(in);
    }
    
    public String getKey()
    {
        return mOneCity.getKey();
    }
    
    public List<String> getKeys()
    {
        return mOneCity.getKeys();
    }
    
    public String get(String in)
    {
        return mOneCity.get(in);
    }
    
    public void put(String key, String value)
    {
        mOneCity.put(key, value);
    }
}
