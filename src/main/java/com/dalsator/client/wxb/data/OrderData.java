/*
 * Turns coded order and policy values into Chinese display text or color resource ids, and splits
 * yyyyMMdd birthday strings. Order status uses codes 1 to 4, while policy status uses -1, 0 and 1.
 * Several period and age strings share one format: the last character is a unit code and
 * everything before it is the number. Each method works on its own argument alone, with no shared
 * state.
 */
package com.dalsator.client.wxb.data;

import android.text.TextUtils;

import com.dalsator.client.wxb.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/** *********************************************************************
 *                                            
 *<p>ClassName:OrderData.java</p> 
 *<p>Description: 保单的数据</p> 
 ************************************************************************* */
public class OrderData {
	
	/** *******************
	 * <p>getStatusOrder() : 订单状态（中文字符） </p>
	 * @return
	 ******************* */
	public static String getStatusOrder(int status){
		
		// Returns null for any status outside 1 to 4.
		String statusName = null;
		
		if(status == 1){//未付款
			statusName = "未付款";
		}else if(status == 2){//核保中
			statusName = "核保中";
		}else if(status == 3){//交易成功
			statusName = "交易成功";
		}else if(status == 4){//交易失败
			statusName = "交易失败";
		}
		
		return statusName;
	}
	
	
	/**
	 * Policy status is a separate code space from order status: 0 is pending, 1 success, -1
	 * failure, anything else null.
	 */
	public static String getStatusPolicie(int status){
		
		String statusName = null;
		
		if(status == 1){
			statusName = "核保成功";
		}else if(status == 0){
			statusName = "核保中";
		}else if(status == -1){
			statusName = "核保失败";
		}
		
		return statusName;
	}
	
	
	/** *******************
	 * <p>getColorOrder() : 订单状态（颜色） </p>
	 * @return
	 ******************* */
	public static int getColorOrder(int status){
		
		// Unknown codes fall back to main_color, so they look the same as status 3.
		int colorvalue = R.color.main_color;
		
		if(status == 1){//未付款
			colorvalue = R.color.assist_color;
		}else if(status == 2){//核保中
			colorvalue = R.color.other_color;
		}else if(status == 3){//交易成功
			colorvalue = R.color.main_color;
		}else if(status == 4){//交易失败
			colorvalue = R.color.warning_color;
		}
		
		return colorvalue;
	}
	
	
	public static int getColorPolicie(int status){
		
		// Codes other than -1, 0 and 1 also get main_color, the same as status 1.
		int colorvalue = R.color.main_color;
		
		if(status == 0){//核保中
			colorvalue = R.color.other_color;
		}else if(status == 1){//核保成功
			colorvalue = R.color.main_color;
		}else if(status == -1){//核保失败
			colorvalue = R.color.warning_color;
		}
		
		return colorvalue;
	}
	
	
	
	
	/** *******************
	 * <p>setInsurancePeriod() : 保险期限转换 </p>
	 * @return
	 ******************* */
	public static String setInsurancePeriod(String insurancePeriod){
		String strInsurancePeriod = "";
		String num;
		String dayWeek;
		
		// The last character is the unit code (0 day, 1 week, 2 month, 3 year, 4 lifetime); for
		// example, "303" gives "30年" and "12" gives "1个月". An empty string makes the index -1 and
		// throws StringIndexOutOfBoundsException.
		num = insurancePeriod.substring(0, insurancePeriod.length()-1);
		dayWeek = insurancePeriod.substring(insurancePeriod.length()-1 ,insurancePeriod.length());
		// Only the day branch requires a number part, so "0" alone returns "" while "1" alone
		// returns "周" with no number.
		if ((dayWeek.endsWith("0")) && num.length() > 0) {
			dayWeek = "天";
			strInsurancePeriod = num + dayWeek;
		} else if (dayWeek.endsWith("1")) {
			dayWeek = "周";
			strInsurancePeriod = num + dayWeek;
		} else if (dayWeek.endsWith("2")) {
			dayWeek = "个月";
			strInsurancePeriod = num + dayWeek;
		} else if (dayWeek.endsWith("3")) {
			dayWeek = "年";
			strInsurancePeriod = num + dayWeek;
		} else if (dayWeek.endsWith("4")) {
			strInsurancePeriod = "终身";
		} else{
			strInsurancePeriod= "";
		}
		return strInsurancePeriod;
	}
	
	
	/** *******************
	 * <p>setInsurancePeriodNum() : 保险期限取数字值 </p>
	 * @return
	 ******************* */
	public static int setInsurancePeriodNum(String insurancePeriod){
		int periodNum = 0;
		String num;
		int tempnum;
		String dayWeek;
		
		num = insurancePeriod.substring(0, insurancePeriod.length()-1);
		// Parsing happens before the unit is checked, so an input without a number part, such as
		// "4", throws NumberFormatException before the lifetime branch is reached.
		tempnum = Integer.valueOf(num);
		dayWeek = insurancePeriod.substring(insurancePeriod.length()-1 ,insurancePeriod.length());
		if ((dayWeek.endsWith("0")) && num.length() > 0) {
			periodNum = tempnum;
		} else if (dayWeek.endsWith("1")) {
			periodNum = tempnum;
		} else if (dayWeek.endsWith("2")) {
			periodNum = tempnum;
		} else if (dayWeek.endsWith("3")) {
			periodNum = tempnum;
		} else if (dayWeek.endsWith("4")) {
			// Lifetime always yields 100, whatever number precedes the 4; for example, "994" gives
			// 100.
			periodNum = 100;
		} else{
			periodNum= 0;
		}
		return periodNum;
	}
	
	
	/** *******************
	 * <p>setInsurancePeriodType() : 保险期限取类型</p>
	 * @return
	 ******************* */
	public static int setInsurancePeriodType(String insurancePeriod){
		int type = 0;
		String num;
		int tempnum;
		String dayWeek;
		
		num = insurancePeriod.substring(0, insurancePeriod.length()-1);
		// tempnum is not used for the result, but the parse still throws NumberFormatException
		// when the number part is empty or non-numeric.
		tempnum = Integer.valueOf(num);
		dayWeek = insurancePeriod.substring(insurancePeriod.length()-1 ,insurancePeriod.length());
		if ((dayWeek.endsWith("0")) && num.length() > 0) {
			type = 0;
		} else if (dayWeek.endsWith("1")) {
			type = 1;
		} else if (dayWeek.endsWith("2")) {
			type = 2;
		} else if (dayWeek.endsWith("3")) {
			type = 3;
		} else if (dayWeek.endsWith("4")) {
			type = 4;
		} else{
			// Type is the last digit for 0 to 4, and 5 for any other last character; for example,
			// "303" gives 3.
			type= 5;
		}
		return type;
	}
	
	
	/** *******************
	 * <p>getAgeLimit() :返回年龄限制 </p>
	 * <p>@param minAgeLimit 最小年龄</p>
	 * <p>@param maxAgeLimit 最大年龄</p>
	 * @return
	 ******************* */
	public static String getAgeLimit(String minAgeLimit,String maxAgeLimit){
		
		String ageLimit=null;
		
		// Because "00" also ends with "0", a minimum ending in "0" or in "01" takes this branch
		// and shows only the upper bound; for example, min "01" and max "301" give "30周岁以下".
		if(minAgeLimit.trim().endsWith("00")
				||minAgeLimit.trim().endsWith("01")||minAgeLimit.trim().endsWith("0")){//peopleAge="30岁以下"
			
			String maxUnit = getAgeUnit(maxAgeLimit.substring(maxAgeLimit.length()-1, maxAgeLimit.length()));
			String maxAge=maxAgeLimit.substring(0, maxAgeLimit.length()-1);
			
			ageLimit = maxAge+maxUnit+"以下";
			
		}else {//peopleAge="28-60"
			
			// Both bounds are split into number and unit; for example, min "281" and max "601"
			// give "28周岁-60周岁".
			String minUnit = getAgeUnit(minAgeLimit.substring(minAgeLimit.length()-1, minAgeLimit.length()));
			String minAge=minAgeLimit.substring(0, minAgeLimit.length()-1);
			
			String maxUnit = getAgeUnit(maxAgeLimit.substring(maxAgeLimit.length()-1, maxAgeLimit.length()));
			String maxAge=maxAgeLimit.substring(0, maxAgeLimit.length()-1);
			
			ageLimit = minAge+minUnit+"-"+maxAge+maxUnit;
			
		}
		
		
		return ageLimit;
	}
	
	
	/** *******************
	 * <p>getAgeUnit() : 返回单位 </p>
	 * @param ageLastNum ：保存年龄限度上的最后一位数
	 * @return
	 ******************* */
	public static String getAgeUnit(String ageLastNum){
		
		String ageUnit=null;
		
		// Codes other than 0 and 1 return null, which string concatenation in getAgeLimit shows as
		// the text "null".
		if (ageLastNum.trim().equals("0")) {//天
			ageUnit = "天";
		} else if(ageLastNum.trim().equals("1")){
			ageUnit = "周岁";
		}
		return ageUnit;
	}


	/** *******************
	 * <p>getPaymentType() : 支付方式</p>
	 * @param paymentType 支付方式的表示数
	 * @return
	 ******************* */
	public static String getPaymentType(String paymentType){
		String paymentTypeName = "";
		if(!TextUtils.isEmpty(paymentType)){
			
			String tempPaymentType = paymentType.trim();
			// Only the last character of the trimmed value is used; for example, " 12 " gives "2",
			// which is quarterly. An unknown code leaves the empty string.
			tempPaymentType = tempPaymentType.substring(tempPaymentType.length()-1, tempPaymentType.length());//获取支付方式的标识数

			if (tempPaymentType.trim().equals("0")) {//一次性缴清
				paymentTypeName = "一次性缴清";
			} else if(tempPaymentType.trim().equals("1")){
				paymentTypeName = "分期缴费(月缴)";
			} else if(tempPaymentType.trim().equals("2")){
				paymentTypeName = "分期缴费(季缴)";
			} else if(tempPaymentType.trim().equals("3")){
				paymentTypeName = "分期缴费(年缴)";
			}
		}
		return paymentTypeName;
	}
	
	
	/** *******************
	 * <p>getInsuranceType() :保险周期类型</p>
	 * <p>@param insuranceType 保险周期类型的表示数</p>
	 * @return
	 ******************* */
	public static String getInsuranceType(String insuranceType){
		String insuranceTypeName=null;
		// Null or empty input gives "", while a non-empty value other than "0" or "1" gives null.
		// A blank " " passes the emptiness check, then trims to "" and also gives null.
		if(!TextUtils.isEmpty(insuranceType)){
			
			if (insuranceType.trim().equals("0")) {//消费型
				insuranceTypeName = "消费型";
			} else if(insuranceType.trim().equals("1")){//返还型
				insuranceTypeName = "返还型";
			}
		}else{
			insuranceTypeName = "";
		}
		
		return insuranceTypeName;
	}
	
	
	/** *******************
	 * <p>modifyBirthStyle() : 修改生日格式 </p>
	 * @param tempBirthday
	 * @return
	 ******************* */
	public static String modifyBirthStyle(String tempBirthday){
		StringBuffer stringBuffer = new StringBuffer();
		// Fixed character positions: "20140824" becomes "2014-08-24". Input shorter than 8
		// characters throws StringIndexOutOfBoundsException, and the characters are not checked to
		// be digits.
		String year = tempBirthday.substring(0, 4);
		String month = tempBirthday.substring(4, 6);
		String day = tempBirthday.substring(6, 8);
		stringBuffer.append(year).append("-").append(month).append("-").append(day);
		return stringBuffer.toString();
	}
		
	/**
     * 获得用户生日(格式：20140824)的年
     */
	public static int getbirthdayYear(String tempBirthday){
		int year = 0;
		// SimpleDateFormat is lenient by default, so an out-of-range date such as "20140230" rolls
		// over into March instead of failing.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(sdf.parse(tempBirthday));
			year = calendar.get(Calendar.YEAR);
		} catch (ParseException e) {
			// A string that cannot be parsed is logged and the method returns 0.
			e.printStackTrace();
		}
		return year;
	}
	
	/**
     * 获得用户生日(格式：20140824)的月
     */
	public static int getbirthdayMonth(String tempBirthday){
		int month = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(sdf.parse(tempBirthday));
			// Calendar.MONTH counts from zero, so "20140824" gives 7, not 8; callers showing the
			// month must add 1.
			month = calendar.get(Calendar.MONTH);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return month;
	}
	
	/**
     * 获得用户生日(格式：20140824)的日
     */
	public static int getbirthdayDay(String tempBirthday){
		int day = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(sdf.parse(tempBirthday));
			// For "20140824" this gives 24; a parse failure leaves 0, which is never a real day of
			// the month.
			day = calendar.get(Calendar.DAY_OF_MONTH);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return day;
	}
	
	
}
