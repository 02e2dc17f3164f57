/*
 * Builds the "more" screen, where five tappable rows open account security, a share menu, contact,
 * about and app recommendation screens. Account security needs a stored non-empty userId and an
 * isRandomPassword of 0. Otherwise the login screen opens for a result, and both values are read
 * again from shared preferences when it returns. The share menu sends to WeChat, WeChat Moments or
 * Sina Weibo through ShareSDK, with a title or text picked at random and the download link loaded
 * in initData. Share results come back as listener callbacks, which post messages to handler so it
 * shows the matching toast.
 */
package com.dalsator.client.wxb.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.fenbelix.AppSdkManager;

import com.dalsator.client.wxb.R;
import com.dalsator.client.wxb.api.JsonParam;
import com.dalsator.client.wxb.custom.SelectPicPopupWindow;
import com.dalsator.client.wxb.sharedpref.SharedPref;
import com.dalsator.client.wxb.utils.Configuration;
import com.dalsator.client.wxb.utils.ShareSDKUtils;
import com.dalsator.client.wxb.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class MainMoreActivity extends Activity implements View.OnClickListener,PlatformActionListener{
	private static final String TAG = MainMoreActivity.class.getSimpleName();
	/**
	 * A new window is made on each share-row tap. It stays null until the first tap, which is why
	 * the item listener checks it before dismissing.
	 */
	private SelectPicPopupWindow menuWindow; //分享
	private RelativeLayout account_safe_layout;
	private RelativeLayout share_friends_layout;
	private RelativeLayout contact_us_layout;
	private RelativeLayout about_wxb_layout;
	private RelativeLayout recommend_layout;
	
	/**
	 * Request code passed when the login screen is launched and matched again in onActivityResult.
	 */
	private static final int MAIN_MORE_REQUESTCODE = 0;
	/**
	 * The SHARE_* values are the message codes that handler switches on. Each message carries its
	 * toast text, already resolved, in obj.
	 */
	private static final int SHARE_ONCOMPLETE = 1;
	private static final int SHARE_ONCANCEL = 2;
	private static final int SHARE_ONERROR = 3;
	
	/**
	 * Set once in initData, which runs before any row can be tapped. Every share builder uses it
	 * as the link.
	 */
	private String downloadUrl;
	private SharedPref mSharedPref;
	private String userId;
	/**
	 * A value of 0 means the password has been reset. The default of 1 applies when the key is
	 * absent, so that case counts as not reset.
	 */
	private int isRandomPassword;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_more_activity);
		initView();
		initData();
		// Runs once per creation, before any share tap can reach ShareSDK.getPlatform.
		ShareSDKUtils.initShareSDK(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onEventEnd in onPause, so the "enterMorePage" event covers each stretch the
		// screen spends in the foreground.
		MobclickAgent.onEventBegin(this, "enterMorePage");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onEventEnd(this, "enterMorePage");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
        AppSdkManager.getInstance(this).destroy();
	}
	
	/**
	 * Every row uses this activity as its listener, so onClick dispatches on the view id.
	 */
	private void initView() {
		account_safe_layout = (RelativeLayout)findViewById(R.id.account_safe_layout);
		share_friends_layout = (RelativeLayout)findViewById(R.id.share_friends_layout);
		contact_us_layout = (RelativeLayout)findViewById(R.id.contact_us_layout);
		about_wxb_layout = (RelativeLayout)findViewById(R.id.about_wxb_layout);
		recommend_layout = (RelativeLayout)findViewById(R.id.recommend_layout);
		
		account_safe_layout.setOnClickListener(this);
		share_friends_layout.setOnClickListener(this);
		contact_us_layout.setOnClickListener(this);
		about_wxb_layout.setOnClickListener(this);
		recommend_layout.setOnClickListener(this);
	}
	
	private void initData() {
		mSharedPref = SharedPref.getInstance("sharedpref", MainMoreActivity.this);
		// The empty default is what checkLoginState reads as not logged in.
		userId = mSharedPref.getSharePrefString("userId", "");
		isRandomPassword = mSharedPref.getSharePrefInteger("isRandomPassword", 1);
		// Joins the configured host with the more/download.do path. The string returned is the
		// link all three share builders use.
		downloadUrl = JsonParam.more_download(Configuration.HTTP_HOST+"more/download.do");
	}
	
	/**
	 * Builds the WeChat Moments share: one of eight titles chosen by the random index, the
	 * download link as URL and the launcher icon as image. No text is set. If the index is outside
	 * 0 to 7, no title is set either.
	 */
	private Platform.ShareParams getWeChatMomentsParams() {
		Platform.ShareParams sp = new Platform.ShareParams();
		int random = Utils.getRandom(8);
		if(random == 0)	{
			sp.setTitle("江湖险恶，找对“干爹”狠重要！");
		} else if(random == 1) {
			sp.setTitle("江湖险恶，找#喂小保#狠有必要！");
		} else if(random == 2) {
			sp.setTitle("#喂小保#不做第一，只做最专注！");
		} else if(random == 3) {
			sp.setTitle("#喂小保#我知道你们花心，我也是的……");
		} else if(random == 4) {
			sp.setTitle("#喂小保#高大全的保险客户端，你值得拥有！");
		} else if(random == 5) {
			sp.setTitle("#喂小保#因为你的加入，我离神话又近了一步，你也是~");
		} else if(random == 6) {
			sp.setTitle("分享不丢份，#喂小保#拿得出手");
		} else if(random == 7) {
			sp.setTitle("#人在江湖漂，保险早点挑#喂小保推荐~杠杠滴！");
		} 
		
		sp.setShareType(Platform.SHARE_TEXT);
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setUrl(downloadUrl);
		// The icon is decoded again on every share, and the bitmap goes only into these params.
		Bitmap imageData = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		sp.setImageData(imageData);
		
		return sp;
	}

	/**
	 * Works like the Moments builder but offers two title and text pairs. Index 0 picks the first
	 * pair, and any other value, not just 1, picks the second.
	 */
	private Platform.ShareParams getWeChatParams() {
		Platform.ShareParams sp = new Platform.ShareParams();
		
		int random = Utils.getRandom(2);
		if(random == 0) {
			sp.setTitle("#人在江湖漂，保险早点挑#喂小保推荐~杠杠滴！");
			sp.setText("#喂小保#江湖频道，广结同盟~绝对杠杠滴~分享的人中，已经有90%以上的人觉得不错！");
		} else {
			sp.setTitle("分享不丢份，#喂小保#拿得出手");
			sp.setText("#喂小保#国内最专注的保险客户端，海量商品、尽情PK、专题活动，全新呈现，出行必备呦~");
		}
		sp.setShareType(Platform.SHARE_TEXT);
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setUrl(downloadUrl);
		Bitmap imageData = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		sp.setImageData(imageData);
		
		return sp;
	}

	/**
	 * Sets no title, URL or image data. The link is joined straight onto the end of one of eight
	 * texts with no space, so index 6 gives "分享不丢份，#喂小保#拿得出手" followed directly by downloadUrl.
	 */
	private Platform.ShareParams getSinaWeiboParams() {

		Platform.ShareParams sp = new Platform.ShareParams();
		int random = Utils.getRandom(8);
		if(random == 0)	{
			sp.setText("江湖险恶，找对“干爹”狠重要！"+downloadUrl);
		} else if(random == 1) {
			sp.setText("江湖险恶，找#喂小保#狠有必要！"+downloadUrl);
		} else if(random == 2) {
			sp.setText("#喂小保#不做第一，只做最专注！"+downloadUrl);
		} else if(random == 3) {
			sp.setText("#喂小保#我知道你们花心，我也是的……"+downloadUrl);
		} else if(random == 4) {
			sp.setText("#喂小保#高大全的保险客户端，你值得拥有！"+downloadUrl);
		} else if(random == 5) {
			sp.setText("#喂小保#因为你的加入，我离神话又近了一步，你也是~"+downloadUrl);
		} else if(random == 6) {
			sp.setText("分享不丢份，#喂小保#拿得出手"+downloadUrl);
		} else if(random == 7) {
			sp.setText("#人在江湖漂，保险早点挑#喂小保推荐~杠杠滴！"+downloadUrl);
		} 
		sp.setShareType(Platform.SHARE_TEXT);
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setShareType(Platform.SHARE_IMAGE);
		return sp;
	}
	
	/**
	 * The activity is the listener here, so results come back through onComplete, onCancel and
	 * onError at the end of the class.
	 */
	private void shareWeChatMoments() {
		Platform.ShareParams sp = getWeChatMomentsParams();
		Platform plat = ShareSDK.getPlatform("WechatMoments"); 
		plat.setPlatformActionListener(this);
		plat.share(sp);
	}
	
	private void shareWeChat() {
		Platform.ShareParams sp = getWeChatParams();
		Platform plat = ShareSDK.getPlatform("Wechat"); 
		plat.setPlatformActionListener(this);
		plat.share(sp);
	}

	private void shareSinaWeibo() {
		Platform.ShareParams sp = getSinaWeiboParams();
		Platform plat = ShareSDK.getPlatform("SinaWeibo"); 
		// The SDK reports on its own worker thread, so the Weibo results, like the others, go
		// through handler to show their toasts on the main thread.
		plat.setPlatformActionListener(new PlatformActionListener(){
			@Override
			public void onError(Platform plat, int action, Throwable t) {
				// The throwable is dropped on this path, while the activity's own onError prints
				// it.
				handler.obtainMessage(SHARE_ONERROR, getResources().getString(R.string.share_failed)).sendToTarget();
			}
			
			@Override
			public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
				handler.obtainMessage(SHARE_ONCOMPLETE, getResources().getString(R.string.share_completed)).sendToTarget();
			}
			
			@Override
			public void onCancel(Platform plat, int action) {
				handler.obtainMessage(SHARE_ONCANCEL, getResources().getString(R.string.share_canceled)).sendToTarget();
			}
		});
		plat.share(sp);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.account_safe_layout:
			// Read again on each tap: the user may have logged in or out on another screen since.
			userId = mSharedPref.getSharePrefString("userId", "");
			isRandomPassword = mSharedPref.getSharePrefInteger("isRandomPassword", 1);
			// Failing either check sends the user to login. For example, userId "" or
			// isRandomPassword 1 each lead there, and the return is handled in onActivityResult
			// under MAIN_MORE_REQUESTCODE.
			if(!checkLoginState() || !checkRandomPassword()) {
				Intent intent = new Intent();
				intent.setClass(MainMoreActivity.this, LoginActivity.class);
				intent.setAction("from_main_more");
				startActivityForResult(intent, MAIN_MORE_REQUESTCODE);
				Toast.makeText(MainMoreActivity.this, R.string.please_login, Toast.LENGTH_SHORT).show();
			} else {
				Intent intent_account = new Intent();
				intent_account.setClass(MainMoreActivity.this, AccountSafeActivity.class);
				startActivity(intent_account);
			}
			break;
		case R.id.share_friends_layout:
			showSharePopwindow();
			break;
		case R.id.contact_us_layout:
			Intent intent_contact = new Intent();
			intent_contact.setAction("from_main_more");
			intent_contact.setClass(MainMoreActivity.this, ContactUsActivity.class);
			startActivity(intent_contact);
			break;
		case R.id.about_wxb_layout:
			Intent intent_about = new Intent();
			intent_about.setClass(MainMoreActivity.this, AboutWXBActivity.class);
			startActivity(intent_about);
			break;
		case R.id.recommend_layout:
			Intent intent_recommend = new Intent();
			intent_recommend.setClass(MainMoreActivity.this, AppRecommendActivity.class);
			startActivity(intent_recommend);
			break;
		}
	}
	
	// 用作判断是否登陆
	private boolean checkLoginState() {
		return !TextUtils.isEmpty(userId);
	}
	
	// 用作判断是否重置过密码
	private boolean checkRandomPassword() {
		// Only exactly 0 passes. The default of 1 and every other value fail.
		return isRandomPassword == 0;
	}
	
	/**
	 * Positions 0, 1 and 2 map to WeChat, WeChat Moments and Sina Weibo, and the window closes
	 * before the share starts. Any other position does nothing and leaves the window open.
	 */
	private AdapterView.OnItemClickListener shareGridviewItemClickListener = new AdapterView.OnItemClickListener() { 
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        	switch(position)   {
        	case 0:{
        		if(menuWindow != null) {
        			menuWindow.dismiss();
        		}
    			shareWeChat();
        		break;
        	}
        	case 1:{
        		if(menuWindow != null) {
        			menuWindow.dismiss();
        		}
    			shareWeChatMoments();
        		break;
        	}
        	case 2:{
        		if(menuWindow != null) {
        			menuWindow.dismiss();
        		}
    			shareSinaWeibo();	
        		break;
        	}
        	}
        }
    };
    
    private void showSharePopwindow() {
		// Replaces any earlier menuWindow reference with a new window anchored to the screen's
		// root layout.
		menuWindow = new SelectPicPopupWindow(MainMoreActivity.this, shareGridviewItemClickListener);  
        //显示窗口  
        menuWindow.showAtLocation((View) this.findViewById(R.id.main_more_layout),  
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置 
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the login request code is handled. resultCode is not checked, so both values are
		// refreshed whether login succeeded or the user backed out.
		switch(requestCode) {
		case MAIN_MORE_REQUESTCODE:
			userId = mSharedPref.getSharePrefString("userId", "");
			isRandomPassword = mSharedPref.getSharePrefInteger("isRandomPassword", 1);
			break;
		}
	}
	
	// 分享回调
	Handler handler = new Handler() {
		// The no-argument Handler binds to the looper of the thread that builds the activity, so
		// the toasts here are shown on that thread.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// All three codes toast the string in obj, and unknown codes are ignored. obj must not
			// be null, or toString throws.
			switch(msg.what) {
			case SHARE_ONCOMPLETE:{
				Toast.makeText(MainMoreActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			}
			case SHARE_ONCANCEL:{
				Toast.makeText(MainMoreActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			}
			case SHARE_ONERROR:{
				Toast.makeText(MainMoreActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			}
			}
		}
	};

	@Override
	public void onComplete(Platform plat, int action,HashMap<String, Object> res) {
		// Builds the message by hand, but it reaches handler the same way as obtainMessage does in
		// the Weibo listener. obj holds text resolved at callback time.
		Message msg = new Message();
        msg.what = SHARE_ONCOMPLETE;
        msg.obj = getResources().getString(R.string.share_completed);
        handler.sendMessage(msg);
	}

	@Override
	public void onCancel(Platform plat, int action) {
		Message msg = new Message();
        msg.what = SHARE_ONCANCEL;
        msg.obj = getResources().getString(R.string.share_canceled);
        handler.sendMessage(msg);
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		// The stack trace is printed before the failure message is queued.
		t.printStackTrace();
        Message msg = new Message();
        msg.what = SHARE_ONERROR;
        msg.obj = getResources().getString(R.string.share_failed);
        handler.sendMessage(msg);
	}
}
