/*
 * Static helpers for screens, input checks, prices and ending a session, whose only shared state
 * is the precompiled patterns and one Random. The validators return false for null before matching
 * the whole string. The finishing helpers empty the application's activity lists after finishing
 * their entries. Logout blanks the stored user and clears the local contacts table.
 */
package com.dalsator.client.wxb.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.dalsator.client.wxb.activity.WXBApplication;
import com.dalsator.client.wxb.api.JsonParam;
import com.dalsator.client.wxb.dao.RelatedPersonDao;
import com.dalsator.client.wxb.sharedpref.SharedPref;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * 常用工具
 */
public class Utils {

	/**
	 * For example, 13700000005 matches, while the ten-digit 1370000000 and 12700000005 do not.
	 */
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
	/**
	 * Anchored at both ends, so "10001" and "1000100" both fail.
	 */
	private static final Pattern POSTCODE = Pattern.compile("^\\d{6}$");

	private static final Random random = new Random();

	/**
	 * SD卡是否可用
	 */
	public static boolean TestSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 删除目录下的图片文件; a missing folder is left alone.
	 */
	public static void clearPic(String dir) {
		// listFiles also gives null when dir names a plain file or cannot be read; nothing is
		// deleted then.
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Only plain files go; subfolders stay untouched, and a failed delete is ignored.
			if (file.isFile()) {
				file.delete();
			}
		}
	}

	public static int getWindowWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public static int getWindowHeight(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds positive values to the nearest pixel: 3dp at density
		// 1.5 is 4.5, plus 0.5 gives 5, where a plain cast would give 4.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 0 到 n-1 的随机数
	 */
	public static int getRandom(int n) {
		// n must be positive, since nextInt throws IllegalArgumentException for zero or less.
		return random.nextInt(n);
	}

	public static int getCurrentVersion(Context context) throws Exception {
		// Throws when the package is not found; callers must handle the declared Exception.
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
	}

	public static String getVersionName(Context context) throws Exception {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	}

	/**
	 * 大图的地址
	 */
	public static String getLargeImageUrl(String userId, String imageId) {
		return JsonParam.getImageUrl(Configuration.HTTP_HOST + "image/getImage.do", userId, imageId, Params.IMAGE_LARGE);
	}

	/**
	 * 价格：分转成元, e.g. 5000 gives "50.00".
	 */
	public static String changePrice(int price) {
		// Integer division gives the yuan and the remainder gives the fen, padded to two digits:
		// 1205 gives "12.05". Locale.US keeps the dot as the separator.
		return String.format(Locale.US, "%d.%02d", price / 100, Math.abs(price % 100));
	}

	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	/**
	 * 手机号: 11 digits starting with 13 to 19.
	 */
	public static boolean isPhoneNumberValid(String phoneNumber) {
		return phoneNumber != null && PHONE.matcher(phoneNumber).matches();
	}

	/**
	 * 邮编: 6 digits.
	 */
	public static boolean checkPost(String post) {
		return post != null && POSTCODE.matcher(post).matches();
	}

	/**
	 * 复制到剪贴板
	 */
	public static void copy(String content, Context context) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clip has a null label, and the content replaces whatever the clipboard held.
		cm.setPrimaryClip(ClipData.newPlainText(null, content));
	}

	/**
	 * Finishes the activities the application keeps in its list.
	 */
	public static void finishActivitys() {
		finishAll(WXBApplication.getInstance().getActivityList());
	}

	public static void finishLoginActivity() {
		Activity loginActivity = WXBApplication.getInstance().getLoginActivity();
		// The application may hold no login screen, and then nothing is finished.
		if (loginActivity != null) {
			loginActivity.finish();
		}
	}

	/**
	 * Finishes the login and register screens.
	 */
	public static void finishLoginRegister() {
		finishAll(WXBApplication.getInstance().getLoginRegisterList());
	}

	private static void finishAll(List<Activity> activities) {
		for (Activity activity : activities) {
			activity.finish();
		}
		// Cleared after the loop rather than inside it, since removing while iterating would throw
		// ConcurrentModificationException; afterwards the application holds none of them.
		activities.clear();
	}

	/**
	 * 本地退出登录: forgets the user and the contacts stored on the phone.
	 */
	public static void logout(Context context) {
		SharedPref sharedPref = SharedPref.getInstance("sharedpref", context);
		// The user id is blanked rather than removed, and the random-password flag is set back to
		// 1.
		sharedPref.putSharePrefString(Params.USER_ID, "");
		sharedPref.putSharePrefInteger(Params.IS_RANDOM_PASSWORD, 1);
		// The contacts table is emptied too, so the next account signed in on this phone starts
		// without these rows.
		RelatedPersonDao.getInstance(context).clear();
	}
}
