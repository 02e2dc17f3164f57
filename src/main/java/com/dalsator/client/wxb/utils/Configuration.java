package com.dalsator.client.wxb.utils;

import android.app.Application;
import android.os.Environment;

import com.dalsator.client.wxb.activity.WXBApplication;

/**
 * 配置: server addresses, the app id sent with every request, and the folders for photos.
 */
public class Configuration {

	/**
	 * Both hosts are the backend replacement in stubs/ (server.BackendServer) on this machine.
	 */
	public static final String HTTP_HOST = "http://localhost:18080/wxb/";
	public static final String HTTPS_HOST = "http://localhost:18080/wxb/";

	// appId of every request
	public static final String HTTP_VERSION = "wxb_android_1";

	// 意见反馈最多发送的图片数
	public static final int IMAGE_SEND_TOTAL_NUM = 9;

	// SD卡上的目录
	public static final String download_pic_dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.wxb/";
	public static final String upload_pic_dir = download_pic_dir + "upload/";

	// 手机内存上的应用目录（没有SD卡时用）
	public static final String MEM_FILE_FOLDER = getMemFileFolder();

	private static String getMemFileFolder() {
		Application application = WXBApplication.getInstance();
		if (application != null) {
			return application.getFilesDir().getParent() + "/";
		}
		return "/data/data/com.dalsator.client.wxb/";
	}
}
