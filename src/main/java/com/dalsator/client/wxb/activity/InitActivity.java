/*
 * Splash screen that decides where the app opens. It reads the first-run flag and the saved login
 * state, sets the AQuery cache folder and clears the upload photo folder. It then starts a thread
 * that waits 1.5 seconds and posts one message. mHandler turns that message into the guide, the
 * main activity group or the login screen, and finishes the splash.
 */
package com.dalsator.client.wxb.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.WindowManager;

import com.dalsator.client.wxb.R;
import com.androidquery.util.AQUtility;
import com.dalsator.client.wxb.sharedpref.FirstInSharedPref;
import com.dalsator.client.wxb.sharedpref.SharedPref;
import com.dalsator.client.wxb.utils.Configuration;
import com.dalsator.client.wxb.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class InitActivity extends BaseActivity {

	private static final int RUNNABLE_MAIN = 0;
	private static final int RUNNABLE_LOGIN = 1;
	private static final int RUNNABLE_GUIDE = 2;
	
	private FirstInSharedPref mFirstInSharedPref;
	private SharedPref mSharedPreferences;
	/**
	 * The default of true is replaced by the stored flag in initData, which runs before this field
	 * is used.
	 */
	private boolean isFirstIn = true;
	private String userId;
	private int isRandomPassword;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.init_activity);
		
		MobclickAgent.updateOnlineConfig(this);
		initData();
		// The cache goes on external storage when Utils.TestSDCard reports it is usable, and in
		// the internal folder otherwise.
		if(Utils.TestSDCard()) {
			File ext = Environment.getExternalStorageDirectory();
			File cacheDir = new File(ext, ".wxb/IMG_CRASH");
			AQUtility.setCacheDir(cacheDir);
		} else {
			File cacheDir = new File(Configuration.MEM_FILE_FOLDER + ".wxb");
			AQUtility.setCacheDir(cacheDir);
		}
		//Clear Upload photos
		Utils.clearPic(Configuration.upload_pic_dir);
		
		// A first run always goes to the guide, even when a user is saved. The main screen needs a
		// userId and isRandomPassword exactly 0. For example, userId set with isRandomPassword 1
		// goes to login.
		if(isFirstIn){
			new Thread(runnable_guide).start();
		}else if(!TextUtils.isEmpty(userId) && isRandomPassword == 0){
			new Thread(runnable_main).start();
		}else{
			new Thread(runnable_login).start();
		}
	}
	
	private void initData() {
		mFirstInSharedPref = FirstInSharedPref.getInstance("sharedpref_isfirst", this);
		mSharedPreferences = SharedPref.getInstance("sharedpref", this);
		userId = mSharedPreferences.getSharePrefString("userId", "");
		isRandomPassword = mSharedPreferences.getSharePrefInteger("isRandomPassword", 1);
		isFirstIn = mFirstInSharedPref.getSharePrefBoolean("is_first_in", true);
	}
	
	Runnable runnable_main = new Runnable() {
		
		@Override
		public void run() {
			try {
				// If the sleep is interrupted, the catch swallows it and no message is sent, so no
				// next screen opens.
				Thread.sleep(1500);
				mHandler.sendEmptyMessage(RUNNABLE_MAIN);
			} catch (InterruptedException e) {
			}
		}
	};
	
	Runnable runnable_login = new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(1500);
					mHandler.sendEmptyMessage(RUNNABLE_LOGIN);
				} catch (InterruptedException e) {
				}
			}
	};
	
	Runnable runnable_guide = new Runnable() {
		
		@Override
		public void run() {
			try {
				Thread.sleep(1500);
				mHandler.sendEmptyMessage(RUNNABLE_GUIDE);
			} catch (InterruptedException e) {
			}
		}
	};
		
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Left during the delay (Back): the next screen must not open the app again.
			if(isFinishing()){
				return;
			}
			switch(msg.what){
			case RUNNABLE_MAIN:
				Intent intent_group = new Intent(InitActivity.this, WXBActivityGroup.class);
				startActivity(intent_group);
				finish();
				break;
			case RUNNABLE_LOGIN:
				Intent intent_login = new Intent(InitActivity.this, LoginActivity.class);
				startActivity(intent_login);
				finish();
				break;
			case RUNNABLE_GUIDE:
				Intent intent_guide = new Intent(InitActivity.this, GuideActivity.class);
				startActivity(intent_guide);
				finish();
				break;
				default:
					break;
			}
		};
		
	};
}
