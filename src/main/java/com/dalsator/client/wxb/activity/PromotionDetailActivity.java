/*
 * Shows a promotion as a web page in a WebView and lets the user share it or act on it from the
 * page. On each resume, initData reads the stored user and related persons, builds the page URL
 * and loads it, exposing Wxbandroid to the page's script. When the page calls makePurchase, the
 * app checks version, login and related persons, then fetches goods info and opens
 * CreateNewOrderActivity. Share results, request failures and the goods-info result all reach the
 * UI as Messages to the shared handler, whose what code picks the action and whose obj carries any
 * toast text.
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
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.dalsator.client.wxb.R;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dalsator.client.wxb.api.JsonParam;
import com.dalsator.client.wxb.custom.SelectPicPopupWindow;
import com.dalsator.client.wxb.dao.RelatedPersonDao;
import com.dalsator.client.wxb.entity.PersonBean;
import com.dalsator.client.wxb.entity.PersonBeanList;
import com.dalsator.client.wxb.entity.Promotion;
import com.dalsator.client.wxb.entity.PurchaseDetail;
import com.dalsator.client.wxb.sharedpref.SharedPref;
import com.dalsator.client.wxb.utils.ACache;
import com.dalsator.client.wxb.utils.Configuration;
import com.dalsator.client.wxb.utils.JsonUtils;
import com.dalsator.client.wxb.utils.Log;
import com.dalsator.client.wxb.utils.ShareSDKUtils;
import com.dalsator.client.wxb.utils.Utils;
import com.dalsator.client.wxb.utils.Params;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionDetailActivity extends BaseActivity implements View.OnClickListener, PlatformActionListener{

    private final static String TAG = PromotionDetailActivity.class.getSimpleName();
    /**
     * Request codes for startActivityForResult; only the login one is handled in onActivityResult.
     */
    private  final static int LOGIN_REQUESTCODE = 1;
    private  final static int PERSONINFO_REQUESTCODE = 0;
    private static final int GET_GOODS_INFO_SUCCESS = 2;
    private static final int GET_GOODS_INFO_FAILED = 3;
    private static final int LOAD_NETWORK_ERROR = 6;
    private AQuery aq;
    private ImageButton header_back_imgbtn;
    private TextView share_text;
    private WebView promotion_detail_webview; 
    /**
     * productJson is written by getGoodsInfo before GET_GOODS_INFO_SUCCESS is posted and is read
     * by handler; goodsId is written by makePurchase and read by getGoodsInfo.
     */
    private String productJson, web_url, pid, imageUrl, promotionTitle, goodsId,userId;
    private SelectPicPopupWindow menuWindow;
    private  String shareContent;
    private SharedPref mSharedPreferences;
    private ACache mCache;
    /**
     * Read with a default of 1, so a user with no stored value is treated the same as one with a
     * random password and is sent to login.
     */
    private int isRandomPassword;
    private ArrayList<PersonBean> personBeans;
    private PersonBeanList personBeanList;
    private Promotion promotion;
    /**
     * makePurchase compares these: the installed version against the minimum the promotion's
     * purchase data declares.
     */
    private int currentVersion,  minSupportVersion;
    private static final int SHARE_ONCOMPLETE = 7;
	private static final int SHARE_ONCANCEL = 8;
	private static final int SHARE_ONERROR = 9;

    /**
     * Grid positions 0, 1 and 2 of the share popup map to WeChat, WeChat Moments and Sina Weibo;
     * each dismisses the popup and logs an analytics event before sharing.
     */
    private AdapterView.OnItemClickListener shareGridviewItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
            case 0:
                if (menuWindow != null) {
                    menuWindow.dismiss();
                }
                MobclickAgent.onEvent(PromotionDetailActivity.this,"clickSharePromotionToWeixin");
                shareWeChat();
                break;
            case 1:
                if (menuWindow != null) {
                    menuWindow.dismiss();
                }
                MobclickAgent.onEvent(PromotionDetailActivity.this,"clickSharePromotionToTimeline");
                shareWeChatMoments();
                break;
            case 2:
                if (menuWindow != null) {
                    menuWindow.dismiss();
                }
                MobclickAgent.onEvent(PromotionDetailActivity.this,"clickShareSectionToWeibo");
                shareSinaWeibo();
            default:
                break;
            }
        }
    };
    /**
     * Created on the activity's thread, so work posted here from SDK or network callbacks runs
     * where views and toasts can be touched.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
            // Opens the order screen with the goods JSON fetched by getGoodsInfo.
            case GET_GOODS_INFO_SUCCESS:
                Intent intent = new Intent();
                intent.putExtra("productJson", productJson);
                intent.setAction("from_promotion");
                intent.setClass(PromotionDetailActivity.this,CreateNewOrderActivity.class);
                startActivity(intent);
                break;
            // Each remaining case shows msg.obj as a toast, so senders of these codes must set obj
            // to a String.
            case GET_GOODS_INFO_FAILED:
                Toast.makeText(PromotionDetailActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                break;
            case LOAD_NETWORK_ERROR:
                Toast.makeText(PromotionDetailActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                break;
            case SHARE_ONCOMPLETE:
				Toast.makeText(PromotionDetailActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case SHARE_ONCANCEL:
				Toast.makeText(PromotionDetailActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case SHARE_ONERROR:
				Toast.makeText(PromotionDetailActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
            }

        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.promotion_detail_activity);
        aq = new AQuery(this);
        mCache = ACache.get(this);
        ShareSDKUtils.initShareSDK(this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only once, so the page reloads and the user, login state and
        // related persons are re-read each time the user returns here.
        initData();
        MobclickAgent.onEventBegin(PromotionDetailActivity.this,"stayOnPromotionPage");
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onEventEnd(PromotionDetailActivity.this,"stayOnPromotionPage");
    }
    private void initView(){
        header_back_imgbtn = (ImageButton) findViewById(R.id.header_back_imgbtn);
        promotion_detail_webview = (WebView) findViewById(R.id.promotion_detail_webview);
        share_text = (TextView) findViewById(R.id.share_text);

        header_back_imgbtn.setOnClickListener(this);
        share_text.setOnClickListener(this);
    }

    private void initData(){
    	mSharedPreferences = SharedPref.getInstance("sharedpref",this);
        userId = mSharedPreferences.getSharePrefString("userId", "");
        isRandomPassword = mSharedPreferences.getSharePrefInteger("isRandomPassword", 1);
        // Assumes the launching intent carries a serializable Promotion; without extras this
        // throws.
        promotion = (Promotion) getIntent().getExtras().getSerializable("Promotion");
        String imageId = promotion.getImageId();
        imageUrl = JsonParam.getImageUrl(Configuration.HTTP_HOST + "image/getImage.do", userId, imageId,"small");
        promotionTitle = promotion.getTitle();
        shareContent = promotion.getShareContent();
        personBeans = RelatedPersonDao.getInstance(this).getRelatedPersonList();

        try {
            // 获取当前版本
            currentVersion = Utils.getCurrentVersion(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
        pid = promotion.getPromotionId();
        web_url =  JsonParam.getPromotionDetail(Configuration.HTTP_HOST +"promotionDetail/promotion.html", pid);
        WebSettings webSetting = promotion_detail_webview.getSettings();
        webSetting.setJavaScriptEnabled(true);
        promotion_detail_webview.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                // WebView progress runs 0–100 while Activity.setProgress expects 0–10000, so 50
                // percent becomes 5000.
                PromotionDetailActivity.this.setProgress(progress * 100);
                if (progress == 100) {
                    // Once loading reports 100, calls the page's setInsideAndroid function.
                    promotion_detail_webview.loadUrl("javascript:setInsideAndroid()");
                }
            }

        });
        promotion_detail_webview.loadUrl(web_url);
        // Exposed to the page script as "wxbandroid"; its makePurchase and showGoodsInfo methods
        // are the page's way back into the app.
        promotion_detail_webview.addJavascriptInterface(new Wxbandroid(),"wxbandroid");

    }

    /**
     * Picks one of two fixed titles by whether Utils.getRandom(2) returns 0 or 1, with the
     * promotion title in the first, and shares the page URL with the promotion image.
     */
    private Platform.ShareParams getWeChatMomentsParams(){
        Platform.ShareParams sp = new Platform.ShareParams();
        int random = Utils.getRandom(2);
        if(random == 0){
            sp.setTitle("#喂小保#" + promotionTitle + "，抢鲜玩~开心不容错过~");
        }else if(random == 1){
            sp.setTitle("#喂小保#喊你来领奖，晒晒更开心~");
        }
        sp.setShareType(Platform.SHARE_TEXT);
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setUrl(web_url);
        sp.setImageUrl(imageUrl);	
        return sp;
    }

    /**
     * Uses the promotion's own share text with its title when shareContent is non-empty; otherwise
     * picks one of two fixed titles at random and puts the promotion title in the text.
     */
    private Platform.ShareParams getWeChatParams(){
        Platform.ShareParams sp = new Platform.ShareParams();
        if(!TextUtils.isEmpty(shareContent)){
            sp.setTitle(promotionTitle);
            sp.setText(shareContent);
        }else{
            int random = Utils.getRandom(2);
            if(random == 0){
                sp.setTitle("#人在江湖漂，保险早点挑#喂小保推荐~杠杠滴！");
                sp.setText(promotionTitle);
            }else{
                sp.setTitle("分享不丢份，#喂小保#拿得出手");
                sp.setText(promotionTitle);
            }
        }
        sp.setShareType(Platform.SHARE_TEXT);
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setUrl(web_url);
        sp.setImageUrl(imageUrl);	
        return sp;
    }
    /**
     * Reports through this activity's onComplete, onCancel and onError, the same as shareWeChat.
     */
    private void shareWeChatMoments(){
        Platform.ShareParams sp = getWeChatMomentsParams();
        Platform plat = ShareSDK.getPlatform("WechatMoments");  
        plat.setPlatformActionListener(this);  
        plat.share(sp);  
    }
    /**
     * Carries no URL or image field, so the page URL is appended to the end of the text itself.
     */
    private ShareParams getSinaWeiboParams() {
        ShareParams sp = new ShareParams();
        int random = Utils.getRandom(2);
        if(random == 0){
            sp.setText("#喂小保#" + promotionTitle+"，抢鲜玩~开心不容错过~"+web_url); 
        }else if(random == 1){
            sp.setText("#喂小保#喊你来领奖，晒晒更开心~"+web_url); 
        }
        sp.setShareType(Platform.SHARE_TEXT);
        sp.setShareType(Platform.SHARE_WEBPAGE);
        return sp;
    }
    private void shareSinaWeibo() {
        ShareParams sp = getSinaWeiboParams();
        Platform plat = ShareSDK.getPlatform("SinaWeibo");  
        // The SDK reports on its own worker thread, so the results go through handler.
        plat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int action, Throwable error) {
                handler.obtainMessage(SHARE_ONERROR, getResources().getString(R.string.share_failed)).sendToTarget();
            }
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                handler.obtainMessage(SHARE_ONCOMPLETE, getResources().getString(R.string.share_completed)).sendToTarget();
            }
            @Override
            public void onCancel(Platform platform, int action) {
                handler.obtainMessage(SHARE_ONCANCEL, getResources().getString(R.string.share_canceled)).sendToTarget();
            }
        });  
        plat.share(sp);  
    }
    private void shareWeChat(){
        ShareParams sp = getWeChatParams();
        Platform plat = ShareSDK.getPlatform("Wechat");  
        plat.setPlatformActionListener(this);  
        plat.share(sp);  
    }


    /**
     * Maps the response to one handler message: non-200 status gives LOAD_NETWORK_ERROR with a
     * no-network text or the status message; a 200 with unparsable JSON, a non-success error code
     * or no goodsInfo key gives GET_GOODS_INFO_FAILED; otherwise productJson is set and
     * GET_GOODS_INFO_SUCCESS is sent.
     */
    private void getGoodsInfo(){

        String url = JsonParam.getGoodsInfo(Configuration.HTTP_HOST + "goods/getGoodsInfo.do", userId, goodsId);

        aq.ajax(url, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String json, AjaxStatus status) {
                super.callback(url, json, status);
                Log.i(TAG, "goods info json = " + json);

                Message msg = handler.obtainMessage();
                if(status.getCode() != 200){
                    msg.what = LOAD_NETWORK_ERROR;
                    // A connection failure gets a local no-network string; other HTTP failures
                    // show the server's status message.
                    if(status.getCode() == AjaxStatus.NETWORK_ERROR){
                        msg.obj = getResources().getString(R.string.dialog_no_net_title);
                    }else{
                        msg.obj = status.getMessage();
                    }
                    handler.sendMessage(msg);
                }else{
                    JSONObject jsonObj = JsonUtils.getObject(json);
                    if(jsonObj != null){
                        if(JsonUtils.getErrorCode(jsonObj) != Params.ERROR_CODE_SUCCESS){
                            msg.obj = getResources().getString(R.string.get_goods_failed);
                            msg.what = GET_GOODS_INFO_FAILED;
                            handler.sendMessage(msg);
                        }else{
                            JSONObject jsonObject = JsonUtils.getObject(json);
                            try {
                                // Stored as the raw goodsInfo string; CreateNewOrderActivity
                                // receives it unparsed in the productJson extra.
                                productJson = jsonObject.getString("goodsInfo");
                                Log.i(TAG, "productJson = " + productJson);
                                msg.what = GET_GOODS_INFO_SUCCESS;
                                handler.sendMessage(msg);
                            } catch (JSONException e) {

                                e.printStackTrace();
                                msg.obj = getResources().getString(R.string.get_goods_failed);
                                msg.what = GET_GOODS_INFO_FAILED;
                                handler.sendMessage(msg);
                            }

                        }
                    }else{
                        msg.obj = getResources().getString(R.string.get_goods_failed);
                        msg.what = GET_GOODS_INFO_FAILED;
                        handler.sendMessage(msg);
                    }
                }

            }
        });

    }

    private void showSharePopwindow(){
        menuWindow = new SelectPicPopupWindow(this,shareGridviewItemClickListener);
        // Anchored to the root layout so the share grid appears at the bottom center of the
        // screen.
        menuWindow.showAtLocation((View) findViewById(R.id.promotion_detail_layout),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.header_back_imgbtn:
            finish();
            break;
        case R.id.share_text:
            showSharePopwindow();
            break;
        default:
            break;
        }		
    }

    /**
     * Methods marked with JavascriptInterface are callable from the page script and run on a
     * thread the WebView owns.
     */
    class Wxbandroid{

        @JavascriptInterface
        public void makePurchase(String json){
            MobclickAgent.onEvent(PromotionDetailActivity.this,"clickGetPromotion");
            Log.i(TAG, "makePurchase -->" + json);
            // If the JSON cannot be parsed, goodsId and minSupportVersion keep their earlier
            // values.
            PurchaseDetail purchaseDetail = new PurchaseDetail();
            JSONObject jsonObj = JsonUtils.getObject(json);
            try {
            	purchaseDetail = new PurchaseDetail(jsonObj);
            	minSupportVersion = purchaseDetail.getMinSupportVersion();
            	goodsId = purchaseDetail.getGoodsId();
			} catch (JSONException e) {
				e.printStackTrace();
			}
            // Example: installed version 12 against a minimum of 15 opens DownloadAppActivity
            // instead; at 15 or above the login check follows.
            if (currentVersion  >= minSupportVersion) {
                // Logged in means a non-empty userId and a non-random password; both are re-read
                // after login returns.
                if (!TextUtils.isEmpty(userId)&&isRandomPassword != 1) {
                    // Goods are fetched only when at least one related person is stored; otherwise
                    // the user is sent to add one, and the list is re-read from the DAO on the
                    // next resume.
                    if (personBeans != null && personBeans.size() > 0) {
                        getGoodsInfo();
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(PromotionDetailActivity.this, RelatedPersonInfoActivity.class);
                        startActivityForResult(intent, PERSONINFO_REQUESTCODE);
                    }
                } else {
                    Intent intent_login = new Intent(PromotionDetailActivity.this, LoginActivity.class);
                    intent_login.setAction("from_promotion_detail");
                    startActivityForResult(intent_login, LOGIN_REQUESTCODE);
                    Toast.makeText(PromotionDetailActivity.this, R.string.please_login, Toast.LENGTH_SHORT).show();
                }
            } else {
                Intent intent = new Intent();
                intent.setClass(PromotionDetailActivity.this, DownloadAppActivity.class);
                startActivity(intent);
            }
        }

        @JavascriptInterface
        public void showGoodsInfo(String id){
            Log.i(TAG, "showGoodsInfo -->" + id);
            Intent intent = new Intent();
            intent.setClass(PromotionDetailActivity.this,GoodsInfoActivity.class);
            intent.putExtra("goodsId", id);
            startActivity(intent);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

        case LOGIN_REQUESTCODE:
            // Re-reads login state whatever the result code, so a cancelled login leaves the old
            // values in place, and then reloads related persons for the new user.
            isRandomPassword =mSharedPreferences.getSharePrefInteger("isRandomPassword",1);
            userId=mSharedPreferences.getSharePrefString("userId","");
            refreshPerson();
            break;
        }
    }

    /**
     * Fetches the user's contacts over HTTPS, replaces personBeans with them and bulk-inserts them
     * into the local DAO; parse failures are only logged and leave personBeans unchanged.
     */
    private void refreshPerson(){
        String url = JsonParam.getContactsList(Configuration.HTTPS_HOST + "user/contacts/getContactsList.do", userId);

        aq.ajax(url, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String json, AjaxStatus status) {
                super.callback(url, json, status);
                Log.i(TAG,"Login person json = " + json);
                JSONObject jsonObj = JsonUtils.getObject(json);
                if (jsonObj != null) {
                    JSONArray array = JsonUtils.getBIZOBJ_JSONArray(jsonObj);
                    try {
                        personBeanList = new PersonBeanList(array);
                        personBeans = personBeanList.getPersonBeanList();
                        RelatedPersonDao.getInstance(PromotionDetailActivity.this).bulkInsert(personBeans);
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }

            }
        });
    }
    /**
     * Share callbacks for WeChat and WeChat Moments; each posts a message whose obj is the toast
     * text that handler shows.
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

		t.printStackTrace();

        Message msg = new Message();
        msg.what = SHARE_ONERROR;
        msg.obj = getResources().getString(R.string.share_failed);
        handler.sendMessage(msg);
		
	}
}
