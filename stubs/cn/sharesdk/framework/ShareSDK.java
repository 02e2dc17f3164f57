package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

/**
 * Stand-in for the ShareSDK entry class (the real SDK is not served). It keeps the platform
 * settings it is given and hands out {@link Platform} objects by name; nothing is sent anywhere.
 */
public class ShareSDK {

	private static final String TAG = "ShareSDK";

	private static final HashMap<String, HashMap<String, Object>> devInfos = new HashMap<String, HashMap<String, Object>>();

	public static void initSDK(Context context) {
		Log.i(TAG, "initSDK");
	}

	public static void setPlatformDevInfo(String platformName, HashMap<String, Object> info) {
		devInfos.put(platformName, info);
		Log.i(TAG, "setPlatformDevInfo " + platformName + " " + info);
	}

	/**
	 * Never null: a new platform object of that name.
	 */
	public static Platform getPlatform(String name) {
		return new Platform(name);
	}
}
