/*
 * Shows a paged list of insurance goods, filtered by a category picked in a two-level type popup
 * and by a price range picked in a price popup. Each resume rebuilds the adapters. It then either
 * shows the cached first page and its cached filters, or resets the filters and asks the list to
 * refresh. Each load goes through loadGoodsAll, which either replaces the list or appends to it,
 * advances the cur_page offset, and on a replace saves the page and filters to ACache. Every
 * outcome is then passed to the Handler, which ends the refresh animations and shows any error.
 * Tapping a row opens the detail screen for that goods id.
 */
package com.dalsator.client.wxb.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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

public class MainGoodsAllActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = MainGoodsAllActivity.class.getSimpleName();

	/**
	 * Message codes sent from the load callback to handler; each one ends both refresh animations.
	 */
	private static final int GET_GOODS_SUCCESS = 0;
	private static final int GET_GOODS_FAILED = 1;
	private static final int LOAD_NETWORK_ERROR = 6;

	private ListView goodsListView;
	private PullToRefreshListView mPullListView;
	private GoodsAllAdapter goodsAllAdapter;

	private AQuery aq;

	private ImageButton header_back_imgbtn;
	private RelativeLayout type_layout;
	private RelativeLayout price_layout;

	private TextView insur_type_text;
	private TextView insur_price_text;
	private ListView parent_listview;
	private ListView child_listview;
	private ListView price_listview;

	private String userId;	
	private int screenWidth;

	private LinearLayout pullListLayout;
	
	private PopupWindow parentPpw;
	private PopupWindow pricePpw;
	private InsuranceChildAdapter childAdapter;
	private InsuranceParentAdapter parentAdapter;
	private InsurancePriceAdapter priceAdapter;	

	//保险类型分类数据
	ArrayList<InsuranceTypeParent> parentList;		
	//保险价格分类数据
	ArrayList<Map<String, Object>> priceList;
	/**
	 * Index of the last clicked parent row in the type popup, starting at 0 to match the default
	 * parent chosen on first opening; a click on a different parent clears the child highlight.
	 */
	private int prePosition;

	ArrayList<GoodsInfo> goodsInfos;
	ArrayList<InsuranceTypeChild> childList;

	private GoodsInfoList goodsInfoList;
	/**
	 * Goods read from ACache under "leftGoodsInfo" and "rightGoodsInfo" on each resume and handed
	 * to the adapter; either may be null.
	 */
	private GoodsInfo leftGoodsInfo, rightGoodsInfo;
	private SharedPref mSharedPreferences;

	/**
	 * cur_page grows by PAGE_SIZE per non-empty page, so it counts rows, not pages: after two full
	 * pages it is 20.
	 */
	private static final int PAGE_SIZE = 10;
	private static final int FIRST_PAGE = 0;
	/**
	 * 当前页面数
	 */
	int cur_page = 0;
	private ACache mCache;
	/**
	 * These defaults are used whenever no goods list is cached, even if cached filter values
	 * exist, so the labels match an unfiltered load.
	 */
	private String categoryId = "0";	//保险类型Id
	private String categoryName = "险种"; //保险类型名称
	private String priceName = "价格"; //保险价格名称
	/**
	 * True for a replace load (pull-down or filter change), false for an append load on scroll;
	 * loadGoodsAll copies it when it sends the request.
	 */
	private boolean isPullRefresh = true;
	/**
	 * Price bounds sent with each request; 0 and -1 are restored whenever no goods list is cached.
	 */
	private int minPrice,maxPrice;
	private String action;
	/**
	 * Ids of the cached left and right goods, left empty when that side has nothing cached.
	 */
	private String goodsIdLeft = "";
	private String goodsIdRight = "";

	/**
	 * Receives the load result after the list and adapter are updated, so both refresh indicators
	 * stop whichever way the load was started; failures toast the text carried in msg.obj.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_GOODS_SUCCESS:
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				break;
			case GET_GOODS_FAILED:
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				Toast.makeText(MainGoodsAllActivity.this,msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case LOAD_NETWORK_ERROR:
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				Toast.makeText(MainGoodsAllActivity.this,msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	/**
	 * Children of the currently selected parent type. It starts empty, so the first opening of the
	 * type popup falls back to parent 0; afterwards it keeps the last chosen parent's children.
	 */
	private ArrayList<InsuranceTypeChild> childs = new ArrayList<InsuranceTypeChild>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_all_activity);

		Log.i(TAG,"onCreate");
		aq = new AQuery(this);
		mCache= ACache.get(this);
		initView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		initData();
		
		MobclickAgent.onEventBegin(this, "stayOnInsuranceListPage");
	}
	public void initView(){
		header_back_imgbtn = (ImageButton) this.findViewById(R.id.header_back_imgbtn);
		type_layout = (RelativeLayout) this.findViewById(R.id.sift_insurance_type_layout);
		price_layout = (RelativeLayout) this.findViewById(R.id.sift_insurance_price_layout);
		
		insur_type_text = (TextView) this.findViewById(R.id.insur_type_text);
		insur_price_text = (TextView) this.findViewById(R.id.insur_price_text);

		header_back_imgbtn.setOnClickListener(this);
		type_layout.setOnClickListener(this);
		price_layout.setOnClickListener(this);
		
		mPullListView =(PullToRefreshListView) findViewById(R.id.listview);
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		goodsListView = mPullListView.getRefreshableView();
		goodsListView.setVerticalScrollBarEnabled(false);
		// The label text comes from shared preferences under "lastUpdateTime_goodall", defaulting
		// to empty.
		mPullListView.setLastUpdatedLabel(WXBApplication.mSharedPref.getSharePrefString("lastUpdateTime_goodall", ""));

		listvListener();
	}

	private void listvListener() {
		goodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MobclickAgent.onEvent(MainGoodsAllActivity.this, "clickViewInsuranceDetail");
				// position indexes goodsInfos directly, which holds only while the adapter is
				// always refreshed with goodsInfos itself, as every load path here does.
				GoodsInfo goodsInfo = goodsInfos.get(position);
				String goodsId = goodsInfo.getGoodsId();
				Intent  intent = new Intent();
				intent.setClass(MainGoodsAllActivity.this,GoodsInfoActivity.class);
				intent.putExtra("goodsId", goodsId);
				startActivity(intent);
			}
		});
	}
	/**
	 * Order matters: the adapter must exist before leftRightGoodsInfo and loadData call it, and
	 * goodsInfos is reset before any cached or fetched page fills it.
	 */
	private void initData() {
		//从share preference文件中获取用户id
		mSharedPreferences = SharedPref.getInstance("sharedpref", this);
		userId = mSharedPreferences.getSharePrefString("userId", "");

		goodsAllAdapter = new GoodsAllAdapter(this,userId);
		goodsListView.setAdapter(goodsAllAdapter);
		// The intent action picks the adapter side: 0 for the left pk entry, 1 for the right, 2
		// for the goods entry; any other or empty action leaves the adapter's default.
		action = getIntent().getAction();
		if(!TextUtils.isEmpty(action)){
			if(action.equals("from_mainpk_left")){//险种pk
				goodsAllAdapter.setSide(0);
			}else if(action.equals("from_mainpk_right")){//险种pk
				goodsAllAdapter.setSide(1);
			}else if(action.equals("from_mainpk_goods")){//险种pk
				goodsAllAdapter.setSide(2);
			}
			
		}
		
		screenWidth = Utils.getWindowWidth(this);
		parentList = InsuranceType.getParentData();//保险父级数据
		priceList = InsuranceData.getPriceData();//保险价格数据

		childAdapter = new InsuranceChildAdapter(this);
		parentAdapter = new InsuranceParentAdapter(this, parentList);
		priceAdapter = new InsurancePriceAdapter(this, priceList);
		
		goodsInfos= new ArrayList<GoodsInfo>();	

		// Registered before loadData because its no-cache path starts loading through
		// doPullRefreshing rather than calling loadGoodsAll directly.
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {    
			@Override    
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {		
				PullLoadingData();            
			}    
			@Override    
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {        
				LoadingMoreData();    
			}
		});		

		leftRightGoodsInfo();
		loadData();
	}
	/**
	 * Reads the cached comparison goods and passes both to the adapter, including nulls; the id
	 * fields change only for sides that are present.
	 */
	private void leftRightGoodsInfo() {
		leftGoodsInfo = (GoodsInfo) mCache.getAsObject("leftGoodsInfo");
		rightGoodsInfo = (GoodsInfo) mCache.getAsObject("rightGoodsInfo");
		if(leftGoodsInfo !=null){
			goodsIdLeft = leftGoodsInfo.getGoodsId();
		}
		if(rightGoodsInfo!=null){
			goodsIdRight = rightGoodsInfo.getGoodsId();
		}
		goodsAllAdapter.setGoodsInfo(leftGoodsInfo, rightGoodsInfo);
	}
	/**
	 * Restores each filter from its cached string, falling back to the default for any missing
	 * key; minPrice and maxPrice parse back because loadGoodsAll stores them with String.valueOf.
	 */
	private void loadData() {
		JSONArray goodsAllJsonArray = mCache.getAsJSONArray("goodsAllJsonArray");

		String tempCategoryId = mCache.getAsString("categoryId");
		String tempCategoryName = mCache.getAsString("categoryName");
		String tempPriceName = mCache.getAsString("priceName");
		String tempMinPrice = mCache.getAsString("minPrice");
		String tempMaxPrice = mCache.getAsString("maxPrice");

		if(tempCategoryId != null){
			categoryId = tempCategoryId;
		}else{
			categoryId = "0";
		}
		if(tempCategoryName !=null){
			categoryName = tempCategoryName;
		}else{
			categoryName = "险种";
		}
		if(tempPriceName!=null){
			priceName = tempPriceName;
		}else{
			priceName = "价格";
		}
		if(tempMinPrice!=null){
			minPrice = Integer.valueOf(tempMinPrice);
		}else{
			minPrice = 0;
		}
		if(tempMaxPrice!=null){
			maxPrice = Integer.valueOf(tempMaxPrice);
		}else{
			maxPrice = -1;
		}
		// With a cached list, the restored filters and rows are shown with no request. Without
		// one, every filter is forced back to its default before loading, so cached filters never
		// appear beside an unfiltered list.
		if(goodsAllJsonArray != null){
			loadCache(goodsAllJsonArray);
		}else{
			categoryId = "0";
			categoryName = "险种";
			priceName = "价格";
			minPrice = 0;
			maxPrice = -1;
			initGoodsData();
		}
		insur_type_text.setText(categoryName);
		insur_price_text.setText(priceName);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onEventEnd(this, "stayOnInsuranceListPage");	
	}
	/**
	 * Starts a replace load from offset FIRST_PAGE and scrolls to the top; the offset moves only
	 * when the response arrives with rows.
	 */
	public void PullLoadingData() {
		cur_page = FIRST_PAGE;
		isPullRefresh = true;
		loadGoodsAll();
		goodsListView.setSelection(0);
	}
	/**
	 * Append load: keeps cur_page, so it asks for the rows after those already shown.
	 */
	private void LoadingMoreData() {
		isPullRefresh = false;
		loadGoodsAll();
	}
	/**
	 * Clears the price bounds and asks the list to show its pull-down refresh, which leads to a
	 * replace load.
	 */
	private void initGoodsData() {
		minPrice = 0;
		maxPrice =-1;
		mPullListView.doPullRefreshing(true, 0);
	}
	
	private void loadCache(JSONArray goodsAllJsonArray) {
		try {
			goodsInfoList = new GoodsInfoList(goodsAllJsonArray);
			ArrayList<GoodsInfo> tempGoodsList = goodsInfoList.getList();
			
			goodsInfos = tempGoodsList;
			// The cache holds the first page only, so cur_page restarts from FIRST_PAGE. It moves
			// only when the cached list is non-empty, so the next scroll load starts after the
			// cached rows.
			if(tempGoodsList.size()>0){
				cur_page = FIRST_PAGE + PAGE_SIZE;
			}
			goodsAllAdapter.refresh(goodsInfos);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取分类商品JSON数据解析
	 */
	private void loadGoodsAll() {
		// The URL carries the current filters plus cur_page and PAGE_SIZE. These fields are read
		// now, so a filter must be set before the load that should use it starts.
		String url = JsonParam.getGoodsList(Configuration.HTTP_HOST+"goods/getGoodsList.do", userId, categoryId, minPrice, maxPrice, cur_page, PAGE_SIZE);
		// The response is handled in the mode of its own request, not of a later one.
		final boolean pullRefresh = isPullRefresh;
		aq.ajax(url, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				super.callback(url, json, status);
				Log.i(TAG,"goods all json = " +json);
				Message msg = handler.obtainMessage();
				// Only HTTP 200 is parsed; any other status becomes LOAD_NETWORK_ERROR below.
				if (status.getCode() == 200) {
					JSONObject jsonObj = JsonUtils.getObject(json);
					if(jsonObj != null){
						int code = JsonUtils.getErrorCode(jsonObj);
						if (code == Params.ERROR_CODE_SUCCESS) {
							JSONArray array = JsonUtils.getBIZOBJ_JSONArray(jsonObj);							
							try {
								goodsInfoList = new GoodsInfoList(array);
								ArrayList<GoodsInfo> tempGoodsList = goodsInfoList.getList();
								// Replace load: for example, after a pull with cur_page reset to 0
								// and 10 rows returned, the list becomes those 10 and cur_page
								// becomes 10. With 0 rows it stays 0.
								if(pullRefresh){
									goodsInfos = tempGoodsList;
									if(tempGoodsList.size()>0){
										cur_page = cur_page + PAGE_SIZE;
									}
									// Only replace loads write the cache, so it always holds a
									// first page together with the filters and labels that
									// produced it, which is what loadData and loadCache expect.
									mCache.remove("goodsAllJsonArray");
									mCache.put("goodsAllJsonArray", array);
									mCache.remove("categoryId");
									mCache.put("categoryId", categoryId);
									mCache.remove("categoryName");
									mCache.put("categoryName", categoryName);
									mCache.remove("minPrice");
									mCache.put("minPrice", String.valueOf(minPrice));
									mCache.remove("maxPrice");
									mCache.put("maxPrice", String.valueOf(maxPrice));
									mCache.remove("priceName");
									mCache.put("priceName", priceName);
								}else{
									// Append load: for example, with cur_page 10 and 4 rows back,
									// the list grows by 4 and cur_page becomes 20.
									goodsInfos.addAll(tempGoodsList);
									if(tempGoodsList.size()>0){
										cur_page = cur_page + PAGE_SIZE;
									}else{
										// An empty page leaves cur_page unchanged, so the next
										// scroll asks for the same offset again.
										Toast.makeText(MainGoodsAllActivity.this, R.string.nomore_goodsinfo, Toast.LENGTH_SHORT).show();
									}
								}
								// Runs only on a successful parse; on any failure goodsInfos,
								// cur_page and the cache keep their previous contents.
								goodsAllAdapter.refresh(goodsInfos);
								msg.what = GET_GOODS_SUCCESS;
								handler.sendMessage(msg);
							} catch (JSONException e) {
								e.printStackTrace();
								// A parse error, a missing JSON object and a non-success error
								// code all produce the same get_goods_failed message.
								msg.obj = getResources().getString(R.string.get_goods_failed);
								msg.what = GET_GOODS_FAILED;
								handler.sendMessage(msg);
							}

						}else{	
							msg.obj = getResources().getString(R.string.get_goods_failed);
							msg.what = GET_GOODS_FAILED;
							handler.sendMessage(msg);
						}
					}else{
						msg.obj = getResources().getString(R.string.get_goods_failed);
						msg.what = GET_GOODS_FAILED;
						handler.sendMessage(msg);
					}
				}else{
					// Only AjaxStatus.NETWORK_ERROR gets the no-network text; any other non-200
					// status shows AQuery's own status message.
					msg.what = LOAD_NETWORK_ERROR;
					if( status.getCode() == AjaxStatus.NETWORK_ERROR){
						msg.obj = getResources().getString(R.string.dialog_no_net_title);
					}else{
						msg.obj = status.getMessage();
					}
					handler.sendMessage(msg);	
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back_imgbtn:
			finish();
			break;
		case R.id.sift_insurance_type_layout://险种
			showTypePpw();
			break;
		case R.id.sift_insurance_price_layout://价格
			showPricePpw();
			break;
		default:
			break;
		}
	}

	/**
	 * Inflates a new layout and PopupWindow on each opening but reuses parentAdapter and
	 * childAdapter, so highlighted rows carry over between openings. The popup is as wide as the
	 * screen and drops below the filter bar.
	 */
	private void showTypePpw() {
		pullListLayout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.insurance_type_listview, null);
		parent_listview = (ListView)pullListLayout.findViewById(R.id.insurance_parent_listview);
		child_listview = (ListView)pullListLayout.findViewById(R.id.insurance_child_listview);

		parent_listview.setAdapter(parentAdapter);
		parentPpw = new PopupWindow(this);
		// A background drawable together with outside-touchable and focusable lets a touch outside
		// the popup close it.
		parentPpw.setBackgroundDrawable(new BitmapDrawable());
		parentPpw.setWidth(screenWidth); 
		parentPpw.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		parentPpw.setOutsideTouchable(true); 
		parentPpw.setFocusable(true);
		parentPpw.setContentView(pullListLayout); 
		parentPpw.showAsDropDown(findViewById(R.id.goods_all_sift_layout), 0, 0);

		parent_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Switching to another parent clears the child highlight, because child positions
				// from one parent mean nothing in another.
				if(prePosition != position){
					childAdapter.setSelectedPosition(-1);
				}
				prePosition = position;
				parentAdapter.setSelectedPosition(position);
				parentAdapter.notifyDataSetInvalidated();
				InsuranceTypeParent selectedParent = parentList.get(position);
				// The childs field is replaced before the child listener is set. That listener
				// reads childs when it is clicked, so it always indexes the children now on
				// screen.
				childs = selectedParent.getChildList();
				childAdapter.setChilds(childs);
				child_listview.setAdapter(childAdapter);
				child_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						InsuranceTypeChild child = childs.get(position);
						childAdapter.setSelectedPosition(position);
						childAdapter.notifyDataSetInvalidated();
						// Category id and name are set before the refresh is requested, so the
						// request and the values saved to the cache both use the new category; the
						// price filter is kept as it was.
						categoryId = child.getChildId();
						categoryName = child.getChildName();
						mPullListView.doPullRefreshing(true, 0);
						insur_type_text.setText(child.getChildName());
						parentPpw.dismiss();
					}
				});
			}
		});
		// Reopening after a parent was chosen shows that parent's children again with their
		// highlight. Its click handler is the same as the one set in the parent listener.
		if(childs != null && childs.size()>0){
			childAdapter.setChilds(childs);
			child_listview.setAdapter(childAdapter);
			childAdapter.notifyDataSetInvalidated();
			child_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					childAdapter.setSelectedPosition(position);
					childAdapter.notifyDataSetInvalidated();
					InsuranceTypeChild child = childs.get(position);
					categoryId = child.getChildId();
					categoryName = child.getChildName();
					mPullListView.doPullRefreshing(true, 0);
					insur_type_text.setText(child.getChildName());
					parentPpw.dismiss();
				}
			});
		}else{
			// Nothing chosen yet: parent 0 is highlighted and its children are shown, matching
			// prePosition's starting value.
			parentAdapter.setSelectedPosition(0);
			parentAdapter.notifyDataSetInvalidated();
			InsuranceTypeParent parent = parentList.get(0);
			childs = parent.getChildList();
			childAdapter.setChilds(childs);
			child_listview.setAdapter(childAdapter);
			child_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					childAdapter.setSelectedPosition(position);
					childAdapter.notifyDataSetInvalidated();
					InsuranceTypeChild child = childs.get(position);
					categoryId = child.getChildId();
					categoryName = child.getChildName();
					mPullListView.doPullRefreshing(true, 0);
					insur_type_text.setText(child.getChildName());
					parentPpw.dismiss();
				}
			});
		}	
	}
	
	/**
	 * Builds a fresh price popup each time on the shared priceAdapter. The selected row is not
	 * highlighted, so only the header label shows the current range.
	 */
	private void showPricePpw() {
		pullListLayout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.insurance_price_layout, null);
		price_listview = (ListView)pullListLayout.findViewById(R.id.insurance_price_listview);

		price_listview.setAdapter(priceAdapter);
		pricePpw = new PopupWindow(this);
		pricePpw.setBackgroundDrawable(new BitmapDrawable());
		pricePpw.setWidth(screenWidth); 
		pricePpw.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		pricePpw.setOutsideTouchable(true); 
		pricePpw.setFocusable(true);
		pricePpw.setContentView(pullListLayout); 
		pricePpw.showAsDropDown(findViewById(R.id.goods_all_sift_layout), 0, 0);
		pricePpw.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {	
			}
		});
		price_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each price row map must hold Integer "startPrice" and "endPrice" and a String
				// "insurancePrice"; all three are set before the refresh so the request uses the
				// new range, while the category filter is kept.
				Map<String, Object> map = priceList.get(position);
				minPrice = (Integer) map.get("startPrice");
				maxPrice = (Integer) map.get("endPrice");	
				priceName = (String) map.get("insurancePrice");
				insur_price_text.setText(map.get("insurancePrice").toString());
				mPullListView.doPullRefreshing(true, 0);
				pricePpw.dismiss();
			}
		});
	}
	
}
