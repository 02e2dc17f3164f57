/*
 * Runs the order screen for one insurance product. It parses the product JSON passed in the
 * launching intent, takes the applicant from the locally stored related persons, and lets the user
 * attach an insured person. It also lets the user attach a beneficiary person unless the product
 * uses statutory beneficiaries; both persons are read back from ACache on each resume. The confirm
 * button checks the clause checkbox and the chosen persons, then posts the order directly or, for
 * promotion goods, first asks the server to check promotion eligibility. Both network callbacks
 * turn their outcome into a Message for the shared handler, so a passed check chains into
 * submitOrder and a successful order broadcasts a refresh and closes the screen.
 */
package com.dalsator.client.wxb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dalsator.client.wxb.R;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dalsator.client.wxb.api.JsonParam;
import com.dalsator.client.wxb.custom.CustomProgressDialog;
import com.dalsator.client.wxb.dao.RelatedPersonDao;
import com.dalsator.client.wxb.data.OrderData;
import com.dalsator.client.wxb.entity.AddOrderInfo;
import com.dalsator.client.wxb.entity.ApplicationInfo;
import com.dalsator.client.wxb.entity.BeneficiaryInfo;
import com.dalsator.client.wxb.entity.GoodsInfo;
import com.dalsator.client.wxb.entity.InsuredInfo;
import com.dalsator.client.wxb.entity.PersonBean;
import com.dalsator.client.wxb.entity.PersonBeanList;
import com.dalsator.client.wxb.entity.AddPolicieInfo;
import com.dalsator.client.wxb.entity.PromotionInfo;
import com.dalsator.client.wxb.sharedpref.SharedPref;
import com.dalsator.client.wxb.utils.ACache;
import com.dalsator.client.wxb.utils.Configuration;
import com.dalsator.client.wxb.utils.JsonUtils;
import com.dalsator.client.wxb.utils.Log;
import com.dalsator.client.wxb.utils.Utils;
import com.dalsator.client.wxb.utils.Params;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateNewOrderActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Log tag for the request bodies, parameters and JSON replies logged below.
	 */
	private static final String TAG = CreateNewOrderActivity.class
			.getSimpleName();
	/**
	 * action
	 */
	private String action;
	private ImageButton header_back_imgbtn;
	/**
	 * Message what codes passed from the two network callbacks to handler; they only need to
	 * differ from each other within this class.
	 */
	private static final int ADD_ORDER_SUCCESS = 2;
	private static final int ADD_ORDER_FAILED = 3;
	private static final int LOAD_NETWORK_ERROR = 6;
	private static final int CHECK_PROMOTION_SUCCESS = 7;
	private static final int CHECK_PROMOTION_FAILED = 8;
	/**
	 * submitOrder replaces this with a fresh object from getOrderInfo before each send, so the
	 * instance made here is never posted.
	 */
	private AddOrderInfo addOrderInfo = new AddOrderInfo();

	private TextView insurance_period_text, begin_time_text, end_time_text,
			application_name, insured_name, beneficiary_name, paidPrice_text;
	private Button policy_ok_btn, insured_delete_btn, beneficiary_delete_btn;
	private TextView insurance_info_text;
	/**
	 * Filled from GoodsInfo in initGoodsInfo. A promotionInfoWithGoodsId of zero means no
	 * promotion, and it decides both the shown price and whether submitting first calls
	 * checkPromotionQualification. A beneficiaryType of zero means a statutory beneficiary with no
	 * person picked.
	 */
	private int originalPrice, promotionInfoWithGoodsId, paidPrice,
			promotionPrice, promotionId,beneficiaryType;
	private String insurancePeriod, goodsId;
	private GoodsInfo goodsInfo;
	private PromotionInfo promotionInfo;
	private CheckBox read_clause_ck;
	/**
	 * Set from ACache in onResume and cleared by the delete buttons; onClick refuses to submit
	 * while a required one is null, and getPolicies reads them without null checks.
	 */
	private PersonBean insuredPersonBean, beneficiaryPersonBean;
	private PersonBeanList personBeanList;
	/**
	 * Related persons from RelatedPersonDao; setView picks the applicant from this list.
	 */
	private ArrayList<PersonBean> personBeans;
	private String noticeLink, userId;
	private RelativeLayout insured_add_layout, beneficiary_add_layout,
			insured_info_layout, beneficiary_info_layout;
	/**
	 * Applicant chosen in setView; getPolicies copies its contact and identity fields into
	 * ApplicationInfo.
	 */
	private PersonBean applicationPersonBean;
	private SharedPref mSharedPref;
	private AQuery aq;
	private ACache mCache;
	/**
	 * Copied into the policy by getPolicies; nothing in this class assigns it again.
	 */
	private long beginTime = 0;
	private ImageView beneficiary_arrow_imgv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_new_order_activity);
		// AQuery and the cache are created before initView and initData, and before the first
		// onResume, which reads persons from mCache.
		aq = new AQuery(this);
		mCache = ACache.get(CreateNewOrderActivity.this);
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume, so a person stored under this key while another screen was on
		// top shows up when the user returns; null shows the add row instead.
		insuredPersonBean = (PersonBean) mCache.getAsObject("insuredPersonBean");
		if (insuredPersonBean != null) {
			insured_add_layout.setVisibility(View.GONE);
			insured_info_layout.setVisibility(View.VISIBLE);
			insured_name.setText(insuredPersonBean.getName());
			// Listeners are attached only when a person is present; tapping the filled row opens
			// the same picker screen as the add row, with the insured_add action.
			insured_info_layout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Intent intent =new Intent();
					intent.setAction("insured_add");
					intent.setClass(CreateNewOrderActivity.this, RelatedPersonOrderAddActivity.class);
					startActivity(intent);
				}
			});
			insured_delete_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// Removing the cache entry as well as the field keeps the next onResume from
					// restoring the deleted person.
					mCache.remove("insuredPersonBean");
					insuredPersonBean = null;
					insured_add_layout.setVisibility(View.VISIBLE);
					insured_info_layout.setVisibility(View.GONE);
					insured_name.setText("");
				}
			});
		} else {
			insured_add_layout.setVisibility(View.VISIBLE);
			insured_info_layout.setVisibility(View.GONE);
		}
		// beneficiaryType is set by initGoodsInfo in onCreate, before the first onResume. Zero
		// shows a fixed statutory-beneficiary label, hides the delete button and arrow, and never
		// reads the beneficiary cache, so beneficiaryPersonBean stays null for such goods.
		if(beneficiaryType == 0){
			//法定受益人
			beneficiary_name.setText("法定受益人");
			beneficiary_add_layout.setVisibility(View.GONE);
			beneficiary_info_layout.setVisibility(View.VISIBLE);
			beneficiary_delete_btn.setVisibility(View.GONE);
			beneficiary_arrow_imgv.setVisibility(View.GONE);
		} else {
			// Same restore logic as for the insured person, under the beneficiaryPersonBean key
			// and the beneficiary_add action.
			beneficiaryPersonBean = (PersonBean) mCache.getAsObject("beneficiaryPersonBean");
			if (beneficiaryPersonBean != null) {
				beneficiary_add_layout.setVisibility(View.GONE);
				beneficiary_info_layout.setVisibility(View.VISIBLE);
				beneficiary_name.setText(beneficiaryPersonBean.getName());
				beneficiary_info_layout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						Intent intent =new Intent();
						intent.setAction("beneficiary_add");
						intent.setClass(CreateNewOrderActivity.this, RelatedPersonOrderAddActivity.class);
						startActivity(intent);
					}
				});
				beneficiary_delete_btn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						mCache.remove("beneficiaryPersonBean");
						beneficiaryPersonBean = null;
						beneficiary_add_layout.setVisibility(View.VISIBLE);
						beneficiary_info_layout.setVisibility(View.GONE);
						beneficiary_name.setText("");
					}
				});
			} else {
				beneficiary_add_layout.setVisibility(View.VISIBLE);
				beneficiary_info_layout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// Looks up every view and sends five of them to onClick; the filled insured and
		// beneficiary rows and their delete buttons get their listeners in onResume instead.
		header_back_imgbtn = (ImageButton) findViewById(R.id.header_back_imgbtn);
		insurance_period_text = (TextView) this
				.findViewById(R.id.insurance_period_text);
		begin_time_text = (TextView) this.findViewById(R.id.begin_time_text);
		end_time_text = (TextView) this.findViewById(R.id.end_time_text);
		application_name = (TextView) this.findViewById(R.id.application_name);
		insured_name = (TextView) this.findViewById(R.id.insured_name);
		beneficiary_name = (TextView) this.findViewById(R.id.beneficiary_name);
		paidPrice_text = (TextView) this.findViewById(R.id.paidPrice_text);
		policy_ok_btn = (Button) this.findViewById(R.id.policy_ok_btn);
		insurance_info_text = (TextView) findViewById(R.id.insurance_info_text);
		read_clause_ck = (CheckBox) findViewById(R.id.read_clause_ck);
		insured_add_layout = (RelativeLayout) findViewById(R.id.insured_add_layout);
		insured_info_layout = (RelativeLayout) findViewById(R.id.insured_info_layout);
		beneficiary_add_layout = (RelativeLayout) findViewById(R.id.beneficiary_add_layout);
		beneficiary_info_layout = (RelativeLayout) findViewById(R.id.beneficiary_info_layout);
		insured_delete_btn = (Button) findViewById(R.id.insured_delete_btn);
		beneficiary_delete_btn = (Button) findViewById(R.id.beneficiary_delete_btn);
		beneficiary_arrow_imgv = (ImageView) findViewById(R.id.beneficiary_arrow_imgv);
		insured_add_layout.setOnClickListener(this);
		beneficiary_add_layout.setOnClickListener(this);
		header_back_imgbtn.setOnClickListener(this);
		policy_ok_btn.setOnClickListener(this);
		insurance_info_text.setOnClickListener(this);
		// Begin time is a fixed resource string and end time a placeholder; nothing in this class
		// changes either later.
		begin_time_text.setText(R.string.order_pass_next_day);
		end_time_text.setText("--");
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The stored userId identifies the user in both the promotion check and the order request.
		mSharedPref = SharedPref.getInstance("sharedpref", this);
		userId = mSharedPref.getSharePrefString("userId", "");
		this.action = getIntent().getAction();
		initGoodsInfo();
	}

	/**
	 * 初始化商品数据
	 */
	private void initGoodsInfo() {
		promotionInfo = new PromotionInfo();
		personBeans = new ArrayList<PersonBean>();
		// productJson comes from the launching intent. If GoodsInfo throws JSONException, the
		// trace is printed, fields not yet assigned keep their defaults (zero or null), and the
		// rest of the method still runs.
		String productJson = getIntent().getStringExtra("productJson");
		JSONObject jsonObj = JsonUtils.getObject(productJson);
		try {
			goodsInfo = new GoodsInfo(jsonObj);
			originalPrice = goodsInfo.getOriginalPrice();
			promotionInfo = goodsInfo.getPromotionInfo();
			promotionPrice = promotionInfo.getPromotionPrice();
			promotionInfoWithGoodsId = promotionInfo
					.getPromotionInfoWithGoodsId();
			// 无促销时按原价支付
			paidPrice = promotionInfoWithGoodsId == 0 ? originalPrice : promotionPrice;
			noticeLink = goodsInfo.getNoticeLink();
			promotionId = promotionInfo.getPromotionId();
			goodsId = goodsInfo.getGoodsId();
			insurancePeriod = goodsInfo.getInsurancePeriod();
			beneficiaryType = goodsInfo.getBeneficiaryType();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		insurance_period_text.setText(OrderData
				.setInsurancePeriod(insurancePeriod));
		// Replaces the empty list made above with the stored related persons, which setView reads.
		personBeans = RelatedPersonDao.getInstance(this)
				.getRelatedPersonList();
		setView();
	}

	/**
	 * 设置界面数据
	 */
	private void setView() {
		// Keeps the index of the last person whose relationship is 1, and uses index 0 when none
		// match. Example: relationships [2, 1, 3, 1] select index 3.
		int position = 0;
		for (int i = 0; i < personBeans.size(); i++) {
			PersonBean personBean = personBeans.get(i);
			if (personBean.getRelationship() == 1) {
				position = i;
			}
		}
		applicationPersonBean = personBeans.get(position);
		application_name.setText(applicationPersonBean.getName());
		// The label shows paidPrice, the price the order carries: the promotion price for promotion
		// goods, else the original price.
		paidPrice_text.setText(getResources().getString(R.string.symbol)
				+ Utils.changePrice(paidPrice));
	}

	/**
	 * 校验促销资格
	 */
	private void checkPromotionQualification() {
		// Only called for promotion goods, so promotionInfoWithGoodsId is nonzero here. JsonParam
		// builds the query from the user, goods and promotion ids, and the custom dialog is handed
		// to AQuery as the progress indicator.
		String url = JsonParam.checkPromotionQualification(Configuration.HTTPS_HOST
				+ "promotion/checkPromotionQualification.do", userId, goodsId,
				promotionId, promotionInfoWithGoodsId);
		aq.progress(CustomProgressDialog.createDialog(CreateNewOrderActivity.this)).ajax(url,String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				super.callback(url, json, status);
				Log.i(TAG, "checkPromotionQualification json = " + json);
				Message msg = handler.obtainMessage();
				// Any non-200 status becomes LOAD_NETWORK_ERROR, with the no-network text for
				// AjaxStatus.NETWORK_ERROR and the status message otherwise.
				if (status.getCode() != 200) {
					msg.what = LOAD_NETWORK_ERROR;
					if (status.getCode() == AjaxStatus.NETWORK_ERROR) {
						msg.obj = getResources().getString(
								R.string.dialog_no_net_title);
					} else {
						msg.obj = status.getMessage();
					}
					handler.sendMessage(msg);
				} else {
					// Only ERROR_CODE_SUCCESS yields CHECK_PROMOTION_SUCCESS, which needs no text
					// because handler just calls submitOrder. Three known error codes get their
					// own text; any other code, or a body that does not parse as JSON, gets the
					// generic check-failed text.
					JSONObject jsonObj = JsonUtils.getObject(json);
					if (jsonObj != null) {
						int errorCode = JsonUtils.getErrorCode(jsonObj);
						if (errorCode == Params.ERROR_CODE_SUCCESS) {
							msg.what = CHECK_PROMOTION_SUCCESS;
							handler.sendMessage(msg);
						} else {
							if (errorCode == Params.ERROR_GOOD_DELETED) {
								msg.obj = getResources().getString(
										R.string.error_good_deleted);
							} else if (errorCode == Params.ERROR_FILL_UP) {
								msg.obj = getResources().getString(
										R.string.error_fill_up);
							} else if (errorCode == Params.ERROR_TAKE_PART_IN) {
								msg.obj = getResources().getString(
										R.string.error_take_part_in);
							} else {
								msg.obj = getResources().getString(
										R.string.check_promotion_failed);
							}
							msg.what = CHECK_PROMOTION_FAILED;
							handler.sendMessage(msg);
						}
					} else {
						msg.obj = getResources().getString(
								R.string.check_promotion_failed);
						msg.what = CHECK_PROMOTION_FAILED;
						handler.sendMessage(msg);
					}
				}
			}
		});
	}

	/**
	 * 提交订单
	 */
	private void submitOrder() {
		// The analytics event is recorded only when the screen was opened with the from_promotion
		// intent action; a null action skips it.
		if (action != null && action.equals("from_promotion")) {
			MobclickAgent.onEvent(CreateNewOrderActivity.this,
					"clickSubmitForPromotion");
		}
		// The order is serialized with Gson and handed with the user id to JsonParam.addOrder,
		// whose map becomes the POST parameters.
		addOrderInfo = getOrderInfo();
		Gson gson = new Gson();
		String order = gson.toJson(addOrderInfo);
		Log.i(TAG, order);
		HashMap<String, Object> params = new HashMap<String, Object>();
		final String url = Configuration.HTTPS_HOST + "order/addOrder.do";
		params = JsonParam.addOrder(userId, order);
		Log.i(TAG, "params = " + params.toString());
		final AjaxCallback<String> ajaxCallback = new AjaxCallback<String>() {
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				super.callback(url, json, status);
				Log.i(TAG, "json = " + json);
				Message msg = handler.obtainMessage();
				// Same status handling as the promotion check. On 200, ERROR_CODE_SUCCESS maps to
				// ADD_ORDER_SUCCESS; every other code, or an unparseable body, maps to
				// ADD_ORDER_FAILED with a text matching the code.
				if (status.getCode() != 200) {
					msg.what = LOAD_NETWORK_ERROR;
					if (status.getCode() == AjaxStatus.NETWORK_ERROR) {
						msg.obj = getResources().getString(
								R.string.dialog_no_net_title);

					} else {
						msg.obj = status.getMessage();
					}
					handler.sendMessage(msg);
				} else {
					JSONObject jsonObj = JsonUtils.getObject(json);
					if (jsonObj != null) {
						int errorCode = JsonUtils.getErrorCode(jsonObj);
						if (errorCode == Params.ERROR_CODE_SUCCESS) {
							msg.obj = getResources().getString(
									R.string.add_order_success);
							msg.what = ADD_ORDER_SUCCESS;
							handler.sendMessage(msg);
						} else if (errorCode == Params.ERROR_GOOD_DELETED) {
							msg.obj = getResources().getString(
									R.string.error_good_deleted);
							msg.what = ADD_ORDER_FAILED;
							handler.sendMessage(msg);
						} else if (errorCode == Params.ERROR_FILL_UP) {
							msg.obj = getResources().getString(
									R.string.error_fill_up);
							msg.what = ADD_ORDER_FAILED;
							handler.sendMessage(msg);
						} else if (errorCode == Params.ERROR_TAKE_PART_IN) {
							msg.obj = getResources().getString(
									R.string.error_take_part_in);
							msg.what = ADD_ORDER_FAILED;
							handler.sendMessage(msg);
						} else {
							msg.obj = getResources().getString(
									R.string.add_order_failed);
							msg.what = ADD_ORDER_FAILED;
							handler.sendMessage(msg);
						}
					} else {
						msg.obj = getResources().getString(
								R.string.add_order_failed);
						msg.what = ADD_ORDER_FAILED;
						handler.sendMessage(msg);
					}
				}
			}
		};
		// Declares a URL-encoded UTF-8 form body. The same params map is set on the callback under
		// the %entity key and also passed to ajax as the POST parameters.
		ajaxCallback.header("Content-Type",
				"application/x-www-form-urlencoded;charset=utf-8");
		Map<String, Object> contentParams = new HashMap<String, Object>();
		contentParams.put("%entity", params);
		ajaxCallback.params(contentParams);
		aq.progress(CustomProgressDialog.createDialog(CreateNewOrderActivity.this)).ajax(url,
				params, String.class, ajaxCallback);
	}

	/**
	 * 获取订单信息
	 */
	private AddOrderInfo getOrderInfo() {
		// This builds a new object on each call. paidPrice, originalPrice and promotionPrice are
		// copied as initGoodsInfo() set them.
		AddOrderInfo addOrderInfo = new AddOrderInfo();
		addOrderInfo.setPaidPrice(paidPrice);
		addOrderInfo.setOriginalPrice(originalPrice);
		addOrderInfo.setPromotionPrice(promotionPrice);
		addOrderInfo.setPolicies(getPolicies());
		addOrderInfo.setPromotionInfoWithGoodsId(promotionInfoWithGoodsId);
		addOrderInfo.setPromotionId(promotionId);
		addOrderInfo.setUserId(userId);
		addOrderInfo.setGoodsId(goodsId);
		return addOrderInfo;
	}

	/**
	 * 获取保单信息
	 */
	private ArrayList<AddPolicieInfo> getPolicies() {
		// Builds one policy with the applicant, a one-element insured list, and a beneficiary list
		// that stays empty when beneficiaryType is 0.
		ArrayList<AddPolicieInfo> policies = new ArrayList<AddPolicieInfo>();
		ApplicationInfo applicationInfo = new ApplicationInfo();
		// Only the applicant carries postcode and address; the insured and beneficiary entries
		// below leave them unset.
		applicationInfo
				.setCellphoneNumber(applicationPersonBean.getCellphoneNumber());
		applicationInfo.setEmail(applicationPersonBean.getEmail());
		applicationInfo.setIdentityID(applicationPersonBean.getIdentityID());
		applicationInfo.setIdentityType(applicationPersonBean.getIdentityType());
		applicationInfo.setName(applicationPersonBean.getName());
		applicationInfo.setRelatedPersonId(applicationPersonBean.getPersonId());
		applicationInfo.setRelationship(applicationPersonBean.getRelationship());
		applicationInfo.setPostcode(applicationPersonBean.getPostcode());
		applicationInfo.setAddress(applicationPersonBean.getAddress());
		InsuredInfo insuredInfo = new InsuredInfo();
		insuredInfo.setCellphoneNumber(insuredPersonBean.getCellphoneNumber());
		insuredInfo.setEmail(insuredPersonBean.getEmail());
		insuredInfo.setIdentityID(insuredPersonBean.getIdentityID());
		insuredInfo.setIdentityType(insuredPersonBean.getIdentityType());
		insuredInfo.setName(insuredPersonBean.getName());
		insuredInfo.setRelatedPersonId(insuredPersonBean.getPersonId());
		insuredInfo.setRelationship(insuredPersonBean.getRelationship());
		ArrayList<InsuredInfo> insuredInfoList = new ArrayList<InsuredInfo>();
		insuredInfoList.add(insuredInfo);
		
		ArrayList<BeneficiaryInfo> beneficiaryInfoList = new ArrayList<BeneficiaryInfo>();
		// beneficiaryPersonBean is read only for nonzero types, which onClick has already checked
		// for null.
		if(beneficiaryType !=0){
			BeneficiaryInfo beneficiaryInfo = new BeneficiaryInfo();
			beneficiaryInfo.setCellphoneNumber(beneficiaryPersonBean.getCellphoneNumber());
			beneficiaryInfo.setEmail(beneficiaryPersonBean.getEmail());
			beneficiaryInfo.setIdentityID(beneficiaryPersonBean.getIdentityID());
			beneficiaryInfo.setIdentityType(beneficiaryPersonBean.getIdentityType());
			beneficiaryInfo.setName(beneficiaryPersonBean.getName());
			beneficiaryInfo.setRelatedPersonId(beneficiaryPersonBean.getPersonId());
			beneficiaryInfo.setRelationship(beneficiaryPersonBean.getRelationship());
			beneficiaryInfoList.add(beneficiaryInfo);
		}
		AddPolicieInfo addPolicieInfo = new AddPolicieInfo();
		addPolicieInfo.setApplicationInfo(applicationInfo);
		addPolicieInfo.setBeneficiaryInfoList(beneficiaryInfoList);
		addPolicieInfo.setInsuredInfoList(insuredInfoList);
		// The policy carries beneficiaryType as well as the list, so an empty list with type 0
		// marks a statutory beneficiary.
		addPolicieInfo.setBeneficiaryType(beneficiaryType);
		addPolicieInfo.setInsurancePeriod(insurancePeriod);
		addPolicieInfo.setBeginTime(beginTime);
		policies.add(addPolicieInfo);
		return policies;
	}

	/**
	 * 刷新订单列表
	 */
	private void refreshOrder() {
		// Sends a broadcast with only this action string and no extras; only receivers registered
		// for this exact spelling get it.
		Intent mIntent = new Intent("refresh_order_boradcast_receiver");
		sendBroadcast(mIntent);
	}

	/**
	 * Created in a field initializer, so it binds to the looper of the thread that builds the
	 * activity. The three failure codes only show msg.obj as a toast. ADD_ORDER_SUCCESS refreshes,
	 * shows a toast and closes the screen, and CHECK_PROMOTION_SUCCESS starts the order request.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// msg.obj holds the text chosen by the callback: the no-network string or the HTTP
			// status message.
			case LOAD_NETWORK_ERROR:
				Toast.makeText(CreateNewOrderActivity.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			case ADD_ORDER_SUCCESS:
				refreshOrder();
				Toast.makeText(CreateNewOrderActivity.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			case CHECK_PROMOTION_SUCCESS:
				// This is how a passed promotion check leads to the order post; the two requests
				// run one after the other, never at once.
				submitOrder();
				break;
			case ADD_ORDER_FAILED:
				Toast.makeText(CreateNewOrderActivity.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			case CHECK_PROMOTION_FAILED:
				Toast.makeText(CreateNewOrderActivity.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back button only finishes; cached persons stay in ACache.
		case R.id.header_back_imgbtn:
			finish();
			break;
		// Opens the person picker with the insured_add action; onResume later shows whatever
		// person is stored under insuredPersonBean.
		case R.id.insured_add_layout:
			Intent intent_insured_add =new Intent();
			intent_insured_add.setAction("insured_add");
			intent_insured_add.setClass(this, RelatedPersonOrderAddActivity.class);
			startActivity(intent_insured_add);
			break;
		case R.id.beneficiary_add_layout:
			Intent intent_beneficiary_add =new Intent();
			intent_beneficiary_add.setAction("beneficiary_add");
			intent_beneficiary_add.setClass(this, RelatedPersonOrderAddActivity.class);
			startActivity(intent_beneficiary_add);
			break;
		// Opens the notice page with the link read from GoodsInfo, which is null if parsing failed
		// before it was set.
		case R.id.insurance_info_text:
			Intent intent = new Intent();
			intent.putExtra("noticeLink", noticeLink);
			intent.setClass(this, NoticeLinkActivity.class);
			startActivity(intent);
			break;
		case R.id.policy_ok_btn:
			// Checks run in this order: clause checkbox, then insured person, then the beneficiary
			// person, but only when beneficiaryType is nonzero. The first failing check shows its
			// toast and nothing is sent. Example: beneficiaryType 1, insured set, no beneficiary
			// gives the please_beneficiary_person toast.
			if (read_clause_ck.isChecked()) {
				if(beneficiaryType == 0){
					if(insuredPersonBean != null){
						// Goods without a promotion post the order directly; promotion goods first
						// call checkPromotionQualification, and its success message makes handler
						// call submitOrder.
						if (promotionInfoWithGoodsId == 0) {
							submitOrder();
						} else {
							checkPromotionQualification();
						}
					} else if(insuredPersonBean == null) {
						Toast.makeText(CreateNewOrderActivity.this, R.string.please_insured_person, Toast.LENGTH_SHORT).show();
					}
				} else {
					if(insuredPersonBean == null){
						Toast.makeText(CreateNewOrderActivity.this, R.string.please_insured_person, Toast.LENGTH_SHORT).show();
					} else if(beneficiaryPersonBean == null){
						Toast.makeText(CreateNewOrderActivity.this, R.string.please_beneficiary_person, Toast.LENGTH_SHORT).show();
					} else if(insuredPersonBean != null && beneficiaryPersonBean != null){
						// Both persons are non-null here, so getPolicies can read each of them.
						if (promotionInfoWithGoodsId == 0) {
							submitOrder();
						} else {
							checkPromotionQualification();
						}
					}
				}
			} else {
				Toast.makeText(CreateNewOrderActivity.this, R.string.please_read_insurance_info,
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
}
