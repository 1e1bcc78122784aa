/*
 * Keeps keys in insertion order in a list and values in a HashMap. addKey and put are separate
 * steps, so a key can be listed without a value, and adding the same key twice lists it twice.
 */
package com.tencent.zebra.ui.hometown;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SortedMap<T1,T2> {
	private List<T1> mKeys = new ArrayList<T1>();
	private Map<T1,T2> mKeyValues = new HashMap<T1,T2>();

	public int getKeyNum(){
		return mKeys.size();		
	}

	/**
	 * Returns the last key added. It throws on an empty map because it indexes position -1.
	 */
	public T1 getKey(){
		return mKeys.get(mKeys.size()-1);
	}

	public List<T1> getKeys(){
		return mKeys;
	}

	public void addKey(T1 keyIn){
		mKeys.add(keyIn);
	}

	public int getKeyValueNum(){
		return mKeyValues.size();
	}

	public T2 get(T1 keyIn){
		return mKeyValues.get(keyIn);
	}

	public void put(T1 keyIn,T2 valueIn){
		mKeyValues.put(keyIn, valueIn);
	}
}
