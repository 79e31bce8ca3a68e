/*
 * Shared constants and settings. They cover byte codes 0 to 3 for the network kinds that
 * PhoneHelper.getNetworkType returns, and non-final calendar colour fields that start at 0 and can
 * be assigned at runtime. They also hold a cache size, the application's display name, a log id,
 * and the fixed SPVAR string.
 */
package com.daldedex.oa.base.util;

/**
 * 系统公用字符串变量
 */
public class StrVar {
	public static final byte NETWORK_NULL = 0;                    //无网络连接
	public static final byte NETWORK_MOBILE_CMNET = 1;	        //名称为 cmnet
	public static final byte NETWORK_MOBILE_CMWAP = 2;	        //其他移动接入点
	public static final byte WIFI = 3;                           //wifi
	/*前台UI样式引用ID*/
	// 日历上方周几颜色
	public static int CALENDAR_WEEKFONTCOLOR = 0;
	public static int CALENDAR_WEEKBGCOLOR = 0;
	public static int CALENDAR_DAYBGCOLOR = 0;
	public static int UNPRESENTMONTH_FONTCOLOR = 0;//非本月日字体颜色
	public static int ISPRESENTMONTH_FONTCOLOR = 0;//本月日字体颜色
	public static int ISTODAY_BGCOLOR = 0;//今日背景色
	public static int CHOOSE_DAY_BG = 0;//选中日背景色
	
	public static final int CACHE = 1024;
	public static String APP_NAME_CN = "协同OA";
	public static String LOG_ID = "";
	public static final String SPVAR = "daldedex";

}
