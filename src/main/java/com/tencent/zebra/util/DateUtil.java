package com.tencent.zebra.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date texts of the watermarks and screens.
 */
public class DateUtil {

	/** yyyy-MM-dd, the form of stored dates (anniversaries, watermark dates). */
	public static SimpleDateFormat DATE_YYMMDD_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

	private DateUtil() {
	}

	/** Month and day in the Chinese form, unpadded: May 20 gives "5月20日", Jan 3 "1月3日". */
	public static String getChineseMonthAndDay(Calendar cal) {
		return (cal.get(Calendar.MONTH) + 1) + "月" + cal.get(Calendar.DAY_OF_MONTH) + "日";
	}

	/**
	 * Weekday of a yyyy-MM-dd date: "星期一" ... "星期六", and "星期天" for Sunday. Text that does
	 * not parse gives today's weekday.
	 */
	public static String getWeek(String pTime) {

		String Week = "星期";

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();

		try {
			c.setTime(format.parse(pTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		if (c.get(Calendar.DAY_OF_WEEK) == 1) {
			Week += "天";
		}

		if (c.get(Calendar.DAY_OF_WEEK) == 2) {
			Week += "一";
		}

		if (c.get(Calendar.DAY_OF_WEEK) == 3) {
			Week += "二";
		}

		if (c.get(Calendar.DAY_OF_WEEK) == 4) {
			Week += "三";
		}

		if (c.get(Calendar.DAY_OF_WEEK) == 5) {
			Week += "四";
		}

		if (c.get(Calendar.DAY_OF_WEEK) == 6) {
			Week += "五";
		}

		if (c.get(Calendar.DAY_OF_WEEK) == 7) {
			Week += "六";
		}
		return Week;
	}

	// 将个位时间变为00式两位数表示如5变为05
	public static String toTwoChars(int i) {
		return i < 10 ? ("0" + i) : ("" + i);
	}

	/** True when both dates fall on the same calendar day (local time). */
	public static boolean isSameDay(Date d1, Date d2) {
		Calendar c1 = Calendar.getInstance();
		c1.setTime(d1);
		Calendar c2 = Calendar.getInstance();
		c2.setTime(d2);
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * "Last updated" time: "今天 HH:mm", "昨天 HH:mm" or "yyyy-MM-dd HH:mm", the time in the
	 * device's 12/24-hour setting.
	 */
	public static String getFormatDateString(Context context, Date date) {
		String time = android.text.format.DateFormat.getTimeFormat(context).format(date);
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		if (isSameDay(date, new Date())) {
			return "今天 " + time;
		} else if (isSameDay(date, yesterday.getTime())) {
			return "昨天 " + time;
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(date) + " " + time;
	}
}
