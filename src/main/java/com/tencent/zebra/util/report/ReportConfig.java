package com.tencent.zebra.util.report;

/**
 * Shared constants for usage reports. The int codes fill int fields of ReportInfo and the string
 * codes fill String fields, so they end up in different maps in ReportInfo.fillMap.
 */
public class ReportConfig {
	/** 网络连接超时时间 */
	public static final int REPORT_TIMEOUT = 2 * 60 * 1000;

	/**
	 * Result codes run from 0 to 5. POI_RET_* uses the same numbers for 0 to 4, but its 5 means
	 * location is off, not "others", so read a ret value together with its opl codes.
	 */
	public static final int RET_SUCCESS = 0;
	public static final int RET_NETWORK_UNAVAILABLE = 1;
	public static final int RET_CONNECTION_TIMEOUT = 2;
	public static final int RET_CONNECTION_FAIL = 3;
	public static final int RET_PARAMS_ERROR = 4;
	public static final int RET_OTHERS = 5;

	/** 短视频LOG id分类 start **/
	public static final int OPL1_LAUNCH_AND_USE = 1;
	/**
	 * First-level op categories run from 1 to 10. ReportInfo.create takes one of these as opl1.
	 */
	public static final int OPL1_PHOTO_SOURCE = 2;
	public static final int OPL1_SAVE_PIC = 3;
	public static final int OPL1_WM_OPERATION = 4;
	public static final int OPL1_BUTTON_CLICK = 5;
	public static final int OPL1_DOWNLOAD = 6;
	public static final int OPL1_LOGIN = 7;
	public static final int OPL1_PIC_SHARE = 8;
	public static final int OPL1_SETTING = 9;
	public static final int OPL1_EXCEPTION = 10;


	/**
	 * Second-level codes are one flat numbering across all categories, not restarted per category.
	 * A new code needs a value that no other OPL2 constant uses.
	 */
	public static final int OPL2_LAUNCH = 1; // 启动
	public static final int OPL2_ACTIVATE = 2; // 后台切前台
	public static final int OPL2_LOCAL_PHOTO = 3; // 选择本地图片
	// 拍照或保存图片
	public static final int OPL2_SHOOT = 4; // 拍照
	public static final int OPL2_SAVE = 5; // 保存

	public static final int OPL2_CANCEL = 6; // 拍照、保存图片、摇一摇取消按钮
	public static final int OPL2_CATEGORY = 7; // 入口

	// 切换分类
	public static final int OPL2_SWITCH_CATEGORY = 8; // 切换分类

	// 登录登出
	public static final int OPL2_SIGNIN_QQ = 9; // QQ登录确认
	public static final int OPL2_SIGNIN_XINLANG = 10; // 新浪登录确认
	public static final int OPL2_LOGOUT_QQ = 11; // QQ登出确认
	public static final int OPL2_LOGOUT_XINLANG = 12; // 新浪登出确认

	// 分享
	public static final int OPL2_SHARE_QZONE = 13; // 点击分享qq空间按钮
	public static final int OPL2_SHARE_WEIBO = 14; // 点击分享微博按钮
	public static final int OPL2_SHARE_XINLANG = 15; // 点击分享新浪微博按钮
	public static final int OPL2_SHARE_WEIXIN = 16; // 点击分享微信按钮
	public static final int OPL2_SHARE_FRIENDS = 17; // 点击分享朋友圈
	public static final int OPL2_SHARE_QQ = 18; // 点击分享Q+按钮

	// 拍照
	public static final int OPL2_NEXT_PHOTO = 19; // 拍照编辑更换图片
	public static final int OPL2_BUTTOM_POSITION = 20; // 拍照编辑水印位置按钮
	public static final int OPL2_WATERMARK_POSITION = 21; // 拍照编辑更换水印位置
	/**
	 * Values 22 and 23 are still in use by OPL2_WMLIB_BANNER and OPL2_WM_DOWNLOAD_STORYCAMERA. The
	 * receiver sees only the number, so old and new meanings for these values cannot be told
	 * apart.
	 */
	@Deprecated
	public static final int OPL2_NEW_WATERMARK = 22;
	@Deprecated
	public static final int OPL2_NEW_SCENE = 23;
	public static final int OPL2_WMLIB_BANNER = 22; // 新分类入口点击
	public static final int OPL2_WM_DOWNLOAD_STORYCAMERA = 23; // 推荐模板点击
	public static final int OPL2_PIC_DOWNLOAD_STORYCAMERA = 24; // 照片分享推荐模板点击

	// 分享页按钮行为
	public static final int OPL2_LOGIN_QQ = 24; // 点击QQ按钮
	public static final int OPL2_LOGIN_XINLANG = 25; // 点击新浪按钮
	public static final int OPL2_QZONE = 26; // 点击QQ空间按钮
	public static final int OPL2_WEIBO = 27; // 点击微博按钮
	public static final int OPL2_XINLANG = 28; // 点击新浪微博按钮
	public static final int OPL2_WEIXIN = 29; // 点击微信按钮
	public static final int OPL2_FRIENDS = 30; // 点击朋友圈按钮
	public static final int OPL2_QQ = 31; // 点击QQ按钮

	public static final int OPL2_SHOOT_SOUND = 32; //点击拍照声音

	public static final int OPL2_WEATHER = 33; //点击天气水印
	public static final int OPL2_POI = 34; //点击位置水印
	public static final int OPL2_TEXT = 35; //点击自定义文案水印
	public static final int OPL2_FLASHPAGE = 36; // 点击闪屏宣传页
	public static final int OPL2_SCENE_DOWNLOAD = 37; // 点击场景下载（wmlib内部）
	
	public static final int OPL2_WMLIB_LOAD = 38; // WMLib加载成功/失败
	public static final int OPL2_WM_DOWNLOAD = 39; // 点击元素下载（wmlib内部）

	public static final int OPL2_EX_SHARE = 40; // 分享上报
	public static final int OPL2_EX_CONFIRM_BLACKLIST = 41; // 二次确认兼容黑名单
	public static final int OPL2_EX_CONFIRM_LOW_HARDWARE = 42; // 二次确认低端硬件
	public static final int OPL2_EX_SHOOT_SDK_EXCEPTION = 43; // SDK抛出拍照异常
	public static final int OPL2_EX_FLASHPAGEPHOTO = 44; // 闪屏静态图次数上报
	public static final int OPL2_EX_SERVER_BLACKLIST = 45; // 服务器黑名单上报

	public static final int OPL2_WM_SHOW_STORYCAMERA_AD = 46; // 主界面模板显示（0：不显示，1：商业化模板，2：默认模板）
	public static final int OPL2_SHOW_BANNER = 47; // 每日随机banner显示
	public static final int OPL2_PIC_SHOW_STORYCAMERA_AD = 48; // story模板显示（0：不显示，1：商业化模板，2：默认模板）

	/** 短视频LOG id分类 end **/

	/** 定位上报结果 start */
	public static final int POI_RET_SUCCESS = 0; // 获取定位成功
	public static final int POI_RET_NETWORK_UNAVAILABLE = 1; // 网络不通
	public static final int POI_RET_CONNECTION_TIMEOUT = 2; // 连接超时
	public static final int POI_RET_CONNECTION_FAIL = 3; // 连接失败
	public static final int POI_RET_PARAMS_ERROR = 4; // 请求参数错误
	public static final int POI_RET_LOC_OFF = 5; // 定位开关未打开
	public static final int POI_RET_LOC_NO_LOCATION = 6; // 无法获取位置信息
	public static final int POI_RET_OTHERS = 7; // 其他错误
	/** 定位上报结果 end */

	/** 网络状态 start */
	public static final String NET_2G = "0";
	public static final String NET_3G = "1";
	public static final String NET_WIFI = "2";
	public static final String NET_NONE = "3";
	public static final String NET_OTHER = "4";
	/** 网络状态 end */

	/** textid start */
	public static final String TEXT_DEFAULT = "0"; // 默认
	public static final String TEXT_CUSTOM = "1"; // 自定义
	public static final String TEXT_NET = "2"; // 联网的推荐词汇
	/** textid end */

	/** eventid start */
	public static final String EVENT_DEFAULT = "0"; // 默认
	public static final String EVENT_CUSTOM = "1"; // 自定义
	/** eventid end */

	/** wmspecial start */
	public static final String SPECIAL_SOUND = "0"; // 声音
	public static final String SPECIAL_SPEED = "1"; // 速度
	public static final String SPECIAL_ALTITUDE = "2"; // 海拔
	/** wmspecial end */

	/** refer start */
	public static final String REFER_LOGIN_SETTING = "1"; // 点击设置页面
	public static final String REFER_LOGIN_SHARE = "2"; // 点击分享页面
	public static final String REFER_LOGIN_OTHER = "3"; // 点击其他页面
	/** refer end */

	/** camera start */
	public static final String CAMERA_FRONT = "0"; // 前置摄像头
	public static final String CAMERA_REAR = "1"; // 后置摄像头
	/** camera end */

	/** flashlight */
	public static final String FLASHLIGHT_AUTO = "0"; // 闪光灯自动
	public static final String FLASHLIGHT_OFF = "1"; // 闪光灯关闭
	public static final String FLASHLIGHT_ON = "2"; // 闪光灯打开
	/** flashlight */

	/** 启动来源 start */
	public static final String REFER_LAUNCH_DEFAULT = "1"; // 正常启动
	public static final String REFER_LAUNCH_PUSH = "2"; // 从push启动
	public static final String REFER_LAUNCH_FROM_OTHER_APP = "3"; // 从其他应用启动
	public static final String REFER_LAUNCH_OTHER = "4"; // 其它方式启动
	/** 启动来源 end */

	public static final String VALUE_UNKNOWN = "-1"; // 未知
}
