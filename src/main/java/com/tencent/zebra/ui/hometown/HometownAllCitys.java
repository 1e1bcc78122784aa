/*
 * Top level of the city data: a SortedMap from String keys to HometownCitysInLetter groups, each
 * holding HometownOneCity entries. Every method passes straight through to that map.
 */
package com.tencent.zebra.ui.hometown;

import java.util.List;

/**
 * 城市列表
 * 
 */
public class HometownAllCitys 
{    
    /**
     * Holds every group; each method below forwards to it unchanged.
     */
    private SortedMap<String, HometownCitysInLetter> mAllCitys;
    
    public HometownAllCitys()
    {
        mAllCitys = new SortedMap<String, HometownCitysInLetter>();
    }
    
    public void addKey(String in)
    {
        mAllCitys.addKey(in);
    }
    
    public String getKey()
    {
        return mAllCitys.getKey();
    }
    
    public List<String> getKeys()
    {
        return mAllCitys.getKeys();
    }
    
    public HometownCitysInLetter get(String in)
    {
        return mAllCitys.get(in);
    }
    
    public void put(String key, HometownCitysInLetter value)
    {
        mAllCitys.put(key, value);
    }
    
}
