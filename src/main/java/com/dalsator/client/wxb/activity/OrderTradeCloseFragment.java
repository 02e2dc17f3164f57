/*
 * Shows the current user's orders with status 4 in a pull-to-refresh list, fetched ten per
 * request. After wiring the list and adapter, onActivityCreated shows the array cached under
 * "orderCloseJsonArray", or else starts a pull-down refresh. Pull-down and scroll-to-bottom set
 * cur_page and isPullRefresh and then call loadAllOrder, which reads those fields together with
 * orderState. The AQuery callback updates orderInfos, the adapter and the cache, then posts a code
 * to handler, which closes the refresh indicators and shows a toast when a message is given.
 */
package com.dalsator.client.wxb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dalsator.client.wxb.R;
import com.dalsator.client.wxb.adapter.OrderAllAdapter;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dalsator.client.wxb.api.JsonParam;
import com.dalsator.client.wxb.custom.PullToRefreshBase;
import com.dalsator.client.wxb.custom.PullToRefreshListView;
import com.dalsator.client.wxb.entity.OrderInfo;
import com.dalsator.client.wxb.entity.OrderInfoList;
import com.dalsator.client.wxb.sharedpref.SharedPref;
import com.dalsator.client.wxb.utils.ACache;
import com.dalsator.client.wxb.utils.Configuration;
import com.dalsator.client.wxb.utils.JsonUtils;
import com.dalsator.client.wxb.utils.Log;
import com.dalsator.client.wxb.utils.Params;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单页面 状态为 4 的订单列表
 */
public class OrderTradeCloseFragment extends Fragment{
	private static final String TAG = OrderAllFragment.class.getSimpleName();
	private SharedPref mSharedPref;
	/*缓存*/
	private ACache mCache;
	private String userId;
	private PullToRefreshListView mPullListView;
	private ListView order_all_listview;
	/** 页面状态 */
	private int orderState;
	private OrderInfoList orderInfoList;
	/**
	 * Must match the adapter contents, because item clicks index this list by row position.
	 */
	private ArrayList<OrderInfo> orderInfos = new ArrayList<OrderInfo>();
	
	private OrderAllAdapter orderAllAdapter;

	/** 是否是下拉刷新*/
	private boolean isPullRefresh = true;
	/**
	 * Grows by PAGE_SIZE after each non-empty page (0, 10, 20…), however many orders that page
	 * returned.
	 */
	int cur_page = 0;
	private static final int FIRST_PAGE = 0;
	private final static int PAGE_SIZE = 10;
    private final int CLOSE_STATUS = 4;
    
    private AQuery aq;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built in onCreate so the first request in onActivityCreated can use it.
		aq = new AQuery(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.order_close_activity, container,  
                false); 
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mCache = ACache.get(getActivity());
		mSharedPref = SharedPref.getInstance("sharedpref", getActivity());
		userId = mSharedPref.getSharePrefString("userId", "");
		// loadAllOrder sends this value as the status, so it must be set before the first refresh
		// below.
		orderState = CLOSE_STATUS;
		mPullListView = (PullToRefreshListView) getView().findViewById(R.id.close_listview);
		// 设置是否可以上拉加载
		mPullListView.setPullLoadEnabled(false);
		// 设置是否可以滚动到底部加载
		mPullListView.setScrollLoadEnabled(true);
		
		order_all_listview = mPullListView.getRefreshableView();
		order_all_listview.setVerticalScrollBarEnabled(false);
		// 设置上次更新时间
		mPullListView.setLastUpdatedLabel(WXBApplication.mSharedPref
				.getSharePrefString("lastUpdateTime_goodall", ""));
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
		
		orderAllAdapter = new OrderAllAdapter(getActivity(), userId);
		order_all_listview.setAdapter(orderAllAdapter);
		order_all_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position is used as a direct index, so orderInfos must be the list the
				// adapter shows.
				OrderInfo orderInfo = orderInfos.get(position);
				String orderId = orderInfo.getOrderId();
				Intent intent = new Intent();
				intent.putExtra("orderId", orderId);
				intent.setClass(getActivity(), OrderDetailActivity.class);
				startActivity(intent);
			}
		});
		
		// When a cached first page exists it is shown, and no request is made until the user pulls
		// down or scrolls.
		JSONArray orderAllJsonArray = mCache.getAsJSONArray("orderCloseJsonArray");
		if(null != orderAllJsonArray){
			loadOrderCache(orderAllJsonArray);
		} else {
			initOrdersData();
		}
	}
	
	/**
	 * Goes through the list widget rather than calling loadAllOrder directly.
	 */
	private void initOrdersData() {
		mPullListView.doPullRefreshing(true, 0);
	}
	
	private void loadOrderCache(JSONArray orderAllJsonArray) {
		try {
			orderInfoList = new OrderInfoList(orderAllJsonArray);
			orderInfos = orderInfoList.getList();
			if (orderInfos.size() > 0){
				// The restored page counts as loaded, so scrolling next requests position 10.
				cur_page = PAGE_SIZE;
			}
			orderAllAdapter.refresh(orderInfos);
		} catch (JSONException e) {
			// If parsing fails, the list stays empty and cur_page stays at 0.
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 下拉刷新 获取最新数据
	 */
	public void PullLoadingData(){
		// Starting again from 0 fetches the newest orders.
		cur_page = FIRST_PAGE;
		// Read by the callback, so it must be set before the request is sent.
		isPullRefresh = true;
		//回到顶部
		order_all_listview.setSelection(0);
		loadAllOrder();
	}
	
	/**
	 * 上拉刷新 获取更多数据
	 */
	private void LoadingMoreData(){
		// cur_page is kept, so the request continues after the orders already loaded.
		isPullRefresh = false;
		loadAllOrder();
	}
	
	private static final int REFRESH_ORDERS_OK = 0;
	private static final int REFRESH_ORDERS_FAILED = 1;
	private static final int REFRESH_NETWORK_ERROR = 5;
	/** 网络加载失败 */  
	private static final int LOAD_NETWORK_ERROR = 6;
	/** 上拉加载无更多数据 */  
	private static final int CONTENT_NO_MORE = 14;
	
	/** 加载订单成功 */  
	private static final int GET_ORDERS_SUCCESS = 13;

	private void loadAllOrder(){
		// Sends orderState (4), the current cur_page and a size of 10.
		String url = JsonParam.getUserOrderList(Configuration.HTTPS_HOST + "order/getUserOrderList.do", userId, orderState,  cur_page, PAGE_SIZE);
		aq.ajax( url, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				super.callback(url, json, status);	
				Log.i(TAG, "order all json = " + json);
				Message msg = handler.obtainMessage();
				// A non-200 status ends here. The connection-failure code gets the no-network
				// text; any other code gets the status message.
				if (status.getCode() !=200) {
					msg.what = LOAD_NETWORK_ERROR;
					if(status.getCode() == AjaxStatus.NETWORK_ERROR){
						msg.obj = getResources().getString(R.string.dialog_no_net_title);
					} else {
						msg.obj = status.getMessage();
					}
					handler.sendMessage(msg);
					return;
				}
				
				JSONObject jsonObj = JsonUtils.getObject(json);
				if (jsonObj != null) {
					int errorCode = JsonUtils.getErrorCode(jsonObj);
					if ( errorCode == Params.ERROR_CODE_SUCCESS ) {// 返回成功
						JSONArray array= JsonUtils.getBIZOBJ_JSONArray(jsonObj);
						try {
							orderInfoList = new OrderInfoList(array);
							ArrayList<OrderInfo> tempOrderInfos = orderInfoList.getList();
							// 下拉刷新
							if (isPullRefresh) {
								// Replaces the whole list. The adapter gets the new reference at
								// the refresh below.
								orderInfos = tempOrderInfos;
								if(tempOrderInfos.size() > 0){
									// For example, a first page of 10 orders moves cur_page from 0
									// to 10, and an empty page leaves it at 0.
									cur_page += PAGE_SIZE;
								}
								//清除缓存
								mCache.remove("orderCloseJsonArray");
								//缓存订单数据
								mCache.put("orderCloseJsonArray", array);
							} else {// 上拉加载
								// An empty extra page shows order_nomore and returns early, so
								// neither the adapter nor cur_page changes.
								if(tempOrderInfos.size() == 0){
									msg.obj = getResources().getString(R.string.order_nomore);
									msg.what = CONTENT_NO_MORE;
									handler.sendMessage(msg);
									return;
								}
								
								// Appends to the existing list, so the earlier rows keep their
								// positions.
								orderInfos.addAll(tempOrderInfos);	
								if(tempOrderInfos.size() > 0){
									cur_page += PAGE_SIZE;
								}
							}
							orderAllAdapter.refresh(orderInfos);
							msg.what = GET_ORDERS_SUCCESS;
							handler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(REFRESH_ORDERS_FAILED);
						}
					} else {
						// A non-success error code only closes the indicators, without a toast.
						msg.what = REFRESH_ORDERS_OK;
						handler.sendMessage(msg);
					}
				} else {// 返回错误
					// A body that could not be parsed into an object is handled the same way.
					handler.sendEmptyMessage(REFRESH_ORDERS_FAILED);
				}				
			}
		});
	}
	/**
	 * Closes both indicators for every code, since it is not known which gesture started the load.
	 * Two codes also show a toast.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			/** 加载完成 */
			case GET_ORDERS_SUCCESS:
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				break;
			// 服务器返回错误码
			case REFRESH_ORDERS_FAILED:
			case REFRESH_ORDERS_OK:
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				break;
			case CONTENT_NO_MORE:
				// For this code the callback always sets msg.obj before sending.
				Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				break;
			case LOAD_NETWORK_ERROR:
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	
}
