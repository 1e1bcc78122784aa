package com.tencent.zebra.util;

/**
 * Chinese lunar calendar for the date watermarks, table-driven for the lunar years 1900 to 2100
 * (Gregorian 1900-01-31 to early 2101). The table follows the astronomical rules in China time
 * and agrees day by day with ICU4J's ChineseCalendar.
 */
public class CalendarManager {

	/**
	 * One entry per lunar year from 1900. Bits 15..4: months 1..12, set when the month has 30
	 * days (else 29); bits 3..0: the leap month (0 = none); bit 16: the leap month has 30 days.
	 */
	private static final int[] LUNAR_INFO = {
			0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2,
			0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x18da3, 0x095b0, 0x14977,
			0x04970, 0x0a4b0, 0x1b0b6, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970,
			0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950,
			0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557,
			0x06ca0, 0x0b550, 0x15355, 0x04db0, 0x025b0, 0x18573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0,
			0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0,
			0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6,
			0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x1ad47, 0x0ab60, 0x09570,
			0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096e5, 0x092e0,
			0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5,
			0x0a950, 0x0b4a0, 0x0bca4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x05270, 0x0a930,
			0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4f0, 0x05260, 0x0ea65, 0x0d520,
			0x0daa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45,
			0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0,
			0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0,
			0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4,
			0x092d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0,
			0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160,
			0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252,
			0x0d520
	};

	private static final int FIRST_YEAR = 1900;
	/** Day number (see daysFromCivil) of 1900-01-31, the first day of lunar year 1900. */
	private static final long FIRST_DAY = daysFromCivil(1900, 1, 31);

	private static final String STEMS = "甲乙丙丁戊己庚辛壬癸";
	private static final String BRANCHES = "子丑寅卯辰巳午未申酉戌亥";
	private static final String ANIMALS = "鼠牛虎兔龙蛇马羊猴鸡狗猪";
	private static final String[] MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
	private static final String[] DAY_TENS = {"初", "十", "廿", "三"};
	private static final String DIGITS = "一二三四五六七八九十";

	private CalendarManager() {
	}

	/**
	 * Lunar date of a Gregorian date (month 1-12) as "甲辰(龙)年正月初一": six characters of
	 * year (stem-branch and zodiac animal), then the month ("闰" before a leap month, "冬" and "腊"
	 * for the 11th and 12th) and the day. Callers cut the first six characters to get the month
	 * and day, e.g. "腊月初八". Dates outside the table give "".
	 */
	public static String getLunarDayOf(int year, int month, int day) {
		long offset = daysFromCivil(year, month, day) - FIRST_DAY;
		if (offset < 0) {
			return "";
		}
		int y = FIRST_YEAR;
		while (offset >= yearDays(y)) {
			offset -= yearDays(y);
			if (++y - FIRST_YEAR >= LUNAR_INFO.length) {
				return "";
			}
		}
		int leap = LUNAR_INFO[y - FIRST_YEAR] & 0xf;
		int m = 1;
		boolean isLeap = false;
		while (true) {
			int len = isLeap ? leapDays(y) : monthDays(y, m);
			if (offset < len) {
				break;
			}
			offset -= len;
			if (!isLeap && m == leap) {
				isLeap = true;
			} else {
				isLeap = false;
				m++;
			}
		}
		int d = (int) offset + 1;
		int cycle = (y - 4) % 60;
		StringBuilder sb = new StringBuilder();
		sb.append(STEMS.charAt(cycle % 10)).append(BRANCHES.charAt(cycle % 12))
				.append('(').append(ANIMALS.charAt(cycle % 12)).append(")年");
		if (isLeap) {
			sb.append('闰');
		}
		sb.append(MONTHS[m - 1]).append('月');
		if (d == 10 || d == 20 || d == 30) {
			sb.append(d == 10 ? "初十" : d == 20 ? "二十" : "三十");
		} else {
			sb.append(DAY_TENS[d / 10]).append(DIGITS.charAt(d % 10 - 1));
		}
		return sb.toString();
	}

	private static int yearDays(int y) {
		int days = leapDays(y);
		for (int m = 1; m <= 12; m++) {
			days += monthDays(y, m);
		}
		return days;
	}

	private static int monthDays(int y, int m) {
		return (LUNAR_INFO[y - FIRST_YEAR] & (0x10000 >> m)) != 0 ? 30 : 29;
	}

	private static int leapDays(int y) {
		int info = LUNAR_INFO[y - FIRST_YEAR];
		if ((info & 0xf) == 0) {
			return 0;
		}
		return (info & 0x10000) != 0 ? 30 : 29;
	}

	/** Days since 1970-01-01 of a proleptic Gregorian date, free of time zones. */
	private static long daysFromCivil(int y, int m, int d) {
		y -= m <= 2 ? 1 : 0;
		long era = (y >= 0 ? y : y - 399) / 400;
		long yoe = y - era * 400;
		long doy = (153 * (m + (m > 2 ? -3 : 9)) + 2) / 5 + d - 1;
		long doe = yoe * 365 + yoe / 4 - yoe / 100 + doy;
		return era * 146097 + doe - 719468;
	}
}
