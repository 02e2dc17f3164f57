/*
 * Supplies the shared keys that JsonParam puts into request maps before its own. getCommonParams
 * adds appId, taken from Configuration.HTTP_VERSION, and packageSource, taken from CHANNEL.
 * getHttpsParams adds those two plus one further key whose value is the integer 1. Both methods
 * leave a null map untouched, and because they write with put, calling either one twice just
 * overwrites the same entries.
 */
package com.dalsator.client.wxb.api;

import com.dalsator.client.wxb.utils.Configuration;

import java.util.HashMap;

public class JsonParamUtils {
	
	private static String version = "version";
	private static String user_account = "user_account";
	private static String password = "password";
	private static String appId = "appId";
	private static String QDEwYmVpLmNu = "QDEwYmVpLmNu";
	private static String packageSource = "packageSource";
	
	
	private static String ShouJi360 = "ShouJi360";
	private static String ShouJi91 = "ShouJi91";
	private static String ShouJiBaiDu = "ShouJiBaiDu";
	private static String AnZhuoShiChang = "AnZhuoShiChang";
	private static String WanDouJia = "WanDouJia";
	private static String MuMaYi = "MuMaYi";
	private static String AnZhiShiChang = "AnZhiShiChang";
	private static String XiaoMi = "XiaoMi";
	private static String YingYongBao = "YingYongBao";
	private static String YinHeZi = "YinHeZi";
	private static String HuanLiang = "HuanLiang";
	
	/**
	 * The selected channel label, one of the names declared above, which is sent as packageSource
	 * with every request built through these helpers.
	 */
	private static String CHANNEL = YingYongBao;
	
	
	
	public static void getHttpsParams(HashMap<String, Object> mHashMap){
		if (mHashMap != null) {
			mHashMap.put(appId, Configuration.HTTP_VERSION);
			mHashMap.put(packageSource, CHANNEL);
			
			mHashMap.put(QDEwYmVpLmNu, 1);
		}
	}
	
	public static void getCommonParams(HashMap<String, Object> mHashMap){
		if (mHashMap != null) {
			mHashMap.put(appId, Configuration.HTTP_VERSION);
			mHashMap.put(packageSource, CHANNEL);
		}
	}

}
