/*
 * Lists every order of the stored user with paging, and opens an order's details when a row is
 * tapped. On start it shows the last saved first page from ACache if there is one; otherwise it
 * starts a pull-down refresh. Pull-down and load-more both reach loadAllOrder, which tells them
 * apart by isPullRefresh and uses cur_page as the running position in the list. The request
 * callback updates orderInfos and the adapter, then posts a code to the handler, which closes the
 * refresh indicators and shows any toast. A broadcast with the action
 * "refresh_order_boradcast_receiver" starts the refresh again.
 */
package com.dalsator.client.wxb.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.dalsator.client.wxb.R;
import com.dalsator.client.wxb.adapter.OrderAllAdapter;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dalsator.client.wxb.api.JsonParam;
import com.dalsator.client.wxb.custom.PullToRefreshBase;
import com.dalsator.client.wxb.custom.PullToRefreshBase.OnRefreshListener;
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
 * 全部订单
 */
public class OrderAllFragment extends Fragment {
	private static final String TAG = OrderAllFragment.class.getSimpleName();
	private static final int REFRESH_ORDERS_OK = 0; 
	private static final int REFRESH_ORDERS_FAILED = 1; 
	private static final int REFRESH_NETWORK_ERROR =5;
	private static final int LOAD_NETWORK_ERROR =6;
	private static final int GET_ORDERS_SUCCESS =13;
	private static final int CONTENT_NO_MORE =14;
	private static final int FIRST_PAGE = 0;
	private static final int PAGE_SIZE = 10;
	/**
	 * Set by PullLoadingData and LoadingMoreData just before each request; the callback reads it
	 * to decide whether to replace or append.
	 */
	private boolean isPullRefresh = true;
	/**
	 * Position sent with each request; it grows by PAGE_SIZE after each non-empty page, so it runs
	 * 0, 10, 20 and so on.
	 */
	int cur_page = 0;
	private final int ALL_STATUS=0;
	private OrderInfoList orderInfoList;
	/**
	 * The list the adapter shows; row clicks index into it, so it must stay the same list that was
	 * last passed to orderAllAdapter.refresh.
	 */
	private ArrayList<OrderInfo> orderInfos = new ArrayList<OrderInfo>();
	private OrderAllAdapter orderAllAdapter;
	private ListView order_all_listview;
	private ACache mCache;	
	private int orderState;
	private String userId;
	private AQuery aq;
	private SharedPref mSharedPref;
	private PullToRefreshListView mPullListView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aq= new AQuery(getActivity());
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.order_all_activity,
				container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registered each time the activity is created; onDestroyView undoes it.
		registerBoradcastReceiver();
		mCache = ACache.get(getActivity());
		mSharedPref = SharedPref.getInstance("sharedpref",  getActivity());
		userId = mSharedPref.getSharePrefString("userId", "");
		mPullListView = (PullToRefreshListView) getView().findViewById(R.id.all_listview);
		// Pull-up loading is turned off and scroll loading is on; pull-down events go to
		// PullLoadingData and pull-up (load more) events go to LoadingMoreData.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		order_all_listview = mPullListView.getRefreshableView();
		order_all_listview.setVerticalScrollBarEnabled(false);
		mPullListView.setLastUpdatedLabel(WXBApplication.mSharedPref.getSharePrefString("lastUpdateTime_goodall", ""));
		mPullListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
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
		orderAllAdapter=new OrderAllAdapter(getActivity(),userId);
		order_all_listview.setAdapter(orderAllAdapter);
		order_all_listview.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Works because every adapter refresh is given orderInfos itself, so list
				// positions match this list.
				OrderInfo orderInfo = orderInfos.get(position); 
				String orderId = orderInfo.getOrderId();
				Intent intent = new Intent();
				intent.putExtra("orderId", orderId);
				intent.setClass(getActivity(), OrderDetailActivity.class);
				startActivity(intent);
			}
		});
		// A cached first page is shown without a network request; the user must pull down to get
		// fresh data.
		JSONArray orderAllJsonArray=mCache.getAsJSONArray("orderAllJsonArray");
		if(orderAllJsonArray!= null){
			loadOrderCache(orderAllJsonArray);
		}else{
			initOrdersData();
		}
	}
	
	public void initOrdersData() {
		// Asks the list to run a pull-down refresh, so the same path as a user's pull-down is
		// used.
		mPullListView.doPullRefreshing(true, 0);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast with the registered action reloads from the first page.
			if (intent.getAction().equals("refresh_order_boradcast_receiver")) {
				initOrdersData();
			}
		}
	};

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("refresh_order_boradcast_receiver");
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	public void onDestroyView() {
		// Pairs with the registration in onActivityCreated, which runs again for each new view.
		getActivity().unregisterReceiver(mBroadcastReceiver);
		super.onDestroyView();
	}

	private void loadOrderCache(JSONArray orderAllJsonArray) {
		try {
			orderInfoList = new OrderInfoList(orderAllJsonArray);
			orderInfos = orderInfoList.getList();
			if (orderInfos.size() > 0) {
				// Only the first page is ever cached, so the next load-more continues from
				// PAGE_SIZE; an empty cache leaves cur_page at 0.
				cur_page = PAGE_SIZE;
			}
			orderAllAdapter.refresh(orderInfos);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 刷新数据
	 */
	public void PullLoadingData(){
		// Resets the position so the reply replaces the list rather than adding to it.
		cur_page = FIRST_PAGE;
		isPullRefresh = true;
		// Scrolls to the top so the replaced list is shown from its start.
		order_all_listview.setSelection(0);
		loadAllOrder();
	}
	/**
	 * 加载更多数据
	 */
	private void LoadingMoreData(){
		// cur_page is kept, so the request asks for the rows after those already shown.
		isPullRefresh = false;
		loadAllOrder();
	}
	
	private void loadAllOrder() {
		// The request carries the user id, the status filter ALL_STATUS, the current position and
		// the page size.
		String url = JsonParam.getUserOrderList(Configuration.HTTPS_HOST
				+ "order/getUserOrderList.do", userId,ALL_STATUS,cur_page,PAGE_SIZE);
		AjaxCallback<String> cb = new AjaxCallback<String>() {
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				super.callback(url, json, status);
				Log.i(TAG, "order all json = " + json);
				// Obtained up front because most branches below fill in and send this same
				// message.
				Message msg = handler.obtainMessage();
				if (status.getCode() == 200) {
					JSONObject jsonObj = JsonUtils.getObject(json);
					if (jsonObj == null) {
						handler.sendEmptyMessage(REFRESH_ORDERS_FAILED);
					} else {
						int error_code = JsonUtils.getErrorCode(jsonObj);
						if (error_code == Params.ERROR_CODE_SUCCESS) {
							JSONArray array = JsonUtils.getBIZOBJ_JSONArray(jsonObj);
							try {
								orderInfoList = new OrderInfoList(array);
								ArrayList<OrderInfo> tempOrderInfos = orderInfoList.getList();
								if (isPullRefresh) {
									// A refresh replaces the list. For example, 10 rows move
									// cur_page from 0 to 10, while an empty reply leaves it at 0.
									orderInfos = tempOrderInfos;
									if (orderInfos.size() > 0) {
										cur_page += PAGE_SIZE;
									}
									mCache.remove("orderAllJsonArray");
									// The cache is overwritten with the newest first page, even
									// when that page is empty; loadOrderCache reads it back on the
									// next start.
									mCache.put("orderAllJsonArray",array);
								} else {
									// An empty extra page ends the load with a "no more" toast,
									// and the adapter and cur_page are left as they were.
									if (tempOrderInfos.size() == 0) {
										msg.obj = getResources().getString(R.string.order_nomore);
										msg.what = CONTENT_NO_MORE;
										handler.sendMessage(msg);
										return;
									}
									orderInfos.addAll(tempOrderInfos);
									if (tempOrderInfos.size() > 0) {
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
							// A server error code only ends the refresh; no message is shown to
							// the user.
							msg.what = REFRESH_ORDERS_OK;
							handler.sendMessage(msg);
						}
					}
				} else {
					msg.what = LOAD_NETWORK_ERROR;
					// -101: no network connection
					if(status.getCode()==AjaxStatus.NETWORK_ERROR){
						msg.obj = getResources().getString(R.string.dialog_no_net_title);
					}else{
						msg.obj = status.getMessage();
					}
					handler.sendMessage(msg);
				}
		
			}
		};
		aq.ajax(url,String.class,cb);
	}
	
	/**
	 * Every case completes both the pull-down and pull-up indicators, since the message does not
	 * record which gesture started the load.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_ORDERS_SUCCESS:
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				break;
			case LOAD_NETWORK_ERROR:
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case CONTENT_NO_MORE:
				Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				break;
			case REFRESH_ORDERS_FAILED:
			case REFRESH_ORDERS_OK:
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				break;
			default:
				break;
			}
		}
	};
	
}
