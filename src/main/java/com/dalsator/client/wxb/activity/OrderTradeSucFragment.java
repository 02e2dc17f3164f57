/*
 * Shows a paged, pull-to-refresh list of the user's orders in state 3, fetched over HTTP with
 * AQuery. On start it shows a cached JSON array if one exists, and otherwise starts a pull-down
 * refresh. Pull-down resets cur_page, replaces the list and overwrites the cache. Scrolling to the
 * end fetches the next page and appends it. Each network callback updates orderInfos and the
 * adapter, then posts a code to handler, which closes both refresh indicators and shows toasts for
 * errors and end of data.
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
 * 订单成功fragment界面
 */
public class OrderTradeSucFragment extends Fragment {
	
	/**
	 * The log tag is OrderAllFragment's simple name, so log lines from here carry that name.
	 */
	private static final String TAG = OrderAllFragment.class.getSimpleName();
	
	private AQuery aq;
	private PullToRefreshListView mPullListView;
	private ListView order_all_listview;
	private ACache mCache;
	private String userId;  // user id
	private SharedPref	mSharedPref;
	private int orderState;
	
	private OrderInfoList orderInfoList;
	/**
	 * Backs both the adapter and item clicks, so click positions index this list. It is replaced
	 * on cache load and on pull-down, and appended to on load-more.
	 */
	private ArrayList<OrderInfo> orderInfos = new ArrayList<OrderInfo>();
	
	private OrderAllAdapter orderAllAdapter;

    private static final int FIRST_PAGE = 0;
    private static final int PAGE_SIZE = 10; //每一页的大小
    /**
     * Read when the response arrives, not when the request is sent, to choose between the replace
     * branch and the append branch.
     */
    private boolean isPullRefresh = true; //是否下拉刷新数据,否则为获取更多数据
    /**
     * Sent as the page argument and advanced by PAGE_SIZE, not by one, after each non-empty page:
     * 0, then 10, then 20.
     */
    int cur_page = FIRST_PAGE; //当前页数
	
	/**
	 * Also sent when the server returns a non-success error code, so it only stops the indicators
	 * and leaves the list unchanged.
	 */
	private static final int REFRESH_ORDERS_OK = 0;
	private static final int REFRESH_ORDERS_FAILED = 1;
	private static final int LOAD_NETWORK_ERROR = 6;
	private static final int GET_ORDERS_SUCCESS = 13;		// 成功加载:可能是刷新数据，也可能是获取到更多数据
	private static final int CONTENT_NO_MORE = 14;
	private static final int REFRESH_NETWORK_ERROR = 5;
	
	/**
	 * Order state filter that is sent with every request.
	 */
	private final int SUCCESS_STATUS = 3;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aq = new AQuery(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.order_success_activity, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mCache = ACache.get(getActivity());
		mSharedPref = SharedPref.getInstance("sharedpref", getActivity());
		// Falls back to "" when no user id is stored; the same value goes to the adapter and to
		// every request.
		userId = mSharedPref.getSharePrefString("userId", "");
		
		orderState = SUCCESS_STATUS;
		
		// 成功订单列表
		mPullListView = (PullToRefreshListView)getView().findViewById(R.id.success_listview);
		// The pull-up gesture is off; loading more is triggered by scrolling to the end instead.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		order_all_listview = mPullListView.getRefreshableView();
		order_all_listview.setVerticalScrollBarEnabled(false);
		
        //设置更新时间的label
		mPullListView.setLastUpdatedLabel(WXBApplication.mSharedPref.getSharePrefString("lastUpdateTime_goodall", ""));
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				//下拉刷新只获取第一页数据
				PullLoadingData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				//加载更多数据
				LoadingMoreData();
				
			}
			
		});		
		
		orderAllAdapter = new OrderAllAdapter(getActivity(), userId);
		order_all_listview.setAdapter(orderAllAdapter);
		order_all_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Relies on the adapter showing orderInfos in the same order; the order id is
				// handed to OrderDetailActivity.
				OrderInfo orderInfo = orderInfos.get(position);
				String orderId = orderInfo.getOrderId();
				Intent intent = new Intent();
				intent.putExtra("orderId", orderId);
				intent.setClass(getActivity(), OrderDetailActivity.class);
				startActivity(intent);
			}
		});
		
		// 如果有缓存数据,加载数据缓存
		JSONArray orderSuccessJsonArray = mCache.getAsJSONArray("orderSuccessJsonArray");
		// With a cache present, nothing is fetched until the user pulls or scrolls.
		if(orderSuccessJsonArray != null){
			loadOrderCache(orderSuccessJsonArray);
		} else {
			// 拉取数据
			initOrdersData();
		}
		
	}
	
	/**
	 * A non-empty msg.obj is required for the cases that show a toast, since it is converted with
	 * toString.
	 */
	private Handler	handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			
				case REFRESH_ORDERS_FAILED:
				case REFRESH_ORDERS_OK :
					mPullListView.onPullDownRefreshComplete();
					mPullListView.onPullUpRefreshComplete();
					break;
				
				case LOAD_NETWORK_ERROR:
					mPullListView.onPullDownRefreshComplete();
					mPullListView.onPullUpRefreshComplete();
					Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
					break;
					
				case GET_ORDERS_SUCCESS:
					mPullListView.onPullDownRefreshComplete();
					mPullListView.onPullUpRefreshComplete();
					break;
				
				case CONTENT_NO_MORE:
					Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
					mPullListView.onPullDownRefreshComplete();
					mPullListView.onPullUpRefreshComplete();
					break;
				
				default:
					break;
			}
		}
		
	};	
	
	private void initOrdersData(){
		// 下拉刷新列表
		mPullListView.doPullRefreshing(true, 0);
	}
	
	private void loadOrderCache(JSONArray orderAllJsonArray) {
		try {
			orderInfoList = new OrderInfoList(orderAllJsonArray);
			orderInfos = orderInfoList.getList();
			
			if(orderInfos.size() > 0){
				// Assumes the cache holds one first page, because pull-down stores only the page
				// it received. With 7 cached rows, cur_page becomes 10, so the next load-more asks
				// for page 10. An empty cache leaves it at 0.
				cur_page = PAGE_SIZE; //加载到缓存的页数
			}
			
			orderAllAdapter.refresh(orderInfos);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	// 下拉刷新数据
	public void PullLoadingData() {
		cur_page = FIRST_PAGE;
		isPullRefresh = true;
		// Scrolls back to the top before the first page replaces the list.
		order_all_listview.setSelection(0);
		loadAllOrder();
	}
	
	//加载更多数据
	private void LoadingMoreData(){
		// cur_page is left as the last successful load set it, so the request continues from
		// there.
		isPullRefresh = false;
		loadAllOrder();
	}
	
	private void loadAllOrder() {
		String url = JsonParam.getUserOrderList(Configuration.HTTPS_HOST+"order/getUserOrderList.do", userId, orderState, cur_page, PAGE_SIZE);
		aq.ajax(url, String.class, new AjaxCallback<String>(){

			@Override
			public void callback(String url, String json, AjaxStatus status) {
				super.callback(url, json, status);
				Log.i(TAG, "order all json = " + json);
				
				Message msg = handler.obtainMessage();
				
				// Any status other than 200 is treated as a network error.
				// AjaxStatus.NETWORK_ERROR shows the localized no-network text, and other codes
				// show the status message.
				if (status.getCode() != 200) {
					msg.what = LOAD_NETWORK_ERROR;
					if(status.getCode() == AjaxStatus.NETWORK_ERROR){    // 无网络
						msg.obj = getResources().getString(R.string.dialog_no_net_title);
					}else{
						msg.obj = status.getMessage();
					}
					handler.sendMessage(msg);
					return;
				}
				
				JSONObject jsonObj = JsonUtils.getObject(json);
				if(jsonObj != null){
					int error_code = JsonUtils.getErrorCode(jsonObj);
					// Server-side error: the indicators stop quietly and no toast is shown.
					if(error_code != Params.ERROR_CODE_SUCCESS){    // 返回错误码
						msg.what = REFRESH_ORDERS_OK;
						handler.sendMessage(msg);
						return;
					}
					
					JSONArray array = JsonUtils.getBIZOBJ_JSONArray(jsonObj);
					try {
						orderInfoList = new OrderInfoList(array);
						ArrayList<OrderInfo> tempOrderInfos = orderInfoList.getList();
						
						if(isPullRefresh){ //下拉刷新数据
							// Replaces the rows. A non-empty first page moves cur_page from 0 to
							// 10, while an empty one keeps it at 0.
							orderInfos = tempOrderInfos;
							if(orderInfos.size() > 0){
								cur_page = cur_page + PAGE_SIZE;
							}
							
							//将更新覆盖到缓存中
							mCache.remove("orderSuccessJsonArray");
							// The raw array is stored even when it is empty; on the next start,
							// loadOrderCache then shows an empty list with cur_page 0.
							mCache.put("orderSuccessJsonArray", array);
						} else { //获取更多数据       
							//如果是加载更多，而新得到的数据为0个，则说明没有更多数据加载了！
							if(tempOrderInfos.size() == 0){
								// No rows came back: a toast is shown, and both the list and
								// cur_page stay as they were.
								msg.obj = getResources().getString(R.string.order_nomore);
								msg.what = CONTENT_NO_MORE;
								handler.sendMessage(msg);
								return;
							}
							
							// New rows are appended after the ones already shown (none before the
							// first successful load).
							orderInfos.addAll(tempOrderInfos);
							// Always true at this point, because a zero-size page returned above.
							if(tempOrderInfos.size() > 0){
								cur_page = cur_page + PAGE_SIZE;
							}
							
						}
						
						orderAllAdapter.refresh(orderInfos);;
						
						msg.what = GET_ORDERS_SUCCESS;
						handler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
						// A parse failure is handled like REFRESH_ORDERS_OK: indicators stop and
						// the list is kept.
						handler.sendEmptyMessage(REFRESH_ORDERS_FAILED);
					}
					
				}else{
					// 刷新失败
					handler.sendEmptyMessage(REFRESH_ORDERS_FAILED);
				}			
			}
			
		});		
	}
	
	
}
