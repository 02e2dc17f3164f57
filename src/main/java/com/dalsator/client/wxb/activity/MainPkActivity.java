/*
 * Shows the insurance PK screen: two selected goods side by side, a button that compares them, and
 * a list of example pairings fetched from the server. onCreate finds the views, sizes them from
 * the screen width, reads the user ID and starts the example-list request. Each onResume then
 * reads both selected goods from the ACache under the keys "leftGoodsInfo" and "rightGoodsInfo".
 * That cache is the state shared with other screens: tapping an example row writes both keys, and
 * the left and right image taps open a goods picker before onResume reloads them. Request failures
 * reach the user as toasts through handler.
 */
package com.dalsator.client.wxb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalsator.client.wxb.R;
import com.dalsator.client.wxb.adapter.PkExampleAdapter;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dalsator.client.wxb.api.JsonParam;
import com.dalsator.client.wxb.custom.CustomProgressDialog;
import com.dalsator.client.wxb.entity.GoodsInfo;
import com.dalsator.client.wxb.entity.PKExampleInfo;
import com.dalsator.client.wxb.entity.PKExampleInfoList;
import com.dalsator.client.wxb.sharedpref.SharedPref;
import com.dalsator.client.wxb.utils.ACache;
import com.dalsator.client.wxb.utils.Configuration;
import com.dalsator.client.wxb.utils.JsonUtils;
import com.dalsator.client.wxb.utils.Log;
import com.dalsator.client.wxb.utils.Params;
import com.dalsator.client.wxb.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PK消息
 */
public class MainPkActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = MainPkActivity.class.getSimpleName();
	/**
	 * Values of Message.what posted from the example-list callback to handler. A successful load
	 * does not post a message; it refreshes the adapter directly inside the callback.
	 */
	private static final int GET_PK_EXAMPLELIST_SUCCESS = 0;
	private static final int GET_PK_EXAMPLELIST_FAILED = 1;
	private static final int LOAD_NETWORK_ERROR  = 6;
	private TextView goods_all_text;
	private TextView know_more_text;
	private ImageButton pk_imgbtn;
	private RelativeLayout pk_left_right_layout, pk_imgv_layout, pk_text_layout;
	private ImageView pk_bg_imgv, pk_left_imgv, pk_right_imgv;
	private TextView pk_left_text, pk_right_text;

	private int screenWidth = 0;
	private int imgvHeight = 0;
	private String action;
	private String userId;
	/**
	 * IDs of the current selections, copied from the cached GoodsInfo objects in loadGoodsInfo.
	 */
	private String goodsIdLeft = "";
	private String goodsIdRight = "";
	private int left_right = 0; // 0为选择左边的，1为选择右边的
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ListView pk_example_listv;
	private PkExampleAdapter pkExampleAdapter;
	private SharedPref mSharedPreferences;
	/**
	 * Current arena pair as read from the cache on each resume. The PK button needs both to be
	 * non-null before it starts a comparison.
	 */
	private GoodsInfo leftGoodsInfo, rightGoodsInfo;
	/**
	 * Pair taken from the tapped example row; it is written to the cache so that the next onResume
	 * shows it in the arena.
	 */
	private GoodsInfo exampleLeftGoodsInfo, exampleRightGoodsInfo;
	private PKExampleInfo pkExampleInfo;
	/**
	 * Parsed example list, assigned only after a successful response. The row-click listener
	 * indexes into it by position, so rows must come from this same list given to the adapter.
	 */
	private PKExampleInfoList pkExampleInfoList;
	private AQuery aq;
	private ACache mCache;
	private String leftGoodsEvaluation, rightGoodsEvaluation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_pk_activity);
		aq = new AQuery(this);
		mCache = ACache.get(MainPkActivity.this);
		// initView must run first because initViewSize and initData use the views it finds.
		// initData runs last: it attaches the adapter to the list view and sets userId, which
		// loadGoodsInfo in onResume needs for image URLs.
		initView();
		initViewSize();
		initData();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i(TAG, "MainPkActivity onStart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here rather than only in onCreate picks up selections that were written to the
		// cache while another activity was on top.
		loadGoodsInfo();
	}

	/**
	 * 从缓存中加载保险信息
	 */
	private void loadGoodsInfo() {
		// A missing key yields null, which takes the clearing branch below for that side.
		leftGoodsInfo = (GoodsInfo) mCache.getAsObject("leftGoodsInfo");
		rightGoodsInfo = (GoodsInfo) mCache.getAsObject("rightGoodsInfo");
		if (leftGoodsInfo != null) {
			String leftImageId = leftGoodsInfo.getImageId();
			// userId was set by initData during onCreate, which always runs before the first
			// onResume.
			String leftImageUrl = Utils.getLargeImageUrl(userId, leftImageId);
			imageLoader.displayImage(leftImageUrl, pk_left_imgv);
			pk_left_text.setText(leftGoodsInfo.getTitle());
			goodsIdLeft = leftGoodsInfo.getGoodsId();
		} else {
			// With no cached goods, this side gets an empty image URI and an empty title, so a
			// selection shown earlier does not stay on screen.
			imageLoader.displayImage("", pk_left_imgv);
			pk_left_text.setText("");
		}
		if (rightGoodsInfo != null) {
			String rightImageId = rightGoodsInfo.getImageId();
			String rightImageUrl = Utils
					.getLargeImageUrl(userId, rightImageId);
			imageLoader.displayImage(rightImageUrl, pk_right_imgv);
			pk_right_text.setText(rightGoodsInfo.getTitle());
			goodsIdRight = rightGoodsInfo.getGoodsId();
		} else {
			imageLoader.displayImage("", pk_right_imgv);
			pk_right_text.setText("");
		}
	}

	private void initView() {
		goods_all_text = (TextView) findViewById(R.id.goods_all_text);
		pk_bg_imgv = (ImageView) findViewById(R.id.pk_bg_imgv);
		pk_example_listv = (ListView) findViewById(R.id.pk_example_listv);
		know_more_text = (TextView) findViewById(R.id.know_more_text);
		pk_imgbtn = (ImageButton) findViewById(R.id.pk_imgbtn);
		pk_left_right_layout = (RelativeLayout) findViewById(R.id.pk_left_right_layout);
		pk_imgv_layout = (RelativeLayout) findViewById(R.id.pk_imgv_layout);
		pk_text_layout = (RelativeLayout) findViewById(R.id.pk_text_layout);
		pk_left_imgv = (ImageView) findViewById(R.id.pk_left_imgv);
		pk_right_imgv = (ImageView) findViewById(R.id.pk_right_imgv);
		pk_left_text = (TextView) findViewById(R.id.pk_left_text);
		pk_right_text = (TextView) findViewById(R.id.pk_right_text);

		goods_all_text.setOnClickListener(this);
		know_more_text.setOnClickListener(this);
		pk_imgbtn.setOnClickListener(this);
		pk_left_imgv.setOnClickListener(this);
		pk_right_imgv.setOnClickListener(this);

		// Tapping an example copies its pair into the cache and opens the result screen with only
		// the server's PK result text. A row that lacks either side does nothing.
		pk_example_listv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes pkExampleInfoList, the list handed to the adapter in the
				// success branch of getPKExampleList.
				pkExampleInfo = pkExampleInfoList.getList().get(position);
				exampleLeftGoodsInfo = pkExampleInfo.getLeftGoodsInfo();
				exampleRightGoodsInfo = pkExampleInfo.getRightGoodsInfo();
				String pkResult = pkExampleInfo.getPKResult();
				if (exampleLeftGoodsInfo != null
						&& exampleRightGoodsInfo != null) {
					mCache.remove("leftGoodsInfo");
					mCache.remove("rightGoodsInfo");
					mCache.put("leftGoodsInfo", exampleLeftGoodsInfo);
					mCache.put("rightGoodsInfo", exampleRightGoodsInfo);
					Intent intent_pk = new Intent();
					intent_pk.putExtra("pkResult", pkResult);
					intent_pk.setClass(MainPkActivity.this,
							PkResultActivity.class);
					startActivity(intent_pk);
				}
			}
		});
	}

	private void initViewSize() {
		screenWidth = Utils.getScreenWidth(this);
		// Every size scales a 320-unit-wide design to the real screen width, multiplying before
		// dividing to keep integer precision. For example, with screenWidth 720: background and
		// arena height 720*256/320 = 576, each item image 198 square, left image margin 36, right
		// image margin 38 (38.25 truncated), text strip 67 tall.
		int pk_bg_imgv_height = screenWidth * 256 / 320;
		int pk_left_right_layout_height = screenWidth * 256 / 320;
		int pk_left_right_layout_marginbottom = screenWidth * 10 / 320;
		int pk_left_imgv_width = screenWidth * 88 / 320;
		int pk_right_imgv_width = screenWidth * 88 / 320;
		int pk_left_imgv_marginleft = screenWidth * 16 / 320;
		int pk_right_imgv_marginright = screenWidth * 17 / 320;
		int pk_text_layout_height = screenWidth * 30 / 320;
		int pk_text_layout_marginbottom = screenWidth * 15 / 320;
		int pk_left_text_marginleft = screenWidth * 20 / 320;
		int pk_text_width = screenWidth * 80 / 320;

		RelativeLayout.LayoutParams pk_bg_imgv_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, pk_bg_imgv_height);
		pk_bg_imgv.setLayoutParams(pk_bg_imgv_params);

		RelativeLayout.LayoutParams pk_left_right_layout_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, pk_left_right_layout_height);
		pk_left_right_layout.setLayoutParams(pk_left_right_layout_params);

		RelativeLayout.LayoutParams pk_left_imgv_params = new RelativeLayout.LayoutParams(
				pk_left_imgv_width, pk_left_imgv_width);
		pk_left_imgv_params.setMargins(pk_left_imgv_marginleft, 0, 0, 0);
		pk_left_imgv.setLayoutParams(pk_left_imgv_params);

		RelativeLayout.LayoutParams pk_right_imgv_params = new RelativeLayout.LayoutParams(
				pk_right_imgv_width, pk_right_imgv_width);
		// The right image is pinned to the parent's right edge, with its own 17-unit margin, to
		// mirror the left image's 16-unit left margin.
		pk_right_imgv_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
				RelativeLayout.TRUE);
		pk_right_imgv_params.setMargins(0, 0, pk_right_imgv_marginright, 0);
		pk_right_imgv.setLayoutParams(pk_right_imgv_params);

		RelativeLayout.LayoutParams pk_text_layout_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, pk_text_layout_height);
		// The title strip sits at the parent's bottom. Its top margin reuses the 10-unit value
		// computed for the arena, and its bottom margin is 15 units.
		pk_text_layout_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
				RelativeLayout.TRUE);
		pk_text_layout_params.setMargins(0, pk_left_right_layout_marginbottom,
				0, pk_text_layout_marginbottom);
		pk_text_layout.setLayoutParams(pk_text_layout_params);

		RelativeLayout.LayoutParams pk_left_text_params = new RelativeLayout.LayoutParams(
				pk_text_width, RelativeLayout.LayoutParams.MATCH_PARENT);
		pk_left_text_params.setMargins(pk_left_text_marginleft, 0, 0, 0);
		pk_left_text.setLayoutParams(pk_left_text_params);

		RelativeLayout.LayoutParams pk_right_text_params = new RelativeLayout.LayoutParams(
				pk_text_width, RelativeLayout.LayoutParams.MATCH_PARENT);
		// The right title reuses the left title's 20-unit margin on its right side, so both titles
		// are inset by the same amount.
		pk_right_text_params.setMargins(0, 0, pk_left_text_marginleft, 0);
		pk_right_text_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
				RelativeLayout.TRUE);
		pk_right_text.setLayoutParams(pk_right_text_params);

	}

	private void initData() {
		pkExampleInfo = new PKExampleInfo();
		mSharedPreferences = SharedPref.getInstance("sharedpref", this);
		// userId comes from the "sharedpref" preferences file. It is used by the adapter, by the
		// request URL and by loadGoodsInfo's image URLs.
		userId = mSharedPreferences.getSharePrefString("userId", "");
		pkExampleAdapter = new PkExampleAdapter(this, userId);
		pk_example_listv.setAdapter(pkExampleAdapter);
		getPKExampleList();
	}

	private void getPKExampleList() {
		// The URL is built from HTTP_HOST plus the endpoint path and userId. AQuery shows a
		// CustomProgressDialog while the request runs.
		String url = JsonParam.getPKExampleList(Configuration.HTTP_HOST
				+ "pk/getPKExampleList.do", userId);
		aq.progress(CustomProgressDialog.createDialog(this)).ajax(url,
				String.class, new AjaxCallback<String>() {
					@Override
					public void callback(String url, String json,
							AjaxStatus status) {
						super.callback(url, json, status);
						Log.i(TAG, "getPKExampleList json = " + json);
						Message msg = handler.obtainMessage();
						// Any HTTP status other than 200 becomes LOAD_NETWORK_ERROR. A connection
						// failure (AjaxStatus.NETWORK_ERROR) gets the no-network string, and any
						// other status gets its own message.
						if (status.getCode() != 200)
						{
							msg.what = LOAD_NETWORK_ERROR;
							if (status.getCode() == AjaxStatus.NETWORK_ERROR) 
							{
								msg.obj = getResources().getString(R.string.dialog_no_net_title);
							}
							else
							{
								msg.obj = status.getMessage();
							}
							handler.sendMessage(msg);
						}
						else
						{
							JSONObject jsonObj = JsonUtils.getObject(json);			
							// A 200 body that does not parse to an object, or one that carries a
							// non-success error code, shows the get_goods_failed string.
							if (jsonObj != null) 
							{
								if (JsonUtils.getErrorCode(jsonObj) != Params.ERROR_CODE_SUCCESS)
								{
									msg.obj = getResources().getString(R.string.get_goods_failed); 
									msg.what = GET_PK_EXAMPLELIST_FAILED;
									handler.sendMessage(msg);
								}
								else
								{
									JSONArray array = JsonUtils
											.getBIZOBJ_JSONArray(jsonObj);
									try {
										// The BIZOBJ array is parsed and passed to the adapter. If
										// parsing throws JSONException, the field is not
										// reassigned and refresh is not called, so the previous
										// list and rows stay as they were.
										pkExampleInfoList = new PKExampleInfoList(
												array);
										pkExampleAdapter
												.refresh(pkExampleInfoList.getList());
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}												
							}
							else
							{
								msg.obj = getResources().getString(R.string.get_goods_failed); 
								msg.what = GET_PK_EXAMPLELIST_FAILED;
								handler.sendMessage(msg);
							}

						}
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goods_all_text: // 查看全部保险
			Intent intent_goods = new Intent();
			// The action string is the only thing in these intents that tells MainGoodsAllActivity
			// which entry point opened it: browsing all goods here, or picking the left or the
			// right side below.
			intent_goods.setAction("from_mainpk_goods");
			intent_goods.setClass(MainPkActivity.this, MainGoodsAllActivity.class);
			startActivity(intent_goods);
			break;
		case R.id.pk_imgbtn: // 打擂按钮
			// The pair goes to PkResultActivity as GoodsInfo extras, unlike the example-row path,
			// which passes only a pkResult string.
			if (leftGoodsInfo != null && rightGoodsInfo != null) {
				Intent intent_pk = new Intent();
				intent_pk.putExtra("leftGoodsInfo", leftGoodsInfo);
				intent_pk.putExtra("rightGoodsInfo", rightGoodsInfo);
				intent_pk.setClass(MainPkActivity.this, PkResultActivity.class);
				startActivity(intent_pk);
			} else {
				Toast.makeText(MainPkActivity.this, "请选择保险", Toast.LENGTH_SHORT)
						.show();
			}

			break;
		case R.id.pk_left_imgv: // 选择左边图片
			left_right = 0;
			Intent intent_left = new Intent();
			intent_left.setAction("from_mainpk_left");
			intent_left.setClass(MainPkActivity.this, MainGoodsAllActivity.class);
			startActivity(intent_left);
			break;
		case R.id.pk_right_imgv: // 选择右边图片
			left_right = 1;
			Intent intent_right = new Intent();
			intent_right.setAction("from_mainpk_right");
			intent_right.setClass(MainPkActivity.this, MainGoodsAllActivity.class);
			startActivity(intent_right);
			break;
		case R.id.know_more_text: // 了解pk平台
			Intent intent_what = new Intent();
			intent_what.setClass(MainPkActivity.this,
					WhatIsPkPlatformActivity.class);
			startActivity(intent_what);
			break;
		}
	}

	/**
	 * The handler is created with the activity on the main thread and is bound to that looper, so
	 * handleMessage runs there and can show toasts.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_PK_EXAMPLELIST_FAILED:
				// msg.obj is one of the strings set in the request callback.
				Toast.makeText(MainPkActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT)
						.show();
				break;
			case LOAD_NETWORK_ERROR:
				Toast.makeText(MainPkActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		}
	};

}
