/*
 * Checks DateUtil's texts: Chinese month and day, weekday from a yyyy-MM-dd string with Sunday as
 * 星期天, two-digit zero padding, and same-day comparison.
 */
package com.tencent.zebra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

public class DateUtilTest {

	@Test
	public void watermarkDateTexts() {
		assertEquals("5月20日", DateUtil.getChineseMonthAndDay(new GregorianCalendar(2013, Calendar.MAY, 20)));
		assertEquals("星期六", DateUtil.getWeek("2024-02-10"));
		assertEquals("星期天", DateUtil.getWeek("2024-02-11"));
		assertEquals("05", DateUtil.toTwoChars(5));
		assertEquals("12", DateUtil.toTwoChars(12));
	}

	@Test
	public void sameDayIgnoresTheTime() {
		// GregorianCalendar months count from 0, so 1 is February; the first pair differ only in
		// time of day, the second only in year.
		assertTrue(DateUtil.isSameDay(new GregorianCalendar(2024, 1, 10, 0, 1).getTime(),
				new GregorianCalendar(2024, 1, 10, 23, 59).getTime()));
		assertFalse(DateUtil.isSameDay(new GregorianCalendar(2024, 1, 10).getTime(),
				new GregorianCalendar(2025, 1, 10).getTime()));
	}
}
