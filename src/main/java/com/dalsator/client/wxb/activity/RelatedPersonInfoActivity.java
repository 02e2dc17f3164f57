/*
 * Shows the user's related persons in a pull-to-refresh list. On every resume it reads them from
 * the local RelatedPersonDao, and it goes to the server only when that list is empty or the user
 * pulls down. loadContactsList builds the request from Configuration.HTTPS_HOST and userId, parses
 * the reply, stores it through bulkInsert and redraws the list, then posts a code to the handler,
 * which ends the pull states and either toasts or redraws. setView switches between the list and
 * the empty hint based on the shared personBeans field, and taps open the modify or add screens
 * for a result.
 */
package com.dalsator.client.wxb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsator.client.wxb.R;
import com.dalsator.client.wxb.adapter.RelatedPersonAdapter;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dalsator.client.wxb.api.JsonParam;
import com.dalsator.client.wxb.custom.PullToRefreshBase;
import com.dalsator.client.wxb.custom.PullToRefreshListView;
import com.dalsator.client.wxb.dao.RelatedPersonDao;
import com.dalsator.client.wxb.entity.PersonBean;
import com.dalsator.client.wxb.entity.PersonBeanList;
import com.dalsator.client.wxb.sharedpref.SharedPref;
import com.dalsator.client.wxb.utils.Configuration;
import com.dalsator.client.wxb.utils.JsonUtils;
import com.dalsator.client.wxb.utils.Log;
import com.dalsator.client.wxb.utils.Params;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 核实界面
 *
 */
public class RelatedPersonInfoActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = RelatedPersonInfoActivity.class
			.getSimpleName();
	private ImageButton header_back_imgbtn;
	private TextView related_add_text;
	private ListView related_person_listv;
	private RelatedPersonAdapter personAdapter;
	private Button fill_per_info_btn;
	private LinearLayout no_info_hint_layout;
	private PullToRefreshListView mPullListView;
	private AQuery aq;
	private String userId;
	private ArrayList<PersonBean> personBeans;
	/**
	 * Request codes for the screens opened for a result; the two add codes both open
	 * RelatedPersonAddActivity and differ only by the intent action.
	 */
	private static final int MODIFY_REQUEST_CODE = 2;
	private static final int ADD_REQUEST_CODE = 3;
	private static final int PERSONAL_ADD_REQUEST_CODE = 4;
	/**
	 * Codes the network callback puts in msg.what and handleMessage switches on.
	 */
	private static final int GET_CONTACTS_SUCCESS = 0;
	private static final int GET_CONTACTS_FAILED = 1;
	private static final int LOAD_NETWORK_ERROR = 6;
	/**
	 * The row last tapped, sent to ModifyPersonInfoActivity as the "personBean" extra.
	 */
	private PersonBean personBean;
	private PersonBeanList personBeanList;
	private SharedPref mSharedPref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.related_person_info_activity);
		aq = new AQuery(this);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate rebuilds the list from the local store each time
		// the user comes back from a modify or add screen.
		initData();
	}

	private void initView() {
		header_back_imgbtn = (ImageButton) findViewById(R.id.header_back_imgbtn);
		related_add_text = (TextView) findViewById(R.id.related_add_text);
		fill_per_info_btn = (Button) findViewById(R.id.fill_per_info_btn);
		no_info_hint_layout = (LinearLayout) findViewById(R.id.no_info_hint_layout);
		header_back_imgbtn.setOnClickListener(this);
		related_add_text.setOnClickListener(this);
		fill_per_info_btn.setOnClickListener(this);
		mPullListView = (PullToRefreshListView) findViewById(R.id.listview);
		// Pull-up and scroll loading are off, so only pull-down reaches the listener and
		// onPullUpToRefresh can stay empty.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(false);
		related_person_listv = mPullListView.getRefreshableView();
		related_person_listv.setVerticalScrollBarEnabled(false);
		related_person_listv
				.setBackgroundColor(getResources().getColor(R.color.main_bg));
		// The label comes from WXBApplication's shared preferences under "lastUpdateTime_goodall",
		// not from the "sharedpref" instance opened in initData.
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
					}
				});
		listvSetListener();

	}

	private void initData() {
		mSharedPref = SharedPref.getInstance("sharedpref", this);
		// userId falls back to an empty string when none is stored; loadContactsList reads this
		// field, so initData must run before any request.
		userId = mSharedPref.getSharePrefString("userId", "");
		// A fresh adapter is set on every resume, so the list stays empty until refresh fills it.
		personAdapter = new RelatedPersonAdapter(this);
		related_person_listv.setAdapter(personAdapter);
		personBeans = new ArrayList<PersonBean>();
		// The empty list made above is replaced at once by the DAO's list; a non-empty local list
		// skips the network call entirely.
		personBeans = RelatedPersonDao.getInstance(this)
				.getRelatedPersonList();
		if (personBeans.size() != 0) {
			setView();
		} else {
			loadContactsList();
		}
	}

	private void setView() {
		// An empty or null list shows the no-info hint and hides both the list and the add text,
		// leaving fill_per_info_btn as the way to add.
		if (personBeans != null && personBeans.size() > 0) {
			no_info_hint_layout.setVisibility(View.GONE);
			related_person_listv.setVisibility(View.VISIBLE);
			personAdapter.refresh(personBeans);
			related_add_text.setVisibility(View.VISIBLE);
			related_add_text.setText(R.string.related_person_add);
		} else {
			no_info_hint_layout.setVisibility(View.VISIBLE);
			related_person_listv.setVisibility(View.GONE);
			related_add_text.setVisibility(View.GONE);
		}
	}

	private void PullLoadingData() {
		loadContactsList();
	}

	/**
	 * 加在联系人列表接口
	 */
	private void loadContactsList() {
		StringBuilder builder = new StringBuilder();
		builder.append(Configuration.HTTPS_HOST).append(
				"user/contacts/getContactsList.do");
		String url = JsonParam.getContactsList(builder.toString(), userId);
		aq.ajax(url, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {
				super.callback(url, json, status);
				Log.i(TAG, "contactsList json = " + json);
				// One message is obtained up front and filled in by whichever branch runs; the
				// unparseable-JSON branch sends an empty message instead.
				Message msg = handler.obtainMessage();
				// Any status other than HTTP 200 goes to the error toast. AjaxStatus.NETWORK_ERROR gets the
				// no-network string; other codes show the status message.
				if (status.getCode() != 200) {
					msg.what = LOAD_NETWORK_ERROR;
					if(status.getCode()==AjaxStatus.NETWORK_ERROR){
						msg.obj = getResources().getString(R.string.dialog_no_net_title);
					}else{
						msg.obj = status.getMessage();
					}
					handler.sendMessage(msg);
				} else {
					JSONObject jsonObj = JsonUtils.getObject(json);
					if (jsonObj != null) {
						// HTTP 200 with a non-success error code in the body still counts as
						// failed, so the rows already held stay on screen.
						if (JsonUtils.getErrorCode(jsonObj) != Params.ERROR_CODE_SUCCESS) {
							msg.what = GET_CONTACTS_FAILED;
							
							handler.sendMessage(msg);
						} else {
							JSONArray array = JsonUtils
									.getBIZOBJ_JSONArray(jsonObj);
							try {
								// Parsing, storing and redrawing all happen before the success
								// message; an exception in any of them sends GET_CONTACTS_FAILED,
								// and personBeans may already hold the new list by then.
								personBeanList = new PersonBeanList(array);
								personBeans = personBeanList.getPersonBeanList();
								// Server rows go into the local store, so the next onResume finds
								// them and skips the request.
								RelatedPersonDao.getInstance(
										RelatedPersonInfoActivity.this)
										.bulkInsert(personBeans);
								personAdapter.refresh(personBeans);
								setView();
								 msg.what = GET_CONTACTS_SUCCESS;

								handler.sendMessage(msg);
							} catch (Exception e) {
								e.printStackTrace();
								msg.what = GET_CONTACTS_FAILED;
								handler.sendMessage(msg);
							}
						}
					} else {
						handler.sendEmptyMessage(GET_CONTACTS_FAILED);
					}
				}
			}
		});
	}

	/**
	 * Success broadcasts a refresh and ends both pull states; the error path also shows msg.obj,
	 * which is always set there. GET_CONTACTS_FAILED ends both pull states and shows the rows
	 * held, or the empty hint.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_CONTACTS_SUCCESS:
				refreshPerson();
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				break;
			case LOAD_NETWORK_ERROR:
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				Toast.makeText(RelatedPersonInfoActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				
				break;
			case GET_CONTACTS_FAILED:
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				setView();
				break;
			default:
				break;
			}

		}

	};

	private void listvSetListener() {
		related_person_listv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes personBeans directly, so the adapter must show that list in the
				// same order.
				personBean = personBeans.get(position);
				Intent intent = new Intent();
				intent.putExtra("personBean", personBean);
				intent.setClass(RelatedPersonInfoActivity.this,
						ModifyPersonInfoActivity.class);
				startActivityForResult(intent, MODIFY_REQUEST_CODE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back_imgbtn:
			finish();
			break;
		case R.id.related_add_text:
			// Both add paths open RelatedPersonAddActivity; the action, "RelatedPerson" or
			// "PersonalInfo", together with the request code tells the two apart.
			Intent intent = new Intent();
			intent.setAction("RelatedPerson");
			intent.setClass(this, RelatedPersonAddActivity.class);
			startActivityForResult(intent, ADD_REQUEST_CODE);

			break;
		case R.id.fill_per_info_btn:
			Intent intent_info = new Intent();
			intent_info.setAction("PersonalInfo");
			intent_info.setClass(this, RelatedPersonAddActivity.class);
			startActivityForResult(intent_info, PERSONAL_ADD_REQUEST_CODE);
			break;

		default:
			break;
		}
	}

	/**
	 * 发送广播，通知刷新联系人界面
	 */
	private void refreshPerson() {
		// Receivers must register this exact action string, spelling included, to get the refresh.
		sendBroadcast(new Intent("refresh_person_boradcast_receiver"));

	}
}
