package com.dalsator.client.wxb.utils;

import java.util.Calendar;

/**
 * 日期计算: a time plus some days, months or years, shown like TimeUtils.FormatTime.
 */
public class DateUtils {

	public static String getDayDate(long time, int days) {
		return add(time, Calendar.DAY_OF_MONTH, days);
	}

	public static String getMonthDate(long time, int months) {
		return add(time, Calendar.MONTH, months);
	}

	public static String getYearDate(long time, int years) {
		return add(time, Calendar.YEAR, years);
	}

	private static String add(long time, int field, int amount) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		calendar.add(field, amount);
		return TimeUtils.FormatTime(calendar.getTimeInMillis());
	}
}
