/*
 * Middle level of the city data: a SortedMap from String keys to HometownOneCity entries, nested
 * inside HometownAllCitys. Every method hands its call to that map unchanged.
 */
package com.tencent.zebra.ui.hometown;

import java.util.List;

/**
 * 城市字母类
 * 
 */
public class HometownCitysInLetter
{    
    /**
     * Holds the cities of one group; the methods below forward to it.
     */
    private SortedMap<String, HometownOneCity> mCitysInLetter;
    
    public HometownCitysInLetter()
    {
        mCitysInLetter = new SortedMap<String, HometownOneCity>();
    }
    
    public void addKey(String in)
    {
        mCitysInLetter.addKey(in);
    }
    
    public String getKey()
    {
        return mCitysInLetter.getKey();
    }
    
    public List<String> getKeys()
    {
        return mCitysInLetter.getKeys();
    }
    
    public HometownOneCity get(String key)
    {
        return mCitysInLetter.get(key);
    }
    
    public void put(String key, HometownOneCity value)
    {
        mCitysInLetter.put(key, value);
    }
    
}
