package cn.fenbelix;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the app-wall ad SDK's manager (the SDK is not served): one per process; the app
 * wall shows nothing and each call is logged.
 */
public class AppSdkManager {

	private static final String TAG = "AppSdkManager";

	private static AppSdkManager instance;

	private String appKey;

	private AppSdkManager() {
	}

	public static synchronized AppSdkManager getInstance(Context context) {
		if (instance == null) {
			instance = new AppSdkManager();
		}
		return instance;
	}

	public void initialize(String appKey) {
		this.appKey = appKey;
		Log.i(TAG, "initialize " + appKey);
	}

	public void showAppWall(Style style) {
		Log.i(TAG, "showAppWall " + style + " (key " + appKey + "): no app wall here");
	}

	public void destroy() {
		Log.i(TAG, "destroy");
		appKey = null;
	}
}
