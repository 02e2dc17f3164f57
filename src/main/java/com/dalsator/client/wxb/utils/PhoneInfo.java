package com.dalsator.client.wxb.utils;

import android.os.Build;

/**
 * 手机信息
 */
public class PhoneInfo {

	/**
	 * Maker, model and Android version, e.g. "Xiaomi MI 3 Android 4.4.2".
	 */
	public static String getDeviceModel() {
		return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
	}
}
