/*
 * Shows the people named on one policy: the applicant's name, identity number and phone, the
 * insured list and the beneficiary list. initData reads the stored userId and the policyId extra,
 * attaches empty adapters, and starts one AQuery request to getPolicyRelatedPersonList.do. The
 * callback parses the "policy" object into the applicationInfo, insuredInfos and beneficiaryInfos
 * fields and posts GET_PERSONLIST_SUCCESS to the handler. The handler then calls setView, which
 * copies those fields into the views. A failed HTTP status posts LOAD_NETWORK_ERROR with the text
 * to show in a toast.
 */
package com.dalsator.client.wxb.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsator.client.wxb.R;
import com.dalsator.client.wxb.adapter.BeneficiaryInfoAdapter;
import com.dalsator.client.wxb.adapter.InsuredInfoListAdapter;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dalsator.client.wxb.api.JsonParam;
import com.dalsator.client.wxb.custom.CustomProgressDialog;
import com.dalsator.client.wxb.entity.ApplicationInfo;
import com.dalsator.client.wxb.entity.BeneficiaryInfo;
import com.dalsator.client.wxb.entity.BeneficiaryInfoList;
import com.dalsator.client.wxb.entity.InsuredInfo;
import com.dalsator.client.wxb.entity.InsuredInfoList;
import com.dalsator.client.wxb.entity.PolicieInfo;
import com.dalsator.client.wxb.sharedpref.SharedPref;
import com.dalsator.client.wxb.utils.Configuration;
import com.dalsator.client.wxb.utils.JsonUtils;
import com.dalsator.client.wxb.utils.Log;
import com.dalsator.client.wxb.utils.Params;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PolicyRelatedInfoActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = PolicyRelatedInfoActivity.class.getSimpleName();
	/**
	 * Only GET_PERSONLIST_SUCCESS and LOAD_NETWORK_ERROR have cases in the handler, so
	 * GET_PERSONLIST_FAILED falls to the default branch and leaves the screen as it is.
	 */
	private static final int GET_PERSONLIST_SUCCESS = 0;
	private static final int GET_PERSONLIST_FAILED = 1;
	private static final int LOAD_NETWORK_ERROR = 6;
	private ImageButton header_back_imgbtn;
	private TextView applicationinfo_name_text;
	private TextView applicationinfo_no_text;
	private TextView applicationinfo_mobilephone_text;
	private ListView insured_info_listv;
	private ListView beneficiaryinfo_listv;
	private InsuredInfoListAdapter infoListAdapter;
	private BeneficiaryInfoAdapter beneficiaryInfoAdapter;
	private SharedPref mSharedPreferences;
	private String userId;
	private String policyId;
	/**
	 * Replaced as a whole by the network callback; setView reads whichever objects are current at
	 * that time.
	 */
	private ApplicationInfo applicationInfo;
	private ArrayList<InsuredInfo> insuredInfos;
	private ArrayList<BeneficiaryInfo> beneficiaryInfos;
	private PolicieInfo policieInfo;
	private AQuery aq;
	private TextView beneficiaryinfo_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.policy_related_info_activity);
		aq = new AQuery(this);

		initView();
		initData();
	}

	private void initView() {
		header_back_imgbtn = (ImageButton) findViewById(R.id.header_back_imgbtn);
		applicationinfo_name_text = (TextView) findViewById(R.id.applicationinfo_name_text);
		applicationinfo_no_text = (TextView) findViewById(R.id.applicationinfo_no_text);
		applicationinfo_mobilephone_text = (TextView) findViewById(R.id.applicationinfo_mobilephone_text);
		insured_info_listv = (ListView) findViewById(R.id.insured_info_listv);
		beneficiaryinfo_listv = (ListView) findViewById(R.id.beneficiaryinfo_listv);
		beneficiaryinfo_text = (TextView) findViewById(R.id.beneficiaryinfo_text);
		
		header_back_imgbtn.setOnClickListener(this);
		// Beneficiary rows are for display only; a disabled ListView does not react to touches on
		// its rows.
		beneficiaryinfo_listv.setEnabled(false);
	}

	private void initData() {

		// userId falls back to an empty string when none is stored; the launching Intent must
		// carry extras, because getExtras() is used without a null check.
		mSharedPreferences = SharedPref.getInstance("sharedpref", this);
		userId = mSharedPreferences.getSharePrefString("userId", "");
		policyId = getIntent().getExtras().getString("policyId");

		applicationInfo = new ApplicationInfo();
		insuredInfos = new ArrayList<InsuredInfo>();
		beneficiaryInfos = new ArrayList<BeneficiaryInfo>();

		// The adapters start empty and get their data later through refresh() in setView.
		infoListAdapter = new InsuredInfoListAdapter(PolicyRelatedInfoActivity.this);
		beneficiaryInfoAdapter = new BeneficiaryInfoAdapter(PolicyRelatedInfoActivity.this);
		insured_info_listv.setAdapter(infoListAdapter);
		beneficiaryinfo_listv.setAdapter(beneficiaryInfoAdapter);
		
		// 获取保单涉及人列表
		getPolicyRelatedPersonList();
	}
	
	/**
	 * Created on the activity's thread, so setView runs there after the callback has stored the
	 * parsed results in fields.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_PERSONLIST_SUCCESS:
				setView();
				break;
			case LOAD_NETWORK_ERROR:
				// msg.obj holds either the no-network string or the AjaxStatus message set in the
				// callback.
				Toast.makeText(PolicyRelatedInfoActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};

	};


	private void setView() {
		applicationinfo_name_text.setText(applicationInfo.getName());
		applicationinfo_no_text.setText(applicationInfo.getIdentityID());
		applicationinfo_mobilephone_text.setText(applicationInfo.getCellphoneNumber());
		
		infoListAdapter.refresh(insuredInfos);
		beneficiaryInfoAdapter.refresh(beneficiaryInfos);
		
		// With no beneficiaries, the list is hidden and the placeholder text is shown instead.
		if((beneficiaryInfos!=null)&&(beneficiaryInfos.size()>0)){
			beneficiaryinfo_text.setVisibility(View.GONE);
			beneficiaryinfo_listv.setVisibility(View.VISIBLE);
		}else {
			beneficiaryinfo_text.setVisibility(View.VISIBLE);
			beneficiaryinfo_listv.setVisibility(View.GONE);
		}
	}

	/**
     * 获取保单中涉及人列表   
     */
	private void getPolicyRelatedPersonList() {

		// The URL is built from the HTTPS host plus the endpoint path, with userId and policyId
		// passed to JsonParam.
		String url = JsonParam.getPolicyRelatedPersonList(
				Configuration.HTTPS_HOST + "order/getPolicyRelatedPersonList.do",
				userId, policyId);

		CustomProgressDialog progressDialog = CustomProgressDialog.createDialog(PolicyRelatedInfoActivity.this);

		// The custom progress dialog is handed to AQuery through progress() for the length of the
		// request.
		aq.progress(progressDialog).ajax(url, String.class,
				new AjaxCallback<String>() {

					public void callback(String url, String json,
							AjaxStatus status) {

						super.callback(url, json, status);

						Log.i(TAG, "PolicyRelatedPersonList json = " + json);
						Message msg = handler.obtainMessage();

						// Any HTTP code other than 200 becomes a toast. AjaxStatus.NETWORK_ERROR is shown with
						// the no-network string, and any other code with the status message.
						if (status.getCode() != 200) {
							msg.what = LOAD_NETWORK_ERROR;
							if (status.getCode() == AjaxStatus.NETWORK_ERROR) {
								msg.obj = getResources().getString(R.string.dialog_no_net_title);
							} else {
								msg.obj = status.getMessage();
							}

							handler.sendMessage(msg);
						} else {
							// A 200 reply can still fail: when JsonUtils cannot parse the JSON, or
							// when the error code is not ERROR_CODE_SUCCESS, GET_PERSONLIST_FAILED
							// is posted.
							JSONObject jsonObj = JsonUtils.getObject(json);
							if (jsonObj != null) {
								int error = JsonUtils.getErrorCode(jsonObj);

								if (error == Params.ERROR_CODE_SUCCESS) {
									// 当error为10000时才解析json
									JSONObject policyJson;
									try {
										// All three parts must be present under "policy". A
										// missing key throws JSONException, which is printed, and
										// no message is sent, so setView is not called even if
										// earlier fields were already replaced.
										policyJson = jsonObj.getJSONObject("policy");
										applicationInfo = new ApplicationInfo(policyJson.getJSONObject("applicationInfo"));
										
										InsuredInfoList insuredInfoList = new InsuredInfoList(policyJson.getJSONArray("insuredInfoList"));
										insuredInfos = insuredInfoList.getList();
										
										BeneficiaryInfoList beneficiaryInfoList = new BeneficiaryInfoList(policyJson.getJSONArray("beneficiaryInfoList"));
										beneficiaryInfos = beneficiaryInfoList.getList();

										// Sent only after all three fields are replaced, so
										// setView reads a complete set.
										msg.what = GET_PERSONLIST_SUCCESS;
										handler.sendMessage(msg);
									} catch (JSONException e) {
										e.printStackTrace();
									}

								} else {
									msg.what = GET_PERSONLIST_FAILED;
									handler.sendMessage(msg);
								}

							} else {
								handler.sendEmptyMessage(GET_PERSONLIST_FAILED);
							}

						}
					}

				});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Closes the screen without setting a result.
		case R.id.header_back_imgbtn:
			finish();
			break;
		}
	}
}
