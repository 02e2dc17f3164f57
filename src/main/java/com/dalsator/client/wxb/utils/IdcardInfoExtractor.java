package com.dalsator.client.wxb.utils;

import java.util.Calendar;
import java.util.regex.Pattern;

/**
 * 从18位身份证号取出生日和性别: birth date in characters 7-14 (yyyyMMdd), gender from
 * character 17 (odd 男, even 女). Anything that is not such a number, or whose date is not a real
 * day up to today, gives 0 for year, month and day and a null gender.
 */
public class IdcardInfoExtractor {

	private static final Pattern ID18 = Pattern.compile("^\\d{17}[0-9Xx]$");

	private int year;
	private int month;
	private int day;
	private String gender;

	public IdcardInfoExtractor(String idcard) {
		if (idcard == null || !ID18.matcher(idcard).matches()) {
			return;
		}
		int y = Integer.parseInt(idcard.substring(6, 10));
		int m = Integer.parseInt(idcard.substring(10, 12));
		int d = Integer.parseInt(idcard.substring(12, 14));
		Calendar birthday = Calendar.getInstance();
		birthday.clear();
		birthday.setLenient(false);
		birthday.set(y, m - 1, d);
		try {
			if (birthday.getTimeInMillis() > System.currentTimeMillis()) {
				return;
			}
		} catch (IllegalArgumentException e) {
			// no such day
			return;
		}
		year = y;
		month = m;
		day = d;
		gender = (idcard.charAt(16) - '0') % 2 == 1 ? "男" : "女";
	}

	public int getYear() {
		return year;
	}

	/**
	 * 1 to 12
	 */
	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}

	public String getGender() {
		return gender;
	}
}
