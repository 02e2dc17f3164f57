package com.dalsator.client.wxb.sharedpref;

import android.content.Context;

/**
 * 是否第一次进入: its own file (sharedpref_isfirst), so logging out does not bring the guide back.
 */
public class FirstInSharedPref extends SharedPref {

	protected FirstInSharedPref(String name, Context context) {
		super(name, context);
	}

	public static FirstInSharedPref getInstance(String name, Context context) {
		return new FirstInSharedPref(name, context);
	}

	public boolean getSharePrefBoolean(String key, boolean defValue) {
		return mSharedPreferences.getBoolean(key, defValue);
	}

	public void putSharePrefBoolean(String key, boolean value) {
		mSharedPreferences.edit().putBoolean(key, value).commit();
	}
}
