/*
 * Shows one product's detail page in a WebView and lets that page call back into the activity
 * through the "wxbandroid" bridge. When the page passes the product JSON to setProduct,
 * loadProduct stores the purchase and notice links, the minimum supported version and the title,
 * image and company used for sharing. makePurchase then uses those fields and the login state to
 * choose the next screen. Sharing goes from a popup grid to a ShareSDK platform, and each share
 * result is posted to handler, which shows it as a toast. Each onResume reloads the login state,
 * the related-person list and the page.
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.dalsator.client.wxb.R;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dalsator.client.wxb.api.JsonParam;
import com.dalsator.client.wxb.custom.SelectPicPopupWindow;
import com.dalsator.client.wxb.dao.RelatedPersonDao;
import com.dalsator.client.wxb.entity.GoodsInfo;
import com.dalsator.client.wxb.entity.PersonBean;
import com.dalsator.client.wxb.entity.PersonBeanList;
import com.dalsator.client.wxb.sharedpref.SharedPref;
import com.dalsator.client.wxb.utils.ACache;
import com.dalsator.client.wxb.utils.Configuration;
import com.dalsator.client.wxb.utils.JsonUtils;
import com.dalsator.client.wxb.utils.Log;
import com.dalsator.client.wxb.utils.ShareSDKUtils;
import com.dalsator.client.wxb.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the share listener for WeChat and Moments only; shareSinaWeibo sets up its own
 * anonymous listener.
 */
public class GoodsInfoActivity extends BaseActivity implements View.OnClickListener, PlatformActionListener{
	
	private static final String TAG = GoodsInfoActivity.class.getSimpleName();
	
	private static final int PERSONINFO_REQUESTCODE = 0;
	/**
	 * When LoginActivity returns with this code, onActivityResult reads the credentials again and
	 * fetches the contacts.
	 */
	private static final int LOGIN_REQUESTCODE = 1;
	
	private WebView goods_detail_webview;
	private ImageButton header_back_imgbtn;
	private TextView goods_info_share_text;
	
	private SelectPicPopupWindow menuWindow;
	private AQuery aq;
	
	private SharedPref mSharedPreferences;
	private ArrayList<PersonBean> personBeans;
	private PersonBeanList personBeanList;
	
	private String web_url;
	/**
	 * These links are set only by loadProduct, so they stay null until the page has called
	 * setProduct.
	 */
	private String noticeLink,purchaseLink;
	private String userId, goodsId;
	private String goodsInfoTitle,goodsInfoImageUrl,companyName;
	
	/**
	 * minSupportVersion stays 0 until a product is loaded, and currentVersion stays 0 if
	 * getCurrentVersion throws. With both at 0, the check 0 >= 0 in makePurchase passes.
	 */
	private int currentVersion,minSupportVersion;
	/**
	 * The default of 1 counts as not logged in: makePurchase requires a value other than 1.
	 */
	private int isRandomPassword;	
	/**
	 * Raw product JSON exactly as the page sent it, passed on unchanged as "productJson" when an
	 * order is created.
	 */
	private String json;
	
	/**
	 * Message codes for handler. They are separate from the request codes above even though the
	 * values are close.
	 */
	private static final int SHARE_ONCOMPLETE = 2;
	private static final int SHARE_ONCANCEL = 3;
	private static final int SHARE_ONERROR = 4;
	
	private ACache mCache;
	
	/**
	 * 初始化GridView的onClick
	 */
	private AdapterView.OnItemClickListener shareGridviewItemClickListener = new AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView<?>  parent,View view,int position,long id){
			switch(position){
			case 0:				
				MobclickAgent.onEvent(GoodsInfoActivity.this,"clickShareInsuranceToWeixin");
				if (menuWindow != null) {
					menuWindow.dismiss();
				}
				shareWeChat();
				break;
			case 1:
				MobclickAgent.onEvent(GoodsInfoActivity.this,"clickShareInsuranceToTimeline");
				if (menuWindow != null) {
					menuWindow.dismiss();
				}
				shareWeChatMoments();
				break;
			case 2:
				MobclickAgent.onEvent(GoodsInfoActivity.this,"clickShareInsuranceToWeibo");
				if (menuWindow != null) {
					menuWindow.dismiss();
				}
				shareSinaWeibo();
				break;
				default:
					break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_info_activity);
		// ShareSDK is set up here, before any share can start from the popup.
		ShareSDKUtils.initShareSDK(GoodsInfoActivity.this);
		mCache = ACache.get(GoodsInfoActivity.this);
		aq = new AQuery(this);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onEventBegin(this, "stayOnInsuranceDetailPage");
		// initData runs on every resume, not only once. Coming back from the login or person
		// screens therefore reads the preferences again, queries the DAO again and reloads the
		// page.
		initData();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onEventEnd(this, "stayOnInsuranceDetailPage");
	}
	
	private void initView(){
		header_back_imgbtn = (ImageButton) findViewById(R.id.header_back_imgbtn);
		goods_detail_webview = (WebView) findViewById(R.id.goods_detail_webview);
		goods_info_share_text = (TextView) findViewById(R.id.goods_info_share_text);
		
		header_back_imgbtn.setOnClickListener(this);
		goods_info_share_text.setOnClickListener(this);
		
		
	}

	@SuppressWarnings("deprecation")
	private void initData() {
		mSharedPreferences = SharedPref.getInstance("sharedpref", this);
		userId = mSharedPreferences.getSharePrefString("userId", "");
		isRandomPassword = mSharedPreferences.getSharePrefInteger("isRandomPassword", 1);
		goodsId = getIntent().getStringExtra("goodsId");
		
		try {
			currentVersion =  Utils.getCurrentVersion(GoodsInfoActivity.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		personBeans = new ArrayList<PersonBean>();
		// The DAO result replaces the empty list just built. makePurchase checks this list for
		// null and for being empty.
		personBeans = RelatedPersonDao.getInstance(this).getRelatedPersonList();
		
		// Built from the goodsId extra. The same URL is also the link that gets shared.
		web_url = JsonParam.getProductDetail(Configuration.HTTPS_HOST+"productDetail/index.html", goodsId);
		WebSettings webSetting = goods_detail_webview.getSettings();
		webSetting.setJavaScriptEnabled(true);
		goods_detail_webview.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
				// The progress value is multiplied by 100 because Activity.setProgress takes a
				// range of 0 to 10000, so 37 percent becomes 3700.
				GoodsInfoActivity.this.setProgress(progress*100);
				if(progress == 100){
					// Once loading reports 100, the page's own setInsideAndroid function is run.
					goods_detail_webview.loadUrl("javascript:setInsideAndroid()");
				}
			}
		});
		
		goods_detail_webview.loadUrl(web_url);
		// "wxbandroid" is the object name the page's scripts use to reach the Wxbandroid methods.
		goods_detail_webview.addJavascriptInterface(new Wxbandroid(),"wxbandroid");
	}
	
	public void ShowPurchaseLink(){
		Intent intent = new Intent();
		intent.putExtra("purchaseLink", purchaseLink);
		intent.setClass(GoodsInfoActivity.this, PurchaseLinkActivity.class);
		startActivity(intent);
	}
	
	/**
	 * If GoodsInfo throws JSONException, the fields keep their earlier values, or whatever was
	 * assigned before the throw.
	 */
	private void loadProduct(String json) {
		JSONObject jsonObj = JsonUtils.getObject(json);
		try {
			GoodsInfo goodsInfo = new GoodsInfo(jsonObj);
			noticeLink = goodsInfo.getNoticeLink();
			purchaseLink = goodsInfo.getPurchaseLink();
			minSupportVersion = goodsInfo.getMinSupportVersion();
			//Share
			goodsInfoTitle = goodsInfo.getTitle();
			String goodsImageId = goodsInfo.getImageId();
			// The image URL uses HTTP_HOST with the "small" size, while the page itself comes from
			// HTTPS_HOST.
			goodsInfoImageUrl = JsonParam.getImageUrl(Configuration.HTTP_HOST+"image/getImage.do", userId, goodsImageId, "small");
			companyName = goodsInfo.getCompanyInfo().getCompanyName();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private Platform.ShareParams getWeChatMomentsParams(){
		Platform.ShareParams sp = new Platform.ShareParams();
		// The title is picked by Utils.getRandom(2). Only the results 0 and 1 set a title.
		int random = Utils.getRandom(2);
		if(random == 0){
			sp.setTitle("亲~江湖险恶，#喂小保#推荐"+goodsInfoTitle);
		}else if(random == 1){
			sp.setTitle("#喂小保#推荐，只给真正需要的你！");
		}
		sp.setShareType(Platform.SHARE_TEXT);
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setUrl(web_url);
		sp.setImageUrl(goodsInfoImageUrl);
		
		return sp;
	}
	
	/**
	 * Picks one of four title and text pairs using results 0 to 3. If setProduct has not run yet,
	 * goodsInfoTitle and companyName are null and appear as the text "null".
	 */
	private Platform.ShareParams getWeChatParams(){
		Platform.ShareParams sp = new Platform.ShareParams();
		int random = Utils.getRandom(4);
		if(random == 0){
			sp.setTitle("亲~江湖险恶，"+goodsInfoTitle+"，靠谱！");
			sp.setText("人在江湖漂啊漂，来个保险真是必须滴~");
		}else if(random == 1){
			sp.setTitle("【"+companyName+"】"+goodsInfoTitle+"，对得起你的选择！");
			sp.setText("不会花言巧语，只想给你一次“对症”需要！");
		}else if(random == 2){
			sp.setTitle("好商品就要分享给适合的人！");
			sp.setText("#喂小保#推荐，只给真正需要的你");
		}else if(random == 3){
			sp.setTitle("找到一个好保险，你也来瞧瞧~");
			sp.setText("出门在外，总要给自己上点保险才放心！");
		}
		
		sp.setShareType(Platform.SHARE_TEXT);
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setUrl(web_url);
		sp.setImageUrl(goodsInfoImageUrl);
		
		return sp;
	}
	
	private Platform.ShareParams getSinaWeiboParams(){
		Platform.ShareParams sp = new Platform.ShareParams();
		int random = Utils.getRandom(2);
		if(random == 0){
			// Weibo params get no setUrl or setImageUrl, so web_url is added to the end of the
			// text itself.
			sp.setText("亲~江湖险恶，#喂小保#推荐"+goodsInfoTitle+web_url);
		}else if(random == 1){
			sp.setText("#喂小保#推荐，只给真正需要的你！"+web_url);
		}
		sp.setShareType(Platform.SHARE_TEXT);
		sp.setShareType(Platform.SHARE_WEBPAGE);
		
		return sp;
	}
	
	private void shareWeChatMoments(){
		// Every share takes the same steps: build the params, look up the platform by name, attach
		// a listener, then share.
		Platform.ShareParams sp = getWeChatMomentsParams();
		Platform plat = ShareSDK.getPlatform("WechatMoments");
		plat.setPlatformActionListener(this);
		plat.share(sp);
	}
	
	private void shareWeChat(){
		Platform.ShareParams sp = getWeChatParams();
		Platform plat = ShareSDK.getPlatform("Wechat");
		plat.setPlatformActionListener(this);
		plat.share(sp);
	}
	
	private void shareSinaWeibo(){
		Platform.ShareParams sp = getSinaWeiboParams();
		Platform plat = ShareSDK.getPlatform("SinaWeibo");
		// The SDK reports on its own worker thread, so the results go through handler.
		plat.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform plat, int action, Throwable t) {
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
	public void onClick(View v) {
		// Only the back button and the share text are registered for clicks, both in initView.
		switch(v.getId()){
		case R.id.header_back_imgbtn:
			finish();
			break;
		case R.id.goods_info_share_text:
			showSharePopwindow();
			break;
				default:
					break;
		}
	}
	
	private void showSharePopwindow(){
		// A new popup is built on each click. menuWindow holds the latest one so the grid listener
		// can dismiss it.
		menuWindow = new SelectPicPopupWindow(GoodsInfoActivity.this, shareGridviewItemClickListener);
		menuWindow.showAtLocation((View) findViewById(R.id.goods_info_layout), 
			Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// onActivityResult runs before onResume, so initData will read the DAO list again,
		// possibly before the ajax callback below has inserted the fetched contacts.
		switch(requestCode){
			case LOGIN_REQUESTCODE:
				isRandomPassword = mSharedPreferences.getSharePrefInteger("isRandomPassword", 1);
				userId = mSharedPreferences.getSharePrefString("userId", "");
				refreshPerson();
			break;

				default:
					break;
		}
	}
	
	/**
	 * refreshPerson contents from server
	 */
	private void refreshPerson() {
		// If the reply is null or cannot be parsed, nothing changes. On success, personBeans is
		// replaced directly and the rows are written to the DAO.
		String url = JsonParam.getContactsList(Configuration.HTTPS_HOST+"user/contacts/getContactsList.do", userId);		
		aq.ajax(url, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {
				super.callback(url, json, status);
				Log.i(TAG, "Login person json = " + json);
				JSONObject jsonObj = JsonUtils.getObject(json);
				if (jsonObj != null) {
					JSONArray array = JsonUtils.getBIZOBJ_JSONArray(jsonObj);
					try {
						personBeanList = new PersonBeanList(array);
						personBeans = personBeanList.getPersonBeanList();
						RelatedPersonDao.getInstance(GoodsInfoActivity.this).bulkInsert(personBeans);
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
		});
	}

	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		// The result text goes into msg.obj, and handleMessage shows it as a toast.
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
		t.printStackTrace();
		Message msg = new Message();
		msg.what = SHARE_ONERROR;
		msg.obj = getResources().getString(R.string.share_failed);
		handler.sendMessage(msg);
	}
	
	/**
	 * Created when the activity is constructed, so it is bound to the main looper. All three cases
	 * show msg.obj as a short toast.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case SHARE_ONCOMPLETE:
				Toast.makeText(GoodsInfoActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case SHARE_ONCANCEL:
				Toast.makeText(GoodsInfoActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case SHARE_ONERROR:
				Toast.makeText(GoodsInfoActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
				default:
					break;
			}
		}
	};

	class Wxbandroid {
		@JavascriptInterface
		public void setProduct(String object) {
			Log.i(TAG, "product object-->" + object);
			// json is stored before parsing, so makePurchase passes on the raw text even if
			// loadProduct fails to parse it.
			GoodsInfoActivity.this.json = object;
			loadProduct(GoodsInfoActivity.this.json);
		}

		@JavascriptInterface
		public void showNotice() {
			Intent intent = new Intent();
			// Until setProduct has run, noticeLink is null and is passed on as null.
			intent.putExtra("noticeLink", noticeLink);
			intent.setClass(GoodsInfoActivity.this, NoticeLinkActivity.class);
			startActivity(intent);
		}

		@JavascriptInterface
		public void makePurchase() {
			
			MobclickAgent.onEvent(GoodsInfoActivity.this,"clickPurchaseOnDetailPage");
			
			Log.i(TAG, "GoodsInfoActivity makePurchase -->");
			Log.i(TAG, "GoodsInfoActivity purchaseLink -->"+ purchaseLink);
			
			// Checks run in this order: a non-empty purchaseLink always wins. Otherwise the
			// version must be supported; then a logged-in user goes to order creation if contacts
			// exist, or to person entry if not, and anyone else goes to login. For example, with
			// no link, currentVersion 5 and minSupportVersion 7, the user gets
			// DownloadAppActivity.
			if (!TextUtils.isEmpty(purchaseLink)) {

				ShowPurchaseLink();

			} else if (currentVersion >= minSupportVersion) {
				if (!TextUtils.isEmpty(userId) && isRandomPassword != 1) {
					if(personBeans != null && personBeans.size() > 0){
						Intent intent = new Intent();
						intent.putExtra("productJson", json);
						intent.setClass(GoodsInfoActivity.this,CreateNewOrderActivity.class);
						startActivity(intent);
					}else{
						Intent intent = new Intent();
						intent.setClass(GoodsInfoActivity.this,RelatedPersonInfoActivity.class);
						startActivityForResult(intent, PERSONINFO_REQUESTCODE);
					}	
					
				} else {
					Intent intent_login = new Intent(GoodsInfoActivity.this, LoginActivity.class);
					// The action tells LoginActivity it was opened from this screen. Its result
					// comes back under LOGIN_REQUESTCODE.
					intent_login.setAction("from_goods_info");
					startActivityForResult(intent_login, LOGIN_REQUESTCODE);
					Toast.makeText(GoodsInfoActivity.this, R.string.please_login, Toast.LENGTH_SHORT).show();
				}

			} else {
				Intent intent = new Intent();
				intent.setClass(GoodsInfoActivity.this,DownloadAppActivity.class);
				startActivity(intent);
			}
		}
	}
	
}
