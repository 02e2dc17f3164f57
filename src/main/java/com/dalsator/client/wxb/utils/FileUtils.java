package com.dalsator.client.wxb.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

/**
 * 文件工具
 */
public class FileUtils {

	private static final String TAG = "FileUtils";

	/**
	 * Creates the folder when it is missing.
	 */
	public static void preperDir(String dir) {
		File file = new File(dir);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * An asset as UTF-8 text; "" when it cannot be read.
	 */
	public static String getFromAssets(String fileName, Context context) {
		try {
			InputStream in = context.getAssets().open(fileName);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "cannot read asset " + fileName, e);
			return "";
		}
	}

	/**
	 * Size in bytes; 0 for a missing file.
	 */
	public static long getFileSize(File file) throws Exception {
		return file.exists() ? file.length() : 0;
	}
}
