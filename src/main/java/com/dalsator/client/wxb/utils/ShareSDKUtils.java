/*
 * Initialises the sharing library, then hands each of three platforms the same settings map.
 */
package com.dalsator.client.wxb.utils;

import android.content.Context;

import java.util.HashMap;

import cn.sharesdk.framework.ShareSDK;

/**
 * 初始化分享: the three platforms the app shares to.
 */
public class ShareSDKUtils {

	public static void initShareSDK(Context context) {
		ShareSDK.initSDK(context);
		// One map serves all three platforms, so a key added here reaches each of them.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("BypassApproval", false);
		ShareSDK.setPlatformDevInfo("Wechat", map);
		ShareSDK.setPlatformDevInfo("WechatMoments", map);
		ShareSDK.setPlatformDevInfo("SinaWeibo", map);
	}
}
