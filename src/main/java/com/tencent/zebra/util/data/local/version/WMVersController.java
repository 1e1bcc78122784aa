package com.tencent.zebra.util.data.local.version;

/**
 * Description:<br>
 * Can be used for local data pre-set and version controlling
 */

public class WMVersController
{
	/**
	 * Fixed at build time; both getters return these constants unchanged.
	 */
	private static final float WM_CORE_VERSION = 1.10f;
	private static final int LOCAL_PRE_DATA_VERSION = 1;

	//Get water mark core version
	public static float getWMCoreVersion(){
		return WM_CORE_VERSION;
	}
	//Get local pre-data version
	public static int getLocalPreDataVer(){
		return LOCAL_PRE_DATA_VERSION;
	}

}
