package com.dalsator.client.wxb.sharedpref;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储: one SharedPreferences file, named by getInstance; every put is written at once.
 */
public class SharedPref {

	protected final SharedPreferences mSharedPreferences;

	protected SharedPref(String name, Context context) {
		mSharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static SharedPref getInstance(String name, Context context) {
		return new SharedPref(name, context);
	}

	public String getSharePrefString(String key, String defValue) {
		return mSharedPreferences.getString(key, defValue);
	}

	public int getSharePrefInteger(String key, int defValue) {
		return mSharedPreferences.getInt(key, defValue);
	}

	public void putSharePrefString(String key, String value) {
		mSharedPreferences.edit().putString(key, value).commit();
	}

	public void putSharePrefInteger(String key, int value) {
		mSharedPreferences.edit().putInt(key, value).commit();
	}
}
