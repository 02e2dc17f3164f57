/*
 * Collects the details of a related person, or of the user's own record, in a form, checks them,
 * posts them to the server and, on success, stores the same record in the local database before
 * finishing. onCreate builds the views and listeners, then reads the intent action to pick the
 * mode. While the ID number is typed, a watcher derives the birthday and gender from it, and a
 * wheel picker can also set the birthday. Both write into shared fields that the save step reads
 * later. Pressing save runs the checks and sends the request. The request callback posts a Message
 * to the handler, which builds the PersonBean, inserts it, sets the result and closes the screen.
 */
package com.dalsator.client.wxb.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsator.client.wxb.R;
import com.dalsator.client.wxb.adapter.IdentityTypeAdapter;
import com.dalsator.client.wxb.adapter.RelationshipAdapter;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dalsator.client.wxb.api.JsonParam;
import com.dalsator.client.wxb.custom.CustomProgressDialog;
import com.dalsator.client.wxb.dao.RelatedPersonDao;
import com.dalsator.client.wxb.data.IdentityTypeData;
import com.dalsator.client.wxb.data.RelationshipData;
import com.dalsator.client.wxb.entity.PersonBean;
import com.dalsator.client.wxb.sharedpref.SharedPref;
import com.dalsator.client.wxb.utils.Configuration;
import com.dalsator.client.wxb.utils.IdcardInfoExtractor;
import com.dalsator.client.wxb.utils.JsonUtils;
import com.dalsator.client.wxb.utils.Params;
import com.dalsator.client.wxb.utils.Utils;
import com.dalsator.client.wxb.wheelview.ScreenInfo;
import com.dalsator.client.wxb.wheelview.WheelMain;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class RelatedPersonAddActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = RelatedPersonAddActivity.class.getSimpleName();
	/**
	 * Intent action that chooses the mode: "PersonalInfo" fixes the relationship, "RelatedPerson"
	 * lets the user pick it.
	 */
	private String action;
	private static final int ADD_PERSON_SUCCESS = 0; // 添加关联人成功
	private static final int ADD_PERSON_FAILED = 1; // 添加关联人失败
	/**
	 * Message code for any response whose HTTP status is not 200, including no network.
	 */
	private static final int LOAD_NETWORK_ERROR = 6;
	private ListView relationship_listv;
	private ListView identityTypeListv;
	private EditText relationship_et;
	private Button birthday_ok_btn;
	private TextView dialog_title_text;
	private TextView identity_type_title_text;
	private Button sex_male_btn;
	private Button sex_female_btn;
	private EditText identity_type_et;
	private EditText name_et;
	private EditText email_et;
	private EditText identity_id_et;
	private EditText birthday_et;
	private EditText cellphone_number_et;
	private EditText postcode_et;
	private EditText address_et;
	private LinearLayout relationship_layout;
	private TextView person_add_title_text;
	private TextView related_save_text;
	private ImageButton header_back_imgbtn;
	private RelationshipAdapter relationshipAdapter;
	private IdentityTypeAdapter identityTypeAdapter;
	private Dialog relationshipDialog;
	private Dialog identityTypeDialog;
	private Dialog birthdayDialog;
	private ArrayList<Map<String, Object>> relationships;
	private ArrayList<Map<String, Object>> identityTypes;
	/**
	 * -1 means no relationship chosen yet, and saveRelatedPerson refuses to send while it stays
	 * -1. Personal-info mode sets it to 1 up front.
	 */
	private int relationship = -1;
	private int identityType = -1;
	private String name;
	private String email;
	private String identityID;
	private String cellphoneNumber;
	private String postcode;
	private String address;
	private PersonBean personBean;
	private SharedPref mSharedPref;
	private String userId;
	/**
	 * 0 is male and 1 is female, set by both the sex buttons and the ID watcher. The default is
	 * male.
	 */
	private int gender = 0;
	/**
	 * Birthday as sent and stored, digits only, e.g. 19900305, while birthday_et shows 1990-03-05.
	 */
	private String birthday;
	private String indentityYear;
	private String indentityMonth;
	private String indentityDay;
	/**
	 * These stay 0 unless the current ID number yields a full date. The save check rejects the
	 * form while any of them is 0.
	 */
	private int intindentityYear;
	private int intindentityMonth;
	private int intindentityDay;
	private WheelMain wheelMain;
	private String birthdayYear, birthdayMonth, birthdayDay;
	/**
	 * Last position of the date wheel, with a zero-based month as in Calendar. A year of -1 means
	 * the picker has not been filled yet.
	 */
	private int year = -1, month = -1, day = -1;
	private AQuery aq;
	private int personSize;
	/**
	 * Server-assigned id read from a successful response and copied into the stored PersonBean.
	 */
	private long personId;

	/**
	 * Created during activity construction, so it is bound to the main looper. The request
	 * callback hands its outcome here, and the UI and database work run on that thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ADD_PERSON_SUCCESS:
				// getPersonBean must run first, because insertRelatedPerson writes whatever
				// personBean holds at that moment.
				getPersonBean();
				insertRelatedPerson();
				// Params.ADD_RESULTCODE tells the calling activity that a person was added.
				setResult(Params.ADD_RESULTCODE);
				// msg.obj carries the localized success text set in the callback.
				Toast.makeText(RelatedPersonAddActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				finish();
				break;

			case ADD_PERSON_FAILED:
				Toast.makeText(RelatedPersonAddActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			
			// Last case, so no break is needed. msg.obj is either the no-network title or the
			// status message.
			case LOAD_NETWORK_ERROR:
				Toast.makeText(RelatedPersonAddActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.related_person_add_activity);
		// Created before any click can reach saveRelatedPerson, which sends its request through
		// it.
		aq = new AQuery(this);
		// initView must come first, because initData changes relationship_layout and the title
		// view that initView looks up.
		initView();
		initData();
	}

	private void initView() {
		header_back_imgbtn = (ImageButton) findViewById(R.id.header_back_imgbtn);
		related_save_text = (TextView) findViewById(R.id.related_save_text);
		relationship_et = (EditText) findViewById(R.id.relationship_et);
		name_et = (EditText) findViewById(R.id.name_et);
		email_et = (EditText) findViewById(R.id.email_et);
		name_et = (EditText) findViewById(R.id.name_et);
		identity_type_et = (EditText) findViewById(R.id.identity_type_et);
		identity_id_et = (EditText) findViewById(R.id.identity_id_et);
		birthday_et = (EditText) findViewById(R.id.birthday_et);
		cellphone_number_et = (EditText) findViewById(R.id.cellphone_number_et);
		postcode_et = (EditText) findViewById(R.id.postcode_et);
		address_et = (EditText) findViewById(R.id.address_et);
		sex_male_btn = (Button) findViewById(R.id.sex_male_btn);
		sex_female_btn = (Button) findViewById(R.id.sex_female_btn);
		person_add_title_text = (TextView) findViewById(R.id.person_add_title_text);
		relationship_layout = (LinearLayout) findViewById(R.id.relationship_layout);

		relationship_et.setOnClickListener(this);
		identity_type_et.setOnClickListener(this);
		header_back_imgbtn.setOnClickListener(this);
		related_save_text.setOnClickListener(this);
		birthday_et.setOnClickListener(this);
		sex_male_btn.setOnClickListener(this);
		sex_female_btn.setOnClickListener(this);

		// The ID type is fixed to the national ID card. getRelatedPersonData always sends type 1
		// to match.
		identity_type_et.setText(getResources().getString(R.string.identity_card)); // 证件类型为身份证
		identity_type_et.setEnabled(false); // 不能编辑
		identity_id_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable edit) {
				// Reset on every edit so that an incomplete or unparsable number fails the date
				// check at save time.
				intindentityYear = 0;
				intindentityMonth = 0;
				intindentityDay = 0;
				String strIdentityId = edit.toString();
				IdcardInfoExtractor idcardinfoExtractor = new IdcardInfoExtractor(strIdentityId);
				int tempYear = idcardinfoExtractor.getYear();
				int tempMonth = idcardinfoExtractor.getMonth();
				int tempDay = idcardinfoExtractor.getDay();
				String tempGender = idcardinfoExtractor.getGender();
				// Only a full date is used. If the extractor yields 1990, 3 and 5, birthday
				// becomes "19900305" and the field shows "1990-03-05".
				if (tempYear != 0 && tempMonth != 0 && tempDay != 0) {
					indentityYear = String.valueOf(tempYear);
					indentityMonth = changeNum(tempMonth);
					indentityDay = changeNum(tempDay);
					birthday = indentityYear + indentityMonth + indentityDay; // 身份证自带的出生日期
					birthday_et.setText(indentityYear + "-" + indentityMonth + "-" + indentityDay);
					intindentityYear = tempYear;
					intindentityMonth = tempMonth;
					intindentityDay = tempDay;
				} else {
					// Clearing the text makes the birthday-not-selected check fail as well until a
					// date exists.
					birthday_et.setText("");
				}
				// A null or unrecognized gender leaves the current sex selection and the gender
				// value as they are.
				if (tempGender != null) {

					if (tempGender.trim().equals("男")) {
						sex_male_btn.setBackgroundResource(R.drawable.shape_sex_selected_btn_bg);
						sex_female_btn.setBackgroundResource(R.drawable.shape_edittext_bg);
						sex_male_btn.setTextColor(getResources().getColor(R.color.white));
						sex_female_btn.setTextColor(getResources().getColor(R.color.title_color));
						gender = 0;
					} else if (tempGender.trim().equals("女")) {
						sex_male_btn.setBackgroundResource(R.drawable.shape_edittext_bg);
						sex_female_btn.setBackgroundResource(R.drawable.shape_sex_selected_btn_bg);
						sex_male_btn.setTextColor(getResources().getColor(R.color.title_color));
						sex_female_btn.setTextColor(getResources().getColor(R.color.white));
						gender = 1;
					}
				}

			}
		});

	}

	private void initData() {
		// userId falls back to an empty string when no user id is saved.
		mSharedPref = SharedPref.getInstance("sharedpref", this);
		userId = mSharedPref.getSharePrefString("userId", "");
		relationships = RelationshipData.getRelationship();
		personBean = new PersonBean();
		action = getIntent().getAction();
		// Any other action leaves relationship at -1 and the layout as inflated. The form then
		// cannot pass the relationship check unless a value is picked.
		if(action.equals("PersonalInfo")){//选择个人信息
			
			relationship = 1; //个人信息关系类型为1
			relationship_layout.setVisibility(View.GONE);//隐藏关系选择框
			person_add_title_text.setText(R.string.add_personal_info);//设置标题
		}else if(action.equals("RelatedPerson")){//选择联系人
			relationship_layout.setVisibility(View.VISIBLE);//显示关系选择框
			person_add_title_text.setText(R.string.add_related_person);//设置标题
		}
	}

	// 获取输入信息
	private void getRelatedPersonData() {
		// Overwritten on each save, so the value sent is always 1 whatever identityType held
		// before.
		identityType = 1;// 默认证件类型为身份证
		name = name_et.getText().toString();
		email = email_et.getText().toString();
		identityID = identity_id_et.getText().toString();
		cellphoneNumber = cellphone_number_et.getText().toString();
		postcode = postcode_et.getText().toString();
		address = address_et.getText().toString();

	}

	// 保存关联人信息
	private void saveRelatedPerson() {
		getRelatedPersonData();

		// The checks run in order, and the first that fails shows its toast and sends nothing. A
		// request goes out only when every field passes.
		if (relationship == -1) {
			Toast.makeText(RelatedPersonAddActivity.this, R.string.relationship_not_select, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(name)) {
			Toast.makeText(RelatedPersonAddActivity.this, R.string.cannot_empty_name, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(email)) {
			Toast.makeText(RelatedPersonAddActivity.this, R.string.cannot_empty_email, Toast.LENGTH_SHORT).show();
		} else if (!Utils.isEmail(email)) {
			Toast.makeText(RelatedPersonAddActivity.this, R.string.not_email, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(identityID)) {
			Toast.makeText(RelatedPersonAddActivity.this, R.string.cannot_empty_identityID, Toast.LENGTH_SHORT).show();
		} else if (intindentityYear == 0 || intindentityMonth == 0 || intindentityDay == 0) {
			Toast.makeText(RelatedPersonAddActivity.this, R.string.identityID_error, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(birthday_et.getText())) {
			Toast.makeText(RelatedPersonAddActivity.this, R.string.birthday_not_select, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(cellphoneNumber)) {
			Toast.makeText(RelatedPersonAddActivity.this, R.string.cannot_empty_cellphoneNumber, Toast.LENGTH_SHORT)
					.show();
		} else if (!Utils.isPhoneNumberValid(cellphoneNumber)) {
			Toast.makeText(RelatedPersonAddActivity.this, R.string.not_mobilephone, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(postcode)) {
			Toast.makeText(RelatedPersonAddActivity.this, R.string.cannot_empty_postcode, Toast.LENGTH_SHORT).show();
		} else if (!Utils.checkPost(postcode)) {
			Toast.makeText(RelatedPersonAddActivity.this, R.string.not_postcode, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(address)) {
			Toast.makeText(RelatedPersonAddActivity.this, R.string.cannot_empty_address, Toast.LENGTH_SHORT).show();
		} else {

			String url = Configuration.HTTPS_HOST + "user/contacts/addContacts.do";
			// Sends the fields as read by getRelatedPersonData and the relationship and gender
			// held in fields, with birthday in digits-only form.
			HashMap<String, Object> params = JsonParam.addContacts(userId, relationship, name, email, identityType,
					identityID, gender, birthday, cellphoneNumber, postcode, address);
			AjaxCallback<String> cb = new AjaxCallback<String>() {
				@Override
				public void callback(String url, String json, AjaxStatus status) {
					super.callback(url, json, status);
					// obtainMessage takes a pooled Message already targeted at this handler, so
					// each branch only fills what and obj.
					Message msg = handler.obtainMessage();
					// Only HTTP 200 reaches JSON parsing. An unparsable body or a non-success
					// errorCode is both reported as the same add-failed text.
					if (status.getCode() == 200) {
						JSONObject jsonObj = JsonUtils.getObject(json);
						if (jsonObj != null) {
							int errorCode = JsonUtils.getErrorCode(jsonObj);
							if (errorCode == Params.ERROR_CODE_SUCCESS) { // 请求成功
								try {
									// If "personId" is absent or not a number, the exception is
									// printed, personId keeps its previous value and success is
									// still reported.
									personId = jsonObj.getLong("personId");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								msg.obj = getResources().getString(R.string.add_related_person_success);
								msg.what = ADD_PERSON_SUCCESS;
								handler.sendMessage(msg);
							} else {
								msg.obj = getResources().getString(R.string.add_related_person_failed);
								msg.what = ADD_PERSON_FAILED;
								handler.sendMessage(msg);
							}
						} else {
							msg.obj = getResources().getString(R.string.add_related_person_failed);
							msg.what = ADD_PERSON_FAILED;
							handler.sendMessage(msg);
						}
					} else {
						msg.what = LOAD_NETWORK_ERROR;
						// A network error shows the localized no-network title. Any other status
						// shows AjaxStatus's own message.
						if(status.getCode() == AjaxStatus.NETWORK_ERROR){
							msg.obj = getResources().getString(R.string.dialog_no_net_title);
						}else{
							msg.obj = status.getMessage();
						}
						handler.sendMessage(msg);
					}

				}
			};
			cb.header("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
			Map<String, Object> p = new HashMap<String, Object>();
			p.put("%entity", params);
			cb.params(p);
			// The custom progress dialog is shown for the duration of the request, and the
			// response arrives in cb.callback.
			aq.progress(CustomProgressDialog.createDialog(RelatedPersonAddActivity.this)).ajax(url, params,
					String.class, cb);
		}

	}

	/**
	 * Copies the values last read for the request into personBean. It is called only after a
	 * success response, so the stored record matches what the server accepted.
	 */
	private void getPersonBean() {
		personBean.setAddress(address);
		personBean.setBirthday(birthday);
		personBean.setCellphoneNumber(cellphoneNumber);
		personBean.setEmail(email);
		personBean.setGender(gender);
		personBean.setIdentityID(identityID);
		personBean.setIdentityType(identityType);
		personBean.setName(name);
		personBean.setPersonId(personId);
		personBean.setPostcode(postcode);
		personBean.setRelationship(relationship);
		personBean.setUserId(userId);
	}

	// 向数据库插入关联人信息
	private void insertRelatedPerson() {
		// Uses the application context for the shared DAO instance, so it does not keep a
		// reference to this activity.
		RelatedPersonDao.getInstance(getApplicationContext()).insert(personBean);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back_imgbtn: // 返回
			this.finish();
			break;
		case R.id.relationship_et: // 关系
			showRelationshipDialog();
			break;
		case R.id.birthday_et: // 出生日期
			showDateTimePicker();

			break;
		case R.id.sex_male_btn: // 性别男
			// Uses the same 0 = male encoding and the same selected-button styling as the ID
			// watcher.
			gender = 0;
			sex_male_btn.setBackgroundResource(R.drawable.shape_sex_selected_btn_bg);
			sex_female_btn.setBackgroundResource(R.drawable.shape_edittext_bg);
			sex_male_btn.setTextColor(getResources().getColor(R.color.white));
			sex_female_btn.setTextColor(getResources().getColor(R.color.title_color));
			break;
		case R.id.sex_female_btn: // 性别女
			gender = 1;
			sex_male_btn.setBackgroundResource(R.drawable.shape_edittext_bg);
			sex_female_btn.setBackgroundResource(R.drawable.shape_sex_selected_btn_bg);
			sex_male_btn.setTextColor(getResources().getColor(R.color.title_color));
			sex_female_btn.setTextColor(getResources().getColor(R.color.white));
			break;
		case R.id.related_save_text:
			saveRelatedPerson();
			break;
		default:
			break;
		}

	}

	/**
	 * Builds a new list dialog on each open. Tapping a row stores that row's "value" as the
	 * relationship code and its "nameChinese" as the shown text, then closes the dialog.
	 */
	private void showRelationshipDialog() {
		View diaView = View.inflate(this, R.layout.relationship_dialog_layout, null);
		relationship_listv = (ListView) diaView.findViewById(R.id.relationship_listv);
		dialog_title_text = (TextView) diaView.findViewById(R.id.dialog_title_text);
		dialog_title_text.setText(R.string.relationship);
		relationshipAdapter = new RelationshipAdapter(RelatedPersonAddActivity.this);
		// Reloaded so that click positions index the same list the adapter was refreshed with.
		relationships = RelationshipData.getRelationship();
		relationshipAdapter.refresh(relationships);
		relationship_listv.setAdapter(relationshipAdapter);
		relationship_listv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				relationship = (Integer) relationships.get(position).get("value");
				relationship_et.setText((String) relationships.get(position).get("nameChinese"));
				relationshipDialog.dismiss();
			}

		});

		relationshipDialog = new Dialog(RelatedPersonAddActivity.this, R.style.CustomDialogStyle);
		relationshipDialog.setContentView(diaView);
		relationshipDialog.show();
	}

	/**
	 * Reuses the relationship dialog layout and its ids. A pick stores the row's "value" as
	 * identityType and shows its "typeChinese".
	 */
	private void showIdentityTypeDialog() {
		View diaView = View.inflate(this, R.layout.relationship_dialog_layout, null);
		identityTypeListv = (ListView) diaView.findViewById(R.id.relationship_listv);
		identity_type_title_text = (TextView) diaView.findViewById(R.id.dialog_title_text);
		identity_type_title_text.setText(R.string.identity_type_select);
		identityTypeAdapter = new IdentityTypeAdapter(RelatedPersonAddActivity.this);
		identityTypes = IdentityTypeData.getIdentityType();
		identityTypeAdapter.refresh(identityTypes);
		identityTypeListv.setAdapter(identityTypeAdapter);
		identityTypeListv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				identityType = (Integer) identityTypes.get(position).get("value");
				identity_type_et.setText((String) identityTypes.get(position).get("typeChinese"));
				identityTypeDialog.dismiss();

			}
		});
		identityTypeDialog = new Dialog(RelatedPersonAddActivity.this, R.style.CustomDialogStyle);
		identityTypeDialog.setContentView(diaView);
		identityTypeDialog.show();
	}

	/**
	 * 显示底部选择框
	 */
	private void showDateTimePicker() {
		// The wheel view is widened to the full display width and shown in a dialog anchored at
		// the bottom.
		View timepickerview = LayoutInflater.from(RelatedPersonAddActivity.this).inflate(R.layout.birthday_select_layout, null);
		timepickerview.setMinimumWidth(getWindowManager().getDefaultDisplay().getWidth());
		ScreenInfo screenInfo = new ScreenInfo(RelatedPersonAddActivity.this);
		wheelMain = new WheelMain(timepickerview);
		wheelMain.screenheight = screenInfo.getHeight();
		// Start the wheel at the ID-derived date when there is one, converting the month to
		// zero-based (March, 3, becomes 2). Otherwise keep the last picked date, or use today on
		// the first open.
		if (intindentityYear != 0 && intindentityMonth != 0 && intindentityDay != 0) {
			year = intindentityYear;
			month = intindentityMonth - 1;
			day = intindentityDay;
		} else {
			Calendar calendar = Calendar.getInstance();

			// year is -1 only before the first pick, so reopening the picker keeps the previous
			// choice.
			if (year == -1) {
				year = calendar.get(Calendar.YEAR);
				month = calendar.get(Calendar.MONTH);
				day = calendar.get(Calendar.DAY_OF_MONTH);
			}
		}

		// setTime is given a zero-based month, while getMonth below is treated as one-based.
		wheelMain.setTime(year, month, day);
		birthdayDialog = new AlertDialog.Builder(RelatedPersonAddActivity.this).setView(timepickerview).show();

		Window window = birthdayDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.WheelviewStyle);

		birthday_ok_btn = (Button) timepickerview.findViewById(R.id.birthday_ok_btn);
		birthday_ok_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The month is stored back zero-based for the next open, while the one-based value
				// is used for display. Picking 1990, 3, 5 stores month 2 and sets birthday to
				// "19900305".
				year = wheelMain.getYear(); // 返回当前年份
				int tempMonth = wheelMain.getMonth();
				month = tempMonth - 1; // 返回月份  0-11月
				day = wheelMain.getDay(); // 返回日期
				birthdayYear = String.valueOf(year); // 当前年份
				birthdayMonth = changeNum(tempMonth); // 当前月份
				birthdayDay = changeNum(day); // 当前日期
				birthday = birthdayYear + birthdayMonth + birthdayDay;
				birthday_et.setText(birthdayYear + "-" + birthdayMonth + "-" + birthdayDay);
				birthdayDialog.dismiss();
			}
		});
	}

	/**
	 * Left-pads single digits to two characters for the date strings: 3 becomes "03" and 12 stays
	 * "12".
	 */
	private String changeNum(int number) {
		String tempNum = null;
		if (number < 10) {
			tempNum = "0" + number;
		} else {
			tempNum = String.valueOf(number);
		}
		return tempNum;
	}
}
