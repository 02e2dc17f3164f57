/*
 * Shows one content section in a WebView and lets the user share it to WeChat friends, WeChat
 * Moments or Sina Weibo. The starting intent must carry a Section under "section". From it,
 * initData derives the page URL, share image URL, title and share text, then loads the page. Page
 * scripts can call back into the activity through the "wxbandroid" JavaScript bridge to open a
 * goods detail screen. Tapping the header's right text opens a share popup whose item position
 * picks the platform. Each share result becomes a Message for handler, which shows it as a toast
 * on the main thread.
 */
package com.dalsator.client.wxb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.dalsator.client.wxb.R;
import com.dalsator.client.wxb.api.JsonParam;
import com.dalsator.client.wxb.custom.SelectPicPopupWindow;
import com.dalsator.client.wxb.entity.Section;
import com.dalsator.client.wxb.sharedpref.SharedPref;
import com.dalsator.client.wxb.utils.Configuration;
import com.dalsator.client.wxb.utils.Log;
import com.dalsator.client.wxb.utils.ShareSDKUtils;
import com.dalsator.client.wxb.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * Acts as its own click listener and as the ShareSDK result listener for both WeChat platforms.
 */
public class SectionDetailActivity extends BaseActivity implements
		View.OnClickListener, PlatformActionListener {

	private final static String TAG = SectionDetailActivity.class
			.getSimpleName();
	private WebView section_detail_webview;
	private SelectPicPopupWindow menuWindow; // 自定义的弹出框
	/**
	 * Message what codes shared by the share listeners and handler; each message carries its toast
	 * text in obj.
	 */
	private static final int SHARE_ONCOMPLETE = 0;
	private static final int SHARE_ONCANCEL = 1;
	private static final int SHARE_ONERROR = 2;
	private SharedPref mSharedPreferences;
	/**
	 * Read from shared preferences, empty when nobody is logged in, and passed along when building
	 * the share image URL.
	 */
	private String userId;
	private String sectionImageUrl;
	private String sectionTitle;
	private String shareContent;
	private String sid;
	private Section section;
	private TextView header_right_text;
	private ImageButton header_back_imgbtn;
	/**
	 * Built once in initData and reused both as the page to load and as the link sent to every
	 * platform.
	 */
	private String web_url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.section_detail_activity);

		ShareSDKUtils.initShareSDK(this);

		initView();
		initData();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onEventEnd in onPause so analytics times each stay on this page.
		MobclickAgent.onEventBegin(this, "stayOnSectionPage");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onEventEnd(this, "stayOnSectionPage");
	}

	private void initView() {
		header_back_imgbtn = (ImageButton) findViewById(R.id.header_back_imgbtn);
		section_detail_webview = (WebView) findViewById(R.id.section_detail_webview);
		header_right_text = (TextView) findViewById(R.id.header_right_text);
		header_back_imgbtn.setOnClickListener(this);
		header_right_text.setOnClickListener(this);
	}

	/**
	 * Must run after initView because it configures section_detail_webview. Throws if the intent
	 * has no extras or no "section" entry, since neither lookup is checked.
	 */
	private void initData() {
		mSharedPreferences = SharedPref.getInstance("sharedpref", this);
		userId = mSharedPreferences.getSharePrefString("userId", "");
		Bundle extras = this.getIntent().getExtras();
		section = (Section) extras.get("section");
		sid = section.getSectionId();
		String imageId = section.getImageId();
		sectionImageUrl = JsonParam.getImageUrl(Configuration.HTTP_HOST
				+ "image/getImage.do", userId, imageId, "small");

		sectionTitle = section.getTitle();
		shareContent = section.getShareContent();

		web_url = JsonParam.getSectionDetail(Configuration.HTTP_HOST
				+ "sectionDetail/section.html", sid);

		// JavaScript is needed for the page itself as well as for the setInsideAndroid call and
		// the wxbandroid bridge below.
		section_detail_webview.getSettings().setJavaScriptEnabled(true);
		section_detail_webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
				// WebView reports progress from 0 to 100 while the activity progress bar runs from
				// 0 to 10000, so 40 percent becomes 4000.
				SectionDetailActivity.this.setProgress(progress * 100);
				if (progress == 100) {

					// Runs the page's own setInsideAndroid function once, when loading reaches
					// 100.
					section_detail_webview.loadUrl("javascript:setInsideAndroid()");
				}
			}
		});
		section_detail_webview.loadUrl(web_url);
		// Exposes a Wxbandroid instance to page scripts as the global object wxbandroid.
		section_detail_webview.addJavascriptInterface(new Wxbandroid(), "wxbandroid");
	}

	
	class Wxbandroid {
		@JavascriptInterface
		public void showGoodsInfo(String goodsId) {
			Log.i(TAG, "showGoodsInfo -->" + goodsId);
			Intent intent = new Intent();
			intent.setClass(SectionDetailActivity.this, GoodsInfoActivity.class);
			intent.putExtra("goodsId", goodsId);
			startActivity(intent);
		}
	}

	/**
	 * 朋友圈的分享信息
	 * @return
	 */
	private Platform.ShareParams getWeChatMomentsParams() {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle("#喂小保#新鲜主题，热乎出炉，快来逛逛~么么哒");
		sp.setShareType(Platform.SHARE_TEXT);
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setUrl(web_url);
		sp.setImageUrl(sectionImageUrl);

		return sp;
	}

	/**
	 * 微信好友的分享内容
	 * @return
	 */
	private Platform.ShareParams getWeChatParams() {
		Platform.ShareParams sp = new Platform.ShareParams();
		// A section with its own share text uses its title and that text. Otherwise one of two
		// fixed titles is picked at random and the section title becomes the summary.
		if (!TextUtils.isEmpty(shareContent)) {
			sp.setTitle(sectionTitle); // 标题
			sp.setText(shareContent); // 内容摘要
		} else {
			// 随机选择一个默认标题
			int randomNumber = Utils.getRandom(2);
			// A result of 0 picks the first title, and any other result picks the second.
			if (randomNumber == 0) {
				sp.setTitle("#喂小保#新一期“主题公园”上线啦~~抢鲜逛~么么哒");
				sp.setText(sectionTitle);
			} else {
				sp.setTitle("#喂小保#新鲜主题，热乎出炉，快来逛逛~么么哒");
				sp.setText(sectionTitle);
			}

		}

		sp.setShareType(Platform.SHARE_TEXT);

		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setUrl(web_url);
		sp.setImageUrl(sectionImageUrl);

		return sp;
	}

	/**
	 * 新浪微博的分享信息
	 * @return
	 */
	private Platform.ShareParams getSinaWeiboParams() {
		Platform.ShareParams sp = new Platform.ShareParams();
		// Weibo gets a single text with the page link appended, not a separate URL field.
		sp.setText("#喂小保#新鲜主题，热乎出炉，快来逛逛~么么哒" + web_url);

		sp.setShareType(Platform.SHARE_TEXT);

		sp.setShareType(Platform.SHARE_WEBPAGE);

		return sp;
	}

	private void shareSinaWeibo() {
		Platform.ShareParams sp = getSinaWeiboParams();

		Platform plat = ShareSDK.getPlatform("SinaWeibo");
		// The SDK reports on its own worker thread, so the results, like the WeChat ones, go
		// through handler to show their toasts on the main thread.
		plat.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform plat, int action, Throwable t) {
				handler.obtainMessage(SHARE_ONERROR, getResources().getString(R.string.share_failed)).sendToTarget();
			}

			@Override
			public void onComplete(Platform plat, int action,
								   HashMap<String, Object> res) {
				handler.obtainMessage(SHARE_ONCOMPLETE, getResources().getString(R.string.share_completed)).sendToTarget();
			}

			@Override
			public void onCancel(Platform plat, int action) {
				handler.obtainMessage(SHARE_ONCANCEL, getResources().getString(R.string.share_canceled)).sendToTarget();
			}
		});
		plat.share(sp);
	}

	/**
	 * Results for both WeChat platforms come back through this activity's onComplete, onCancel and
	 * onError.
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

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.header_back_imgbtn:
			finish();
			break;

		case R.id.header_right_text:
			showSharePopwindow();
			break;

		default:
			break;
		}
	}


	private void showSharePopwindow() {
		// A new popup is built on each tap and kept in menuWindow so the item listener can dismiss
		// it.
		menuWindow = new SelectPicPopupWindow(SectionDetailActivity.this, shareGridviewItemClickListener);

		// Anchored to the root layout and shown at the bottom centre with no offset.
		menuWindow.showAtLocation((View) findViewById(R.id.section_detail_layout),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

	}

	private AdapterView.OnItemClickListener shareGridviewItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position,
				long row) {
			// Positions follow the popup's grid order: 0 is WeChat friends, 1 is Moments and 2 is
			// Weibo; other positions do nothing. Each case dismisses the popup before logging its
			// analytics event and starting the share.
			switch (position) {
			case 0:
				if (null != menuWindow) {
					menuWindow.dismiss();
				}
				MobclickAgent.onEvent(SectionDetailActivity.this, "clickShareSectionToWeixin");
				shareWeChat();
				break;
			case 1:
				if (null != menuWindow) {
					menuWindow.dismiss();
				}
				MobclickAgent.onEvent(SectionDetailActivity.this, "clickShareSectionToTimeline");
				shareWeChatMoments();
				break;
			case 2:
				if (null != menuWindow) {
					menuWindow.dismiss();
				}
				MobclickAgent.onEvent(SectionDetailActivity.this, "clickShareSectionToWeibo");
				shareSinaWeibo();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Created on the main thread, so its messages are handled there and the toasts appear on the
	 * UI thread whichever thread sent them.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// All three codes show the text carried in obj as a short toast; only the code
			// differs.
			switch (msg.what) {
			case SHARE_ONCOMPLETE:
				Toast.makeText(SectionDetailActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT)
						.show();
				break;
			case SHARE_ONCANCEL:
				Toast.makeText(SectionDetailActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT)
						.show();
				break;
			case SHARE_ONERROR:
				Toast.makeText(SectionDetailActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT)
						.show();
				break;

			default:
				break;
			}

		}

	};

	/**
	 * Hands the completed text to handler instead of touching the UI here.
	 */
	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> res) {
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
		// Prints the stack trace, then reports a generic failure text instead of the exception
		// message.
		t.printStackTrace();
		Message msg = new Message();
		msg.what = SHARE_ONERROR;
		msg.obj = getResources().getString(R.string.share_failed);
		handler.sendMessage(msg);
	}

}
