/*
 * Shows one order's details: the order id comes from the launching intent, and the order is
 * fetched over HTTP with a progress dialog. The callback parses the "order" object into orderInfo,
 * caches it, and posts GET_ORDER_SUCCESS, and the handler then fills the views in setOrderView.
 * Clicks close the screen, open the goods page, open the policy information page, or dial the
 * insurer's hotline. The goods and policy clicks depend on fields set once the order has loaded:
 * goodsInfo in the callback and policyId in setOrderView.
 */
package com.dalsator.client.wxb.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsator.client.wxb.R;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dalsator.client.wxb.api.JsonParam;
import com.dalsator.client.wxb.custom.CustomProgressDialog;
import com.dalsator.client.wxb.data.OrderData;
import com.dalsator.client.wxb.entity.CompanyInfo;
import com.dalsator.client.wxb.entity.GoodsInfo;
import com.dalsator.client.wxb.entity.OrderInfo;
import com.dalsator.client.wxb.entity.PolicieInfo;
import com.dalsator.client.wxb.imageLoad.UniversalImageLoader;
import com.dalsator.client.wxb.sharedpref.SharedPref;
import com.dalsator.client.wxb.utils.ACache;
import com.dalsator.client.wxb.utils.Configuration;
import com.dalsator.client.wxb.utils.DateUtils;
import com.dalsator.client.wxb.utils.JsonUtils;
import com.dalsator.client.wxb.utils.Log;
import com.dalsator.client.wxb.utils.Params;
import com.dalsator.client.wxb.utils.TimeUtils;
import com.dalsator.client.wxb.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity implements OnClickListener{
	private Button insurance_related_info_btn;
	private ImageButton header_back_imgbtn;
	private TextView phone_number_text;
	private Button phone_call_btn;
	private TextView policy_number_text;
	private TextView policy_time_text;
	private TextView begin_time_text;
	private TextView insurance_period_text;
	private TextView order_status_text;
	private TextView order_number_text;
	private TextView paid_price_text;
	private TextView order_time_text;
	private TextView goods_title_text;
	private ImageView goods_imgv;
	private TextView original_price_text;
	private TextView company_full_name_text;
	private RelativeLayout goods_info_layout;
	private static final String TAG = OrderDetailActivity.class.getSimpleName();
	private static final int GET_ORDER_SUCCESS = 0; 
	private static final int GET_ORDER_FAILED = 1; 
	private static final int LOAD_NETWORK_ERROR =6;
	private GoodsInfo goodsInfo;
	private String orderId;
	private String userId;
	private String goodsId;
	private String policyId;
	private ACache mCache;
	private SharedPref mSharedPref;
	private OrderInfo orderInfo;
	private AQuery aq;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail_activity);
		aq= new AQuery(this);
		mCache = ACache.get(OrderDetailActivity.this);
		// Views must be bound before initData, because the request it starts ends in setOrderView
		// writing to them.
		initView();
		initData();
	}

	private void initView() {
		header_back_imgbtn = (ImageButton) findViewById(R.id.header_back_imgbtn);
		insurance_related_info_btn = (Button) findViewById(R.id.insurance_related_info_btn);
		phone_number_text = (TextView) findViewById(R.id.phone_number_text);
		phone_call_btn = (Button) findViewById(R.id.phone_call_btn);
		policy_number_text = (TextView) findViewById(R.id.policy_number_text);
		policy_time_text = (TextView) findViewById(R.id.policy_time_text);
		begin_time_text = (TextView) findViewById(R.id.begin_time_text);
		insurance_period_text = (TextView) findViewById(R.id.insurance_period_text);
		order_status_text = (TextView) findViewById(R.id.order_status_text);
		order_number_text = (TextView) findViewById(R.id.order_number_text);
		paid_price_text = (TextView) findViewById(R.id.paid_price_text);
		order_time_text = (TextView) findViewById(R.id.order_time_text);
		goods_title_text = (TextView) findViewById(R.id.goods_title_text);
		goods_imgv = (ImageView) findViewById(R.id.goods_imgv);
		original_price_text = (TextView) findViewById(R.id.original_price_text);
		company_full_name_text = (TextView) findViewById(R.id.company_full_name_text);
		goods_info_layout = (RelativeLayout) findViewById(R.id.goods_info_layout);
		insurance_related_info_btn.setOnClickListener(this);
		header_back_imgbtn.setOnClickListener(this);
		phone_call_btn.setOnClickListener(this);
		goods_info_layout.setOnClickListener(this);
	}
	
	private void initData() {
		// Expects the launching intent to carry an "orderId" extra, as OrderAllFragment's row
		// click supplies.
		orderId = getIntent().getExtras().getString("orderId");
		mSharedPref = SharedPref.getInstance("sharedpref",  OrderDetailActivity.this);
		userId = mSharedPref.getSharePrefString("userId", "");
		loadOrderDetail();
	}
	private void loadOrderDetail() {
		String url = JsonParam.getOrderInfo(Configuration.HTTPS_HOST
				+ "order/getOrderInfo.do", userId, orderId);
		AjaxCallback<String> cb = new AjaxCallback<String>() {
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				super.callback(url, json, status);
				Log.i(TAG, "order json = " + json);
				Message msg = handler.obtainMessage();
				if (status.getCode() == 200) {
					JSONObject jsonObj = JsonUtils.getObject(json);
					if (jsonObj == null) {
						handler.sendEmptyMessage(GET_ORDER_FAILED);
					} else {
						int error_code = JsonUtils.getErrorCode(jsonObj);
						if (error_code == Params.ERROR_CODE_SUCCESS) {
							try {
								// A reply without an "order" object throws here and ends up as
								// GET_ORDER_FAILED.
								JSONObject tempJsonObj = jsonObj.getJSONObject("order");
								orderInfo = new OrderInfo(tempJsonObj);
								mCache.remove("orderDetailJsonObject");
								// Stored under a single fixed key, so the cache holds only the
								// most recently loaded order.
								mCache.put("orderDetailJsonObject", tempJsonObj);
								// Kept in a field so the goods click can read the goods id.
								goodsInfo =orderInfo.getGoodsInfo();
								msg.what = GET_ORDER_SUCCESS;
								handler.sendMessage(msg);
							} catch (JSONException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(GET_ORDER_FAILED);
							}
						} else {
							// The handler has no case for GET_ORDER_FAILED, so a failed load
							// leaves the views empty and shows no message.
							msg.what = GET_ORDER_FAILED;
							handler.sendMessage(msg);
						}
					}
				} else {
					msg.what = LOAD_NETWORK_ERROR;
					// -101: no network connection
					if (status.getCode() == AjaxStatus.NETWORK_ERROR) {
						msg.obj = getResources().getString(R.string.dialog_no_net_title);
					} else {
						msg.obj = status.getMessage();
					}
					handler.sendMessage(msg);
				}

			}
		};
		// The progress dialog created here stays up while the request runs.
		aq.progress(CustomProgressDialog.createDialog(this)).ajax(url, String.class, cb);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_ORDER_SUCCESS:
				setOrderView();
				break;
			case LOAD_NETWORK_ERROR:
				Toast.makeText(OrderDetailActivity.this, msg.obj.toString(),Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	private void setOrderView() {
		GoodsInfo goodsInfo = orderInfo.getGoodsInfo();
		CompanyInfo companyInfo = goodsInfo.getCompanyInfo();
		// Assumes the order has at least one policy; only the first is shown, and its id is kept
		// for the related-information button.
		PolicieInfo policieInfo = orderInfo.getPolicieInfoList().getList().get(0);
		policyId = policieInfo.getPolicyId();
		int statusPolicie = policieInfo.getStatus();
		int statusColorPolicie = OrderData.getColorPolicie(statusPolicie);
		String policyNumber = policieInfo.getPolicyNumber();
		String reason = policieInfo.getReason();
		// Status 1 shows the policy number and dates. Status 0 ("核保中", underwriting) and -1
		// (underwriting failed, with the reason) show "--" in their place and color the number
		// line. Any other status leaves these views unchanged.
		if (statusPolicie == 1) {
			policy_number_text.setText(policyNumber);
			policy_time_text.setText(TimeUtils.FormatTime(policieInfo
					.getPolicyTime()));
			begin_time_text.setText(TimeUtils.FormatTime(policieInfo
					.getBeginTime()));
			long beginTime = policieInfo.getBeginTime();
			String endTime = "";
			String insurancePeriod = policieInfo.getInsurancePeriod();
			// The period string is split into a count and a unit type by OrderData; the end date
			// is then computed from beginTime.
			int num = OrderData.setInsurancePeriodNum(insurancePeriod);
			int type = OrderData.setInsurancePeriodType(insurancePeriod);
			if (type == 0) {
				endTime = DateUtils.getDayDate(beginTime, num);
			} else if (type == 1) {
				// Weeks are turned into days. For example, type 1 with num 2 becomes
				// getDayDate(beginTime, 14).
				endTime = DateUtils.getDayDate(beginTime, 7 * num);
			} else if (type == 2) {
				endTime = DateUtils.getMonthDate(beginTime, num);
			} else if (type == 3) {
				endTime = DateUtils.getYearDate(beginTime, num);
			} else if (type == 4) {
				// Type 4 shows "终身" (lifetime) in place of a date, and an unknown type leaves the
				// text empty.
				endTime = "终身";
			}
			insurance_period_text.setText(endTime);
		} else if (statusPolicie == 0) {
			policy_number_text.setText("核保中");
			policy_number_text.setTextColor(getResources().getColor(
					statusColorPolicie));
			policy_time_text.setText("--");
			begin_time_text.setText("--");
			insurance_period_text.setText("--");
		} else if (statusPolicie == -1) {
			policy_number_text.setText("核保失败," + reason);
			policy_number_text.setTextColor(getResources().getColor(
					statusColorPolicie));
			policy_time_text.setText("--");
			begin_time_text.setText("--");
			insurance_period_text.setText("--");
		}
		// The order status gets both its label and its color from OrderData.
		int statusOrder = orderInfo.getStatus();
		String statusOrderStr = OrderData.getStatusOrder(statusOrder);
		int statusColorOrder = OrderData.getColorOrder(statusOrder);
		order_status_text.setText(statusOrderStr);
		order_status_text
				.setTextColor(getResources().getColor(statusColorOrder));
		order_number_text.setText(orderInfo.getOrderNumber());
		// Prices are shown after the currency symbol, with the value passed through
		// Utils.changePrice.
		paid_price_text.setText(getResources().getString(R.string.symbol)
				+ Utils.changePrice(orderInfo.getPaidPrice()));
		order_time_text.setText(TimeUtils.FormatTimeFormat(orderInfo.getOrderTime(),"yyyy-MM-dd HH:mm:ss"));
		String imageId = goodsInfo.getImageId();
		// The image URL is built from the user id and the goods image id.
		String imageUrl = Utils.getLargeImageUrl(userId, imageId);
		UniversalImageLoader.getInstance().displayImage(imageUrl, goods_imgv);
		goods_title_text.setText(goodsInfo.getTitle());
		original_price_text.setText(getResources().getString(R.string.symbol)
				+ Utils.changePrice(goodsInfo.getOriginalPrice()));
		company_full_name_text.setText(companyInfo.getCompanyName());
		// The phone button later dials whatever text this view holds.
		phone_number_text.setText(companyInfo.getHotline());
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.header_back_imgbtn:
			finish();
			break;
		case R.id.goods_info_layout:
			if (goodsInfo == null) {
				break; // the order has not loaded (yet)
			}
			goodsId = goodsInfo.getGoodsId();
			Intent intent_goods = new Intent();
			intent_goods.setClass(OrderDetailActivity.this,GoodsInfoActivity.class);
			intent_goods.putExtra("goodsId", goodsId);
			startActivity(intent_goods);
			break;
		case R.id.insurance_related_info_btn:
			Intent intent_info = new Intent();
			// policyId is set only in setOrderView, so a tap before the order has loaded sends a
			// null extra.
			intent_info.putExtra("policyId", policyId);
			intent_info.setClass(OrderDetailActivity.this,PolicyRelatedInfoActivity.class);
			startActivity(intent_info);
			break;
		case R.id.phone_call_btn:
			// Trimmed so that text made only of spaces counts as empty in callPhone.
			callPhone(phone_number_text.getText().toString().trim());
			break;
		default:
			break;

		}

	}
	
	/**
	 * 拨打电话
	 * 
	 * @param mobileNum
	 */
	private void callPhone(String mobileNum) {
		// An empty number shows the no_mobile toast instead of dialling.
		if (!TextUtils.isEmpty(mobileNum)) {
			try {
				String TEL_URL = "tel:" + mobileNum;
				// ACTION_CALL dials at once, without the dialer screen, and needs the call
				// permission; if that is missing, the SecurityException below shows
				// permission_denied.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(TEL_URL));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, getString(R.string.can_not_call),Toast.LENGTH_SHORT).show();
			} catch (SecurityException e) {
				Toast.makeText(this, getString(R.string.permission_denied),Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.no_mobile),Toast.LENGTH_SHORT).show();
		}
	}
}
