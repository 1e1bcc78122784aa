/*
 * Holds fixed constants: a shared name prefix and the preference names built from it, so every
 * stored name starts with MOB_QZONE_WMC_.
 */
package com.tencent.zebra.logic;

public final class WMCProperty 
{
	/**
	 * Fixed at false, so code guarded by it cannot be switched on at run time.
	 */
	public static final boolean IsUseFilter = false;
	
	public static final String WMC_RES_PREFIX = "MOB_QZONE_WMC_";  //用到所有本地数据的前缀，防止与其他名字冲突
	public static final String WMC_APP_QQ_PREFIX = "QQ";
	public static final String WMC_APP_QZONE_PREFIX = "QZONE";

	public static final String PREFS_GLOBAL_CONFIG = WMC_RES_PREFIX + "global_config"; //全局变量存放的prefence名字
	public static final String PREFS_SETTINGS = WMC_RES_PREFIX +"setting_infos"; //设置信息存放的prefence名字
	public static final String PREFS_DATA_MANAGER = WMC_RES_PREFIX +"data_mgr_prefs"; //data_manager存放的prefence名字
	/**
	 * Follows the same prefix rule, giving MOB_QZONE_WMC_zebra_data_upload.
	 */
	public static final String PREFS_DATA_UPLOAD = WMC_RES_PREFIX +"zebra_data_upload";
}
