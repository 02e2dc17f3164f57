/*
 * Holds app-wide state for the process. When created, it stores itself as a static singleton,
 * creates an image cache, initialises the image loader and opens the "sharedpref" preferences.
 * Other classes reach it through getInstance to share activity lists, lists of bitmaps to upload
 * and references to the login and phone registration activities.
 */
package com.dalsator.client.wxb.activity;

import android.app.Activity;
import android.app.Application;

import com.dalsator.client.wxb.entity.UploadBitmap;
import com.dalsator.client.wxb.imageLoad.UniversalImageLoader;
import com.dalsator.client.wxb.sharedpref.SharedPref;
import com.dalsator.client.wxb.utils.ImageCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class WXBApplication extends Application{

	private List<Activity> activityList = new LinkedList<Activity>();
	private List<Activity> loginRegisterList = new LinkedList<Activity>();
	/**
	 * Set in onCreate, so getInstance returns null until the application has been created.
	 */
	private static WXBApplication application;
	private HashMap<String, ArrayList<UploadBitmap>> uploadBitmapLists;
	private ArrayList<UploadBitmap> uploadBitmapList;
	private ImageCache mImageCache;
	/**
	 * Static so it can be read without going through getInstance; null until onCreate runs.
	 */
	public static SharedPref mSharedPref = null;
	
	//自己的LoginActivity
	private Activity loginActivity;
	private Activity regPhoneActivity;
	
	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
		mImageCache = new ImageCache();
		// 初始化图片加载
        UniversalImageLoader.getInstance().init(getApplicationContext());
        mSharedPref = SharedPref.getInstance("sharedpref",this);
	}
	
	public static WXBApplication getInstance() {
		return application;
	}

	public ImageCache getImageCache(){
		return mImageCache;
	}
	
	/**
	 * Creates the map on first use, so this getter never returns null. Setting null through the
	 * setter makes the next call create a new empty map; getUploadBitmapList works the same way.
	 */
	public HashMap<String, ArrayList<UploadBitmap>> getUploadBitmapLists() {
		if (null == uploadBitmapLists) {
			uploadBitmapLists = new HashMap<String, ArrayList<UploadBitmap>>();
		}
		return uploadBitmapLists;
	}

	public void setUploadBitmapLists(HashMap<String, ArrayList<UploadBitmap>> uploadBitmapLists) {
		this.uploadBitmapLists = uploadBitmapLists;
	}
	
	public ArrayList<UploadBitmap> getUploadBitmapList() {
		if (null == uploadBitmapList) {
			uploadBitmapList = new ArrayList<UploadBitmap>();
		}
		return uploadBitmapList;
	}

	public void setUploadBitmapList(ArrayList<UploadBitmap> uploadBitmapList) {
		this.uploadBitmapList = uploadBitmapList;
	}

	/**
	 * Returns the live list, so callers such as WXBActivityGroup add to it directly.
	 */
	public List<Activity> getActivityList() {
		return activityList;
	}

	public void setActivityList(List<Activity> activityList) {
		this.activityList = activityList;
	}

	public List<Activity> getLoginRegisterList() {
		return loginRegisterList;
	}

	public void setLoginRegisterList(List<Activity> loginRegisterList) {
		this.loginRegisterList = loginRegisterList;
	}

	public Activity getLoginActivity() {
		return loginActivity;
	}

	public void setLoginActivity(Activity loginActivity) {
		this.loginActivity = loginActivity;
	}

	public Activity getRegPhoneActivity() {
		return regPhoneActivity;
	}

	public void setRegPhoneActivity(Activity regPhoneActivity) {
		this.regPhoneActivity = regPhoneActivity;
	}
	
}
