/*
 * Turns timestamps into display strings. FormatTimeForm(long) takes seconds and FormatChatTime
 * takes milliseconds; each picks a fuller or shorter pattern by comparing the time with the
 * current clock, and shows a fixed word for times within five minutes. The remaining formatters
 * apply a fixed or caller-given pattern, while getDateFormat and getWeek split such a result on
 * hyphens to build Chinese date text or a weekday name through getDayOfWeek. A new
 * SimpleDateFormat is made on each call, using the default time zone and locale.
 */
package com.dalsator.client.wxb.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {
	public static String FormatTimeForm(long time) {

		// 当前系统时间
		long currenttime = System.currentTimeMillis();
		Date today = new Date(currenttime);

		// 起始时间
		Date date = new Date(time*1000);
		String s;

		// A different year, earlier or later, selects the full pattern; years are compared as
		// four-digit strings.
		if (!(new SimpleDateFormat("yyyy").format(date)).equals(new SimpleDateFormat("yyyy").format(today))) {
			// 显示 年月日 时分
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm"); // 改变日期格式  
			s = formatter.format(date); // 将整型时间改为格式化后的时间
		} else {
			// Reaching here means the same year, so equal month and day strings mean the same
			// calendar day.
			if ((new SimpleDateFormat("MM")).format(date).equals(new SimpleDateFormat("MM").format(today))
					&& (new SimpleDateFormat ("dd")).format(date).equals(new SimpleDateFormat("dd").format(today))) {
				// 显示时分
				long result = time*1000-currenttime;
				// 300000 ms is five minutes on either side, so a time four minutes ahead also
				// counts.
				if (result<=300000 && result>=-300000) {// 5分,使用中文,刚刚
					s = "刚刚";
				} else {
					SimpleDateFormat formatter = new SimpleDateFormat("HH:mm"); // 改变日期格式  
					s = formatter.format(date); // 将整型时间改为格式化后的时间
				}
			} else {
				// 显示月日 时分
				SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm"); // 改变日期格式  
				s = formatter.format(date); // 将整型时间改为格式化后的时间
			}
		}

		return s;
	}
	
	/**
	 * @function 将时间格式化为yyyy-MM-dd HH:mm:ss
	 */
	public static String FormatTime(long time){
		// Unlike FormatTimeForm(long), this takes milliseconds directly.
		Date date = new Date(time);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formatter.format(date);
	}
	
	/**
	 * @function 按照需要的格式化时间
	 */
	public static String FormatTimeFormat(long time,String formatStr){
		Date date = new Date(time);
		// An invalid pattern makes the SimpleDateFormat constructor throw
		// IllegalArgumentException.
		SimpleDateFormat formatter = new SimpleDateFormat(formatStr);
		return formatter.format(date);
	}
	
	
	
	/**
	 * @function 格式化聊天的时间
	 */
	public static String FormatChatTime(long time){
		long now = System.currentTimeMillis();
		
		// 当前系统时间
		Date today = new Date(now);

		// 起始时间
		Date date = new Date(time);
		
		
		Calendar chattime = Calendar.getInstance();
		chattime.setTime(date);
		
		Calendar nowtime = Calendar.getInstance(); 
		nowtime.setTime(today);
		SimpleDateFormat formatter ;
		// Checks run from coarse to fine, so a time in an earlier month is caught by the month
		// test before the day test; the last day of the previous month therefore gets the
		// month-day pattern, not 昨天.
		if(chattime.get(Calendar.YEAR)<nowtime.get(Calendar.YEAR)){
			// 显示 年月日 时分
			formatter = new SimpleDateFormat("yyyy年 MM月dd日 HH:mm"); // 改变日期格式 
		}else if(chattime.get(Calendar.MONTH)<nowtime.get(Calendar.MONTH)){
			//同一年
			formatter = new SimpleDateFormat("MM月dd日 HH:mm");
		}else if(chattime.get(Calendar.DAY_OF_YEAR)<nowtime.get(Calendar.DAY_OF_YEAR)){
			//同一个月
			int day = chattime.get(Calendar.DAY_OF_YEAR);
			int daynow= nowtime.get(Calendar.DAY_OF_YEAR);
			// With today at day 100 of the year, day 99 gives 昨天, day 98 gives 前天, and day 97 gets
			// the month-day pattern.
			if(day==(daynow-1)){
				//昨天
				formatter =  new SimpleDateFormat("昨天 HH:mm");
			}else if(day==(daynow-2)){
				formatter =  new SimpleDateFormat("前天 HH:mm");
			}else{
				formatter = new SimpleDateFormat("MM月dd日 HH:mm");
			}
		}else{
			//在同一天,再分两类
			long loss = Math.abs(time-now);
			if(loss<=300000){
				return "刚刚" ;
			}else{
				formatter = new SimpleDateFormat("今天 HH:mm");
			}
		}
		return formatter.format(date);
	}
	
	
	public static String FormatTimeForm(long time,String format) {
		SimpleDateFormat formatter = new SimpleDateFormat(format); // 改变日期格式  
		return formatter.format(new Date(time)); // 将整型时间改为格式化后的时间
	}
	
	/**
	 * The string counts seconds; a null or non-numeric value is caught and yields the empty
	 * string.
	 */
	public static String FormatTimeForm(String time,String format) {
		SimpleDateFormat formatter = new SimpleDateFormat(format); // 改变日期格式  
		String s = "";
		try {
			long t = Long.valueOf(time);
			s = formatter.format(new Date(t*1000)); // 将整型时间改为格式化后的时间
		} catch (Exception e) {
			
		}
		return s;
	}
	
	public static String[] getSpecificFormat(long time,String format) {
		// The pattern must put '-' between fields: "yyyy-MM-dd HH:mm" splits into the year, the
		// month and "dd HH:mm".
		return FormatTimeForm(time,format).split("-");
	}

	public static String getDateFormat(long time,String format) {
		String[] str = getSpecificFormat(time,format);
		StringBuffer buf = new StringBuffer();
		// The format must produce at least three hyphen-separated pieces, since str[1] and str[2]
		// are read whatever the length check finds.
		if (str.length>0) {//year and month
			buf.append(str[0]).append("年").append(str[1]).append("月");
		}
		//day and time
		int pos = str[2].indexOf(" ");
		// The substring from pos keeps the leading space, so "dd HH:mm" becomes the day, 日, then "
		// HH:mm"; with no space, the day and time are left out.
		if (pos>0) {
			buf.append(str[2].substring(0,pos)) .append("日")	
			.append(str[2].substring(pos,str[2].length()));
		}
		return buf.toString();
	}
	
	public static String getWeek(long time,String format) {
		String[] strs = getSpecificFormat(time,format);
		// Requires a four-digit year first and a bare day third, as in "yyyy-MM-dd"; any time
		// after the day makes parseInt throw NumberFormatException.
		int y = Integer.parseInt(strs[0].substring(2,4));
		int c = Integer.parseInt(strs[0].substring(0,2));
		int m = Integer.parseInt(strs[1]);
		int d = Integer.parseInt(strs[2]);
		// Index 0 is Sunday, matching the 0 to 6 range that getDayOfWeek returns.
		String[] weekStrArr = {"周日", "周一", "周二", "周三", "周四", "周五", "周六" };
		return weekStrArr[getDayOfWeek(y,c,m,d)];
	}
	
	/**
	 * 
	 * @param y 年后两位
	 * @param c 年前两位
	 * @param m 月
	 * @param d 日
	 * @return 0到6,0代表周日,依此类推
	 * 
	 * 此公式的验证 
	 * 4/2/2009是星期四，则
	 * y=9 c=20 m=4 d=2 代入蔡勒公式得4，为星期四
	 * 
	 * 5/1/1999年是星期六，则
	 * y=99 c=19 m=5 d=1 代入蔡勒公式得6，为星期六
	 */
	public static int getDayOfWeek(int y, int c, int m, int d) {
		// The formula counts January and February as months 13 and 14 of the previous year.
		if (m==1) {
			m = 13;
			--y;
		} else if (m==2) {
			m = 14;
			--y;
		}
		if (y<0) { // January or February of a year ending in 00 falls in the previous century
			y = 99;
			--c;
		}
		
		// All divisions are integer divisions. The -2*c term can make the sum negative, and Java's
		// % keeps the dividend's sign, so a remainder of -3 is raised to 4 below.
		int dayOfWeek = (y/4+y+c/4-2*c+26*(m+1)/10+d-1)%7;
		if (dayOfWeek<0) {
			dayOfWeek+=7; // we want positive value, [0-6]
		}
		return dayOfWeek; 
	}
}
