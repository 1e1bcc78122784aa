/*
 * Holds the state of one watermark: its root element and view, version strings, scene, type and
 * share names, and a map from logic key to per-case value maps. Callers fill that map through
 * addLogicData and read it back whole through getLogicData.
 */
package com.tencent.watermark.data;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.tencent.watermark.FrameElement;

import java.util.ArrayList;
import java.util.HashMap;

public class WaterMarkDomData {
	public FrameElement rootElement = null;
	public int logicDataCount;
	public String a_watermarkIDVersion;
	public String a_watermarkCoreVersion;
	public ViewGroup rootView = null;
	public boolean hasRealPlaceOrCity;
	public ArrayList<String> logicKeySets = new ArrayList<String>();
	public String defaultShareTopic;
	public String sceneKeyName;
	public String mWatermarkType;
	public String sid;
	
	HashMap<String, HashMap<String, HashMap<String, Object>>> logicDataMap = new HashMap<String, HashMap<String, HashMap<String, Object>>>();
	
	public WaterMarkDomData()
	{
		
	}
	
	public void addLogicData(String logicKey, HashMap<String, HashMap<String, Object>> caseValueHashmap) {
		// Empty keys and null maps are dropped, and a repeated key replaces the earlier entry.
		if (!TextUtils.isEmpty(logicKey) && caseValueHashmap != null)
		{
			logicDataMap.put(logicKey, caseValueHashmap);
		}
	}
	
	public HashMap<String, HashMap<String, HashMap<String, Object>>> getLogicData() {
		return logicDataMap;
	}
}
