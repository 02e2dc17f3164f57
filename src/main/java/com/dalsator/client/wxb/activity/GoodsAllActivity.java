/*
 * Shows insurance goods as a pull-to-refresh list, filtered by a category id and a price range,
 * and loads them from the server one page at a time. Two drop-down popups let the user pick a
 * category (parent list, then child list) or a price bracket. Each pick writes the filter fields
 * and starts a pull-down refresh, which resets the page offset and reloads the list. Each response
 * updates goodsInfos and the adapter, then posts a message to handler, which ends both refresh
 * animations and shows a toast on failure. Goods cached under "leftGoodsInfo" and "rightGoodsInfo"
 * in ACache are handed to the adapter as well.
 */
package com.dalsator.client.wxb.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsator.client.wxb.R;
import com.dalsator.client.wxb.adapter.GoodsAllAdapter;
import com.dalsator.client.wxb.adapter.InsuranceChildAdapter;
import com.dalsator.client.wxb.adapter.InsuranceParentAdapter;
import com.dalsator.client.wxb.adapter.InsurancePriceAdapter;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dalsator.client.wxb.api.JsonParam;
import com.dalsator.client.wxb.custom.PullToRefreshBase;
import com.dalsator.client.wxb.custom.PullToRefreshListView;
import com.dalsator.client.wxb.data.InsuranceData;
import com.dalsator.client.wxb.data.InsuranceType;
import com.dalsator.client.wxb.entity.GoodsInfo;
import com.dalsator.client.wxb.entity.GoodsInfoList;
import com.dalsator.client.wxb.entity.InsuranceTypeChild;
import com.dalsator.client.wxb.entity.InsuranceTypeParent;
import com.dalsator.client.wxb.sharedpref.SharedPref;
import com.dalsator.client.wxb.utils.ACache;
import com.dalsator.client.wxb.utils.Configuration;
import com.dalsator.client.wxb.utils.JsonUtils;
import com.dalsator.client.wxb.utils.Log;
import com.dalsator.client.wxb.utils.Utils;
import com.dalsator.client.wxb.utils.Params;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品分类界面
 */
public class GoodsAllActivity extends BaseActivity implements OnClickListener {
	/**
	 * Starting offset sent to the server. loadGoodsAll adds PAGE_SIZE to it after each non-empty
	 * response.
	 */
	private final static int FIRST_PAGE = 0;
	/**
	 * The three message codes are only compared against each other in handler.
	 */
	private final static int GET_GOODS_SUCCESS = 0;
	private final static int GET_GOODS_FAILED = 1;
	private final static int LOAD_NETWORK_ERROR = 6;
	private final static String TAG = GoodsAllActivity.class.getSimpleName();

	private final static int PAGE_SIZE = 10;
	private PullToRefreshListView mPullListView;
	private ListView goodsListView;

	/**
	 * Sent unchanged as the category filter. "0" is the value every "all" path sets.
	 */
	private String categoryId = "0"; // 保险的类别id号
	private ArrayList<GoodsInfo> goodsInfos;
	private GoodsAllAdapter goodsAllAdapter;
	/**
	 * Tells the next response whether to replace the list (pull-down) or append to it (pull-up).
	 * It is copied into a final local before each request.
	 */
	private boolean isPullRefresh = true;
	private int cur_page = FIRST_PAGE;
	private GoodsInfoList goodsInfoList;
	private String action;

	private ImageButton header_back_imgbtn;
	private RelativeLayout type_layout, price_layout;
	private PopupWindow parentPpw, pricePpw;
	private ListView parent_listview, child_listview, price_listview;
	private InsuranceParentAdapter parentAdapter;
	private InsuranceChildAdapter childAdapter;
	private InsurancePriceAdapter priceAdapter;
	private int screenWidth;
	private ArrayList<InsuranceTypeParent> parentList;
	private ArrayList<InsuranceTypeChild> childList;
	private ArrayList<Map<String, Object>> priceList;
	/**
	 * Kept across popup openings so the child list last shown can be rebuilt the next time the
	 * type popup opens.
	 */
	private ArrayList<InsuranceTypeChild> childs; // 子类别
	/**
	 * Last tapped parent row in the type popup. When a different parent is tapped, the child
	 * selection is cleared.
	 */
	private int prePosition;
	private String categoryName = "险种";
	private String priceName = "价格";
	private int minPrice; // 最低价位
	private int maxPrice; // 最高价位
	private TextView insur_type_text, insur_price_text;
	private LinearLayout pullListLayout;
	private SharedPref mSharedPreferences;
	private AQuery aq;
	private String userId;
	private GoodsInfo leftGoodsInfo; // 缓存中左边的商品信息
	private GoodsInfo rightGoodsInfo;// 缓存中右边的商品信息
	private ACache mCache;
	/**
	 * Stay empty unless the matching cached goods exist.
	 */
	private String goodsIdLeft = ""; // 左边商品的id
	private String goodsIdRight = ""; // 右边商品的id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_all_activity);
		aq = new AQuery(this);
		mCache = ACache.get(this);
		initView();
		initData();
	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		header_back_imgbtn = (ImageButton) findViewById(R.id.header_back_imgbtn);
		type_layout = (RelativeLayout) findViewById(R.id.sift_insurance_type_layout);
		price_layout = (RelativeLayout) findViewById(R.id.sift_insurance_price_layout);
		insur_type_text = (TextView) findViewById(R.id.insur_type_text);
		insur_price_text = (TextView) findViewById(R.id.insur_price_text);

		header_back_imgbtn.setOnClickListener(this);
		type_layout.setOnClickListener(this);
		price_layout.setOnClickListener(this);
		mPullListView = (PullToRefreshListView) findViewById(R.id.listview);
		// Loading more comes from scrolling to the bottom, not from pulling up; both routes reach
		// onPullUpToRefresh and then LoadingMoreData.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		goodsListView = mPullListView.getRefreshableView();
		goodsListView.setVerticalScrollBarEnabled(false);
		// Reads the last-refresh label saved under "lastUpdateTime_goodall" and uses an empty
		// label when nothing is saved.
		mPullListView.setLastUpdatedLabel(WXBApplication.mSharedPref
				.getSharePrefString("lastUpdateTime_goodall", ""));
		listvListener();
	}

	/**
	 * 对listview进行监听
	 */
	private void listvListener() {
		goodsListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MobclickAgent.onEvent(GoodsAllActivity.this,
						"clickViewInsuranceDetail");
				// Indexes goodsInfos directly, so the list must keep the same order as the
				// adapter's data. Both are set from the same list in loadGoodsAll.
				GoodsInfo goodsInfo = goodsInfos.get(position);
				String goodsId = goodsInfo.getGoodsId();
				Intent intent = new Intent();
				intent.setClass(GoodsAllActivity.this, GoodsInfoActivity.class);
				intent.putExtra("goodsId", goodsId);
				startActivity(intent);
			}
		});
	}

	/**
	 * 初始数据
	 */
	private void initData() {
		action = getIntent().getAction();
		// userId is read before the adapter is built and is sent with every goods request.
		mSharedPreferences = SharedPref.getInstance("sharedpref", this);
		userId = mSharedPreferences.getSharePrefString("userId", "");

		goodsAllAdapter = new GoodsAllAdapter(this, userId);
		// Side 2: a row's PK button opens the PK dialog instead of filling the left or right side.
		goodsAllAdapter.setSide(2); // 设置item的2块
		goodsListView.setAdapter(goodsAllAdapter);
		screenWidth = Utils.getWindowWidth(this);
		parentList = InsuranceType.getParentData();
		// Each price entry is a map; the price popup reads its "startPrice", "endPrice" and
		// "insurancePrice" keys.
		priceList = InsuranceData.getPriceData();
		childAdapter = new InsuranceChildAdapter(this);
		parentAdapter = new InsuranceParentAdapter(this, parentList);
		priceAdapter = new InsurancePriceAdapter(this, priceList);
		// Starts empty so a load-more append before the first successful refresh has a list to add
		// to.
		goodsInfos = new ArrayList<GoodsInfo>();

		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						PullLoadingData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						LoadingMoreData();
					}
				});
		// The intent action picks the starting category. A null action keeps the field defaults
		// ("0", "险种", "价格"). An unknown action gets the same values as "action_all".
		if (action != null) {
			 if (action.equals("action_all")) {
				categoryId = "0";
				categoryName = "险种";
				priceName = "价格";
				minPrice = 0;
				maxPrice = -1;
			} else if (action.equals("action_travel")) {
				categoryId = "2";
				categoryName = "旅游险";
				priceName = "价格";
				minPrice = 0;
				maxPrice = -1;
			} else if (action.equals("action_accident")) {
				categoryId = "1";
				categoryName = "意外险";
				priceName = "价格";
				minPrice = 0;
				maxPrice = -1;
			}else{
				categoryId = "0";
				categoryName = "险种";
				priceName = "价格";
				minPrice = 0;
				maxPrice = -1;
			}
		}
		// The refresh is started before the filter labels are written and before the cached
		// left/right goods are given to the adapter.
		initGoodsData();
		insur_type_text.setText(categoryName);
		insur_price_text.setText(priceName);
		leftRightGoodsInfo();
	}
	/**
	 * 从缓存中读取左右两边的商品信息
	 */
	private void leftRightGoodsInfo() {
		// Either entry may be missing from the cache; the adapter then receives null for that
		// side.
		leftGoodsInfo = (GoodsInfo) mCache.getAsObject("leftGoodsInfo");
		rightGoodsInfo = (GoodsInfo) mCache.getAsObject("rightGoodsInfo");
		if(leftGoodsInfo != null){
			goodsIdLeft = leftGoodsInfo.getGoodsId();
		}
		if(rightGoodsInfo != null){
			goodsIdRight = rightGoodsInfo.getGoodsId();
		}
		goodsAllAdapter.setGoodsInfo(leftGoodsInfo, rightGoodsInfo);
	}
	/**
	 * 重置价格区间并开始下拉刷新
	 */
	private void initGoodsData() {
		// Puts the price filter back to the same 0 / -1 pair that every action branch sets before
		// the refresh starts.
		minPrice = 0;
		maxPrice = -1;
		// Shows the pull-down animation and fires the refresh listener, which leads to
		// PullLoadingData.
		mPullListView.doPullRefreshing(true, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		MobclickAgent.onEventBegin(this, "stayOnInsuranceListPage");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "onPause");
		MobclickAgent.onEventEnd(this, "stayOnInsuranceListPage");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
	}

	/**
	 * 下拉刷新，重新加载数据
	 */
	public void PullLoadingData() {
		// A refresh always restarts from offset 0, whatever earlier load-more calls advanced it
		// to.
		cur_page = FIRST_PAGE;
		isPullRefresh = true;
		loadGoodsAll();
		// Scrolls to the top so the reloaded first page is in view.
		goodsListView.setSelection(0);
	}

	/*
	 * 
	 * 上拉加载更多数据
	 */
	private void LoadingMoreData() {
		// cur_page is left as the last successful response set it, so the request asks for the
		// next block.
		isPullRefresh = false;
		loadGoodsAll();
	}

	/**
	 * 通过网络请求获取商品信息
	 */
	private void loadGoodsAll() {
		// Builds the request URL from the current filter fields and offset. A filter changed while
		// a request is in flight only affects the next request.
		String url = JsonParam.getGoodsList(
				Configuration.HTTP_HOST + "goods/getGoodsList.do", userId,
				categoryId, minPrice, maxPrice, cur_page, PAGE_SIZE);
		// The response is handled in the mode of its own request, not of a later one.
		final boolean pullRefresh = isPullRefresh;
		aq.ajax(url, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {
				super.callback(url, json, status);
				Log.i(TAG, "goods all json = " + json);

				Message msg = handler.obtainMessage();
				// Any HTTP code other than 200 ends as LOAD_NETWORK_ERROR. Only
				// AjaxStatus.NETWORK_ERROR gets the localized no-network text; every other code
				// shows the status message.
				if(status.getCode()!=200){
					msg.what = LOAD_NETWORK_ERROR;
					if(status.getCode() == AjaxStatus.NETWORK_ERROR){
						msg.obj  = getResources().getString(R.string.dialog_no_net_title);
					}else{
						msg.obj = status.getMessage();
					}
					handler.sendMessage(msg);
				}else{
					JSONObject jsonObj = JsonUtils.getObject(json);
					if (jsonObj != null) {
						if (JsonUtils.getErrorCode(jsonObj) == Params.ERROR_CODE_SUCCESS) {
							JSONArray array = JsonUtils
									.getBIZOBJ_JSONArray(jsonObj);
							try {
								goodsInfoList = new GoodsInfoList(array);
								ArrayList<GoodsInfo> tempGoodsList = goodsInfoList
										.getList();
								// Refresh replaces the whole list; load-more appends to it.
								// Example: a refresh returns 10 items, so cur_page goes 0 to 10. A
								// load-more returns 4, so it goes to 20, because it always adds
								// PAGE_SIZE, not the item count. An empty load-more leaves the
								// offset alone and shows the "no more" toast.
								if (pullRefresh) {
									goodsInfos = tempGoodsList;
									// An empty refresh leaves cur_page at 0, so the next load-more
									// asks for the first block again.
									if (tempGoodsList.size() > 0) {
										cur_page = cur_page + PAGE_SIZE;
									}
								} else {
									goodsInfos.addAll(tempGoodsList);
									if (tempGoodsList.size() > 0) {
										cur_page = cur_page + PAGE_SIZE;
									} else {
										Toast.makeText(GoodsAllActivity.this,
												R.string.nomore_goodsinfo,
												Toast.LENGTH_SHORT).show();
									}
								}
								// The adapter is refreshed before the success message is sent, so
								// the list is updated before the refresh animation stops.
								goodsAllAdapter.refresh(goodsInfos);
								msg.what = GET_GOODS_SUCCESS;
								handler.sendMessage(msg);
							} catch (JSONException e) {
								e.printStackTrace();
								msg.obj = getResources().getString(
										R.string.get_goods_failed);
								msg.what = GET_GOODS_FAILED;
								handler.sendMessage(msg);
							}
						} else {
							msg.obj = getResources().getString(
									R.string.get_goods_failed);
							msg.what = GET_GOODS_FAILED;
							handler.sendMessage(msg);
						}
					} else {
						msg.obj = getResources().getString(
								R.string.get_goods_failed);
						msg.what = GET_GOODS_FAILED;
						handler.sendMessage(msg);
					}
				}
			}
		});
	}

	/**
	 * One handler serves both refresh directions, so every case ends both the pull-down and the
	 * pull-up state instead of tracking which one is running.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case GET_GOODS_SUCCESS:
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				break;
			case GET_GOODS_FAILED:
			case LOAD_NETWORK_ERROR:
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				// Failure messages always carry a String in obj; a message with a null obj would
				// throw here.
				Toast.makeText(GoodsAllActivity.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}

	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.header_back_imgbtn:
			finish();
			break;
		case R.id.sift_insurance_type_layout:
			showTypePpw();
			break;
		case R.id.sift_insurance_price_layout:
			showPricePpw();
			break;

		default:
			break;
		}
	}

	/**
	 * 显示险种类型
	 */
	private void showTypePpw() {
		// The layout, list views and popup are rebuilt on every opening. The adapters and childs
		// are kept in fields, so selections survive between openings.
		pullListLayout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.insurance_type_listview, null);
		parent_listview = (ListView) pullListLayout
				.findViewById(R.id.insurance_parent_listview);
		child_listview = (ListView) pullListLayout
				.findViewById(R.id.insurance_child_listview);

		parent_listview.setAdapter(parentAdapter);
		parentPpw = new PopupWindow(this);
		// A background drawable is set so that, together with outside touch, tapping outside the
		// popup dismisses it.
		parentPpw.setBackgroundDrawable(new BitmapDrawable());
		parentPpw.setWidth(screenWidth);
		parentPpw.setHeight(LayoutParams.WRAP_CONTENT);
		parentPpw.setOutsideTouchable(true);
		parentPpw.setFocusable(true);
		parentPpw.setContentView(pullListLayout);
		parentPpw.showAsDropDown(findViewById(R.id.goods_all_sift_layout), 0, 0);

		parent_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// prePosition starts at 0, so the first tap on the first parent keeps any earlier
				// child selection.
				if (prePosition != position) {
					childAdapter.setSelectedPosition(-1);
				}
				prePosition = position;
				childs = new ArrayList<InsuranceTypeChild>();
				parentAdapter.setSelectedPosition(position);
				parentAdapter.notifyDataSetInvalidated();
				InsuranceTypeParent selectedParent = parentList.get(position);
				childs = selectedParent.getChildList();

				childAdapter.setChilds(childs);
				child_listview.setAdapter(childAdapter);

				// This listener is attached again on each parent tap. It reads the childs field,
				// which this parent tap has just set.
				child_listview.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						InsuranceTypeChild child = childs.get(position);
						childAdapter.setSelectedPosition(position);
						childAdapter.notifyDataSetInvalidated();
						categoryId = child.getChildId();
						categoryName = child.getChildName();
						// Starts a refresh with the new category; cur_page is reset in
						// PullLoadingData.
						mPullListView.doPullRefreshing(true, 0);
						insur_type_text.setText(child.getChildName());
						parentPpw.dismiss();
					}
				});
			}
		});

		// childs is non-null once a parent has been tapped in an earlier opening, so that child
		// list is shown again. Otherwise the parent row is chosen from the intent action.
		if (childs != null) {
			childAdapter.setChilds(childs);
			child_listview.setAdapter(childAdapter);
			childAdapter.notifyDataSetInvalidated();
			child_listview.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					childAdapter.setSelectedPosition(position);
					childAdapter.notifyDataSetInvalidated();
					InsuranceTypeChild child = childs.get(position);
					categoryId = child.getChildId();
					// categoryName is not written here, so it keeps its earlier value while the
					// label shows the new child.
					mPullListView.doPullRefreshing(true, 0);
					insur_type_text.setText(child.getChildName());
					parentPpw.dismiss();
				}
			});
		} else {
			InsuranceTypeParent parent = new InsuranceTypeParent();
			// "action_travel" selects parent row 1. "action_all" and "action_accident" both select
			// row 0. Any other action leaves a new, empty InsuranceTypeParent.
			if ("action_all".equals(action)) {
				parentAdapter.setSelectedPosition(0);
				parent = parentList.get(0);
			} else if ("action_travel".equals(action)) {
				parentAdapter.setSelectedPosition(1);
				parent = parentList.get(1);
			} else if ("action_accident".equals(action)) {
				parentAdapter.setSelectedPosition(0);
				parent = parentList.get(0);
			}

			childs = new ArrayList<InsuranceTypeChild>();
			parentAdapter.notifyDataSetInvalidated();
			// Overwrites the empty list made two lines up with the chosen parent's children.
			childs = parent.getChildList();

			childAdapter.setChilds(childs);
			child_listview.setAdapter(childAdapter);
			child_listview.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					childAdapter.setSelectedPosition(position);
					childAdapter.notifyDataSetInvalidated();
					InsuranceTypeChild child = childs.get(position);
					categoryId = child.getChildId();
					mPullListView.doPullRefreshing(true, 0);
					insur_type_text.setText(child.getChildName());
					parentPpw.dismiss();
				}
			});
		}
	}

	/**
	 * 显示价格ppw
	 */
	private void showPricePpw() {
		pullListLayout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.insurance_price_layout, null);
		price_listview = (ListView) pullListLayout
				.findViewById(R.id.insurance_price_listview);
		// priceAdapter and priceList are created once in initData, so the same entries are shown
		// at every opening.
		price_listview.setAdapter(priceAdapter);
		pricePpw = new PopupWindow(this);
		pricePpw.setBackgroundDrawable(new BitmapDrawable());
		pricePpw.setWidth(screenWidth);
		pricePpw.setHeight(LayoutParams.WRAP_CONTENT);
		pricePpw.setOutsideTouchable(true);
		pricePpw.setFocusable(true);
		pricePpw.setContentView(pullListLayout);
		pricePpw.showAsDropDown(findViewById(R.id.goods_all_sift_layout), 0, 0);
		// The dismiss listener does nothing; the price is applied only when a row is tapped.
		pricePpw.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
			}
		});
		price_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Map<String, Object> map = priceList.get(position);
				// The map values are cast straight to Integer. A missing key fails at unboxing and
				// a value of another type fails at the cast.
				minPrice = (Integer) map.get("startPrice");
				maxPrice = (Integer) map.get("endPrice");
				priceName = (String) map.get("insurancePrice");

				insur_price_text.setText(map.get("insurancePrice").toString());
				// Starts a refresh with the new price range. The category filter is left as it is,
				// so both filters apply together.
				mPullListView.doPullRefreshing(true, 0);
				pricePpw.dismiss();
			}
		});
	}
}
