/*
 * Checks the lunar date text for known dates, with months counted from 1: stem-branch year and
 * animal, then month, marked 闰 when it is a leap month, then day; 1900-01-30 yields an empty
 * string.
 */
package com.tencent.zebra.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CalendarManagerTest {

	@Test
	public void lunarDayTextOfKnownDates() {
		assertEquals("甲辰(龙)年正月初一", CalendarManager.getLunarDayOf(2024, 2, 10));
		// Callers show the text after the six year characters.
		assertEquals("正月初一", CalendarManager.getLunarDayOf(2023, 1, 22).substring(6));
		assertEquals("癸卯(兔)年腊月初八", CalendarManager.getLunarDayOf(2024, 1, 18));
		assertEquals("癸卯(兔)年闰二月初一", CalendarManager.getLunarDayOf(2023, 3, 22));
		assertEquals("甲辰(龙)年正月廿一", CalendarManager.getLunarDayOf(2024, 3, 1));
		assertEquals("", CalendarManager.getLunarDayOf(1900, 1, 30));
	}
}
