/*
 * Collects one insured person's or beneficiary's details on a form and stores them as a PersonBean
 * in ACache, under a key chosen by the intent action "insured_add" or "beneficiary_add". The form
 * is filled from that cached bean, or from a person returned by RelatedPersonListActivity, which
 * is given priority. Typing an identity number parses a birth date and gender out of it into the
 * int date fields, the birthday string and the sex buttons. Saving requires those date fields to
 * be non-zero. The relationship dialog and the wheel date picker write into the same fields that
 * getPersonBean copies once validation passes.
 */
package com.dalsator.client.wxb.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsator.client.wxb.R;
import com.dalsator.client.wxb.adapter.RelationshipAdapter;
import com.dalsator.client.wxb.data.OrderData;
import com.dalsator.client.wxb.data.RelationshipData;
import com.dalsator.client.wxb.entity.PersonBean;
import com.dalsator.client.wxb.sharedpref.SharedPref;
import com.dalsator.client.wxb.utils.ACache;
import com.dalsator.client.wxb.utils.IdcardInfoExtractor;
import com.dalsator.client.wxb.utils.Utils;
import com.dalsator.client.wxb.wheelview.ScreenInfo;
import com.dalsator.client.wxb.wheelview.WheelMain;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

public class RelatedPersonOrderAddActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = RelatedPersonOrderAddActivity.class
			.getSimpleName();

	/*** 关系（投保人，被保险人，杖牌受益人） */
	private int relationship = -1;
	/*** 证件类型 */
	private int identityType = -1;
	/*** 姓名 */
	private String name;
	/*** 电子邮箱 */
	private String email;
	/*** 证件号码 */
	private String identityID;
	/*** 出生日期 */
	private String birthday;
	/*** 性别 */
	private int gender = 0;
	/*** 手机号码 */
	private String cellphoneNumber;
	/*** 邮政编号 */
	private String postcode;
	/*** 地址 */
	private String address;

	/*** 标识类型 0：投保人，1：被保险人 */
	private int relationship_type = 0;

	/*** 生日年 */
	private String birthdayYear;
	/*** 生日月 */
	private String birthdayMonth;
	/*** 生日日 */
	private String birthdayDay;

	/*** 证件年 */
	private String indentityYear;
	/*** 证件月 */
	private String indentityMonth;
	/*** 证件日 */
	private String indentityDay;

	/*** 证件年 */
	private int intindentityYear;
	/*** 证件月 */
	private int intindentityMonth;
	/*** 证件日 */
	private int intindentityDay;

	/*** 日期对话框 */
	private Dialog birthdayDialog;
	private WheelMain wheelMain;
	/**
	 * year, month and day hold the picker's last date, with month counted from 0 as Calendar.MONTH
	 * counts it. year stays -1 until a date is first set, which showDateTimePicker uses to decide
	 * whether to fall back to today.
	 */
	private int year = -1;
	private int month = -1;
	private int day = -1;

	/*** 关系列表 */
	private ArrayList<Map<String, Object>> relationships;
	/*** 关系对话框 */
	private Dialog relationshipDialog;

	/*** personBean result from relatedPersonList Activity. */
	private PersonBean personBeanResultInsured;
	/**
	 * Set from the result of request code 1. While non-null it fills the form in initData ahead of
	 * any cached bean, and nothing here clears it again.
	 */
	private PersonBean personBeanResultBeneficiary;

	private String userId;

	/**
	 * Intent action, read in initData. It picks the cache key on save and the request code used
	 * when opening the import list.
	 */
	private String action;

	/**
	 * Both beans are read from ACache on each initData run, and only the one matching action is
	 * used to prefill the form.
	 */
	private PersonBean insuredPersonBean;
	private PersonBean beneficiaryPersonBean;

	private ImageButton header_back_imgbtn;
	private EditText identity_type_et;
	private EditText identity_id_et;
	private EditText name_et;
	private EditText email_et;
	private EditText birthday_et;
	private EditText postcode_et;
	private EditText address_et;
	private EditText relationship_et;
	private EditText cellphone_number_et;
	private Button sex_male_btn, sex_female_btn;
	private Button save_person_btn;
	private TextView related_import_text;
	private TextView relationship_left_text;

	private SharedPref mSharedPref;

	private ACache mCache;

	private PersonBean personBean;

	// 关系对话框
	private ListView relationship_listv;
	private TextView dialog_title_text;
	private RelationshipAdapter relationshipAdapter;

	private Button birthday_ok_btn;

	/*** 表单已按缓存或导入的联系人填好 */
	private boolean formFilled;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.related_person_order_add_activity);
		mCache = ACache.get(this);
		// initView only binds views and listeners; the form is filled later, in onResume through
		// initData.
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fills the form on the first resume and on the one right after onActivityResult, which is
		// how a person picked from RelatedPersonListActivity reaches the form; other resumes keep
		// the user's edits.
		if (!formFilled) {
			formFilled = true;
			initData();
		}
	}

	private void initView() {
		header_back_imgbtn = (ImageButton) findViewById(R.id.header_back_imgbtn);
		related_import_text = (TextView) findViewById(R.id.related_import_text);
		relationship_et = (EditText) findViewById(R.id.relationship_et);
		name_et = (EditText) findViewById(R.id.name_et);
		email_et = (EditText) findViewById(R.id.email_et);
		identity_type_et = (EditText) findViewById(R.id.identity_type_et);
		identity_id_et = (EditText) findViewById(R.id.identity_id_et);
		birthday_et = (EditText) findViewById(R.id.birthday_et);
		cellphone_number_et = (EditText) findViewById(R.id.cellphone_number_et);
		postcode_et = (EditText) findViewById(R.id.postcode_et);
		address_et = (EditText) findViewById(R.id.address_et);
		sex_male_btn = (Button) findViewById(R.id.sex_male_btn);
		sex_female_btn = (Button) findViewById(R.id.sex_female_btn);
		save_person_btn = (Button) findViewById(R.id.save_person_btn);
		relationship_left_text = (TextView) findViewById(R.id.relationship_left_text);

		relationship_et.setOnClickListener(this);
		identity_type_et.setOnClickListener(this);

		header_back_imgbtn.setOnClickListener(this);
		related_import_text.setOnClickListener(this);
		birthday_et.setOnClickListener(this);
		sex_male_btn.setOnClickListener(this);
		sex_female_btn.setOnClickListener(this);
		save_person_btn.setOnClickListener(this);

		// The type field is fixed to the identity card label and disabled, and
		// getRelatedPersonData always records identityType 1 to match it.
		identity_type_et.setText(getResources().getString(R.string.identity_card));
		identity_type_et.setEnabled(false);

		identity_id_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable edit) {
				// Reset first so that a number which no longer parses leaves the date fields at 0,
				// and saveRelatedPerson then rejects it with identityID_error.
				intindentityYear = 0;
				intindentityMonth = 0;
				intindentityDay = 0;

				String idcard = edit.toString();
				IdcardInfoExtractor idcardInfo = new IdcardInfoExtractor(idcard);
				int tempYear = idcardInfo.getYear();
				int tempMonth = idcardInfo.getMonth();
				int tempDay = idcardInfo.getDay();
				String tempGender = idcardInfo.getGender();
				// A zero in any part is treated as an unparsed number, so the birthday text is
				// cleared and the int fields stay 0.
				if (0 == tempYear || 0 == tempMonth || 0 == tempDay) {
					birthday_et.setText("");
				} else {
					indentityYear = String.valueOf(tempYear);
					indentityMonth = changeNum(tempMonth);
					indentityDay = changeNum(tempDay);

					// For example, year 1990, month 3 and day 7 give birthday "19900307" and the
					// text "1990-03-07".
					birthday = indentityYear + indentityMonth + indentityDay;

					birthday_et.setText(indentityYear + "-" + indentityMonth
							+ "-" + indentityDay);

					intindentityYear = tempYear;
					intindentityMonth = tempMonth;
					intindentityDay = tempDay;
				}
				// Gender changes only when the extractor yields "男" or "女"; any other value keeps
				// the current selection.
				if (null != tempGender) {
					if (tempGender.trim().equals("男")) {
						sex_male_btn
								.setBackgroundResource(R.drawable.shape_sex_selected_btn_bg);
						sex_female_btn
								.setBackgroundResource(R.drawable.shape_edittext_bg);
						sex_male_btn.setTextColor(getResources().getColor(
								R.color.white));
						sex_female_btn.setTextColor(getResources().getColor(
								R.color.title_color));
						gender = 0;
					} else if (tempGender.trim().equals("女")) {
						sex_male_btn
								.setBackgroundResource(R.drawable.shape_edittext_bg);
						sex_female_btn
								.setBackgroundResource(R.drawable.shape_sex_selected_btn_bg);
						sex_male_btn.setTextColor(getResources().getColor(
								R.color.title_color));
						sex_female_btn.setTextColor(getResources().getColor(
								R.color.white));
						gender = 1;
					}
				}
			}
		});
	}

	/**
	 * Copies the bean's relationship code into the field that save checks, and shows its name as
	 * looked up by RelationshipData.
	 */
	private void setRelationShipView(PersonBean personBean) {
		relationship = personBean.getRelationship();
		String relationshipName = RelationshipData
				.getRelationShipName(relationship);
		relationship_et.setText(relationshipName);
	}

	private void setView(PersonBean personBean) {
		name_et.setText(personBean.getName());
		email_et.setText(personBean.getEmail());
		// setText fires the identity watcher, which sets the int date fields, birthday and gender
		// from the number. The lines below then overwrite birthday and gender with the bean's own
		// values, while the int date fields keep what the number gave.
		identity_id_et.setText(personBean.getIdentityID());

		// birthday keeps the bean's stored form; only the displayed text goes through
		// OrderData.modifyBirthStyle.
		birthday = personBean.getBirthday();
		birthday_et.setText(OrderData.modifyBirthStyle(personBean
				.getBirthday()));
		cellphone_number_et.setText(personBean.getCellphoneNumber());
		postcode_et.setText(personBean.getPostcode());
		address_et.setText(personBean.getAddress());

		gender = personBean.getGender();
		// A gender other than 0 or 1 leaves both buttons as they were.
		if (gender == 0) {
			sex_male_btn.setVisibility(View.VISIBLE);
			sex_female_btn.setVisibility(View.VISIBLE);
			sex_male_btn
					.setBackgroundResource(R.drawable.shape_sex_selected_btn_bg);
			sex_female_btn
					.setBackgroundResource(R.drawable.shape_edittext_bg);
			sex_male_btn.setTextColor(getResources().getColor(R.color.white));
			sex_female_btn.setTextColor(getResources().getColor(
					R.color.title_color));
		} else if (gender == 1) {
			sex_male_btn.setVisibility(View.VISIBLE);
			sex_female_btn.setVisibility(View.VISIBLE);
			sex_male_btn
					.setBackgroundResource(R.drawable.shape_edittext_bg);
			sex_female_btn
					.setBackgroundResource(R.drawable.shape_sex_selected_btn_bg);
			sex_female_btn.setTextColor(getResources()
					.getColor(R.color.white));
			sex_male_btn.setTextColor(getResources().getColor(
					R.color.title_color));
		}
	}

	private void initData() {
		action = getIntent().getAction();
		mSharedPref = SharedPref.getInstance("sharedpref", this);
		userId = mSharedPref.getSharePrefString("userId", "");

		// This list is replaced by RelationshipData.getRelationshipOrder each time the
		// relationship dialog opens.
		relationships = RelationshipData.getRelationship();

		insuredPersonBean = (PersonBean) mCache.getAsObject("insuredPersonBean");
		beneficiaryPersonBean = (PersonBean) mCache.getAsObject("beneficiaryPersonBean");

		// A person imported from the list takes precedence over the cached bean for the current
		// action.
		if (null != personBeanResultInsured) {
			relationship_type = 0;
			relationship_left_text.setText(getResources().getString(
					R.string.relationship_application));
			setRelationShipView(personBeanResultInsured);
			setView(personBeanResultInsured);
		} else if (null != personBeanResultBeneficiary) {
			relationship_type = 1;
			relationship = -1;
			relationship_et.setText("");
			relationship_left_text.setText(getResources().getString(
					R.string.relationship_insured));

			setView(personBeanResultBeneficiary);
		} else if (action.equals("insured_add")) {
			if (insuredPersonBean != null) {
				relationship_type = 0;
				relationship_left_text.setText(getResources().getString(
						R.string.relationship_application));
				setRelationShipView(insuredPersonBean);
				setView(insuredPersonBean);
			}
		} else if (action.equals("beneficiary_add")) {
			// The beneficiary label is set even when nothing is cached, so the toast on a missing
			// relationship uses the insured wording.
			relationship_type = 1;
			relationship_left_text.setText(getResources().getString(
					R.string.relationship_insured));
			if (beneficiaryPersonBean != null) {
				setRelationShipView(beneficiaryPersonBean);
				setView(beneficiaryPersonBean);
			}
		}
	}

	private void getRelatedPersonData() {
		// The type is not read from the form, because the type field is disabled.
		identityType = 1;
		name = name_et.getText().toString();

		email = email_et.getText().toString();
		identityID = identity_id_et.getText().toString();
		cellphoneNumber = cellphone_number_et.getText().toString();
		postcode = postcode_et.getText().toString();
		address = address_et.getText().toString();
	}

	private void saveRelatedPerson() {
		// Only the text fields are read here. relationship, gender, birthday and the int date
		// fields already hold values set by the dialogs and the watcher.
		getRelatedPersonData();

		// Checks run in this order. The first failure shows one toast and leaves the form open
		// with nothing cached.
		if (-1 == relationship) {
			if (relationship_type == 0) {
				Toast.makeText(this, R.string.relationship_not_select_application, Toast.LENGTH_SHORT).show();
			} else if (relationship_type == 1) {
				Toast.makeText(this, R.string.relationship_not_select_insured, Toast.LENGTH_SHORT).show();
			}
		} else if (TextUtils.isEmpty(name)) {
			Toast.makeText(this, R.string.cannot_empty_name, Toast.LENGTH_SHORT)
					.show();
		} else if (TextUtils.isEmpty(email)) {
			Toast.makeText(this, R.string.cannot_empty_email,
					Toast.LENGTH_SHORT).show();
		} else if (!Utils.isEmail(email)) {
			Toast.makeText(this, R.string.not_email, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(identityID)) {
			Toast.makeText(this, R.string.cannot_empty_identityID,
					Toast.LENGTH_SHORT).show();
		} else if (0 == intindentityYear || 0 == intindentityMonth
				|| 0 == intindentityDay) {
			Toast.makeText(this, R.string.identityID_error, Toast.LENGTH_SHORT)
					.show();
		} else if (TextUtils.isEmpty(birthday_et.getText())) {
			Toast.makeText(this, R.string.birthday_not_select,
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(cellphoneNumber)) {
			Toast.makeText(this, R.string.cannot_empty_cellphoneNumber,
					Toast.LENGTH_SHORT).show();
		} else if (!Utils.isPhoneNumberValid(cellphoneNumber)) {
			Toast.makeText(this, R.string.not_mobilephone, Toast.LENGTH_SHORT)
					.show();
		} else if (TextUtils.isEmpty(postcode)) {
			Toast.makeText(this, R.string.cannot_empty_postcode,
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(address)) {
			Toast.makeText(this, R.string.cannot_empty_address,
					Toast.LENGTH_SHORT).show();
		} else {
			// The bean snapshots the current fields; later edits are not reflected in it.
			PersonBean personBean = getPersonBean();
			
			if (action.equals("insured_add")) {
				// Removing then putting replaces any earlier bean under the same key. An action
				// other than the two known ones caches nothing but still finishes.
				mCache.remove("insuredPersonBean");
				mCache.put("insuredPersonBean", personBean);
			} else if (action.equals("beneficiary_add")) {
				mCache.remove("beneficiaryPersonBean");
				mCache.put("beneficiaryPersonBean", personBean);
			}
			
			// The screen closes only after a successful save and sets no result; the saved data
			// travels through the cache.
			this.finish();
		}
	}

	private PersonBean getPersonBean() {
		PersonBean personBean = new PersonBean();

		personBean.setRelationship(relationship);
		personBean.setName(name);
		personBean.setEmail(email);
		personBean.setIdentityType(identityType);
		personBean.setIdentityID(identityID);
		personBean.setBirthday(birthday);
		personBean.setGender(gender);
		personBean.setCellphoneNumber(cellphoneNumber);
		personBean.setPostcode(postcode);
		personBean.setAddress(address);

		return personBean;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.header_back_imgbtn:
			finish();
			break;
		case R.id.relationship_et:
			showRelationshipDialog();
			break;
		case R.id.birthday_et:
			showDateTimePicker();
			break;
		case R.id.sex_male_btn:
			gender = 0;
			sex_male_btn.setBackgroundResource(R.drawable.shape_sex_selected_btn_bg);
			sex_female_btn.setBackgroundResource(R.drawable.shape_edittext_bg);
			sex_male_btn.setTextColor(getResources().getColor(R.color.white));
			sex_female_btn.setTextColor(getResources().getColor(R.color.title_color));
			break;
		case R.id.sex_female_btn:
			gender = 1;
			sex_male_btn.setBackgroundResource(R.drawable.shape_edittext_bg);
			sex_female_btn.setBackgroundResource(R.drawable.shape_sex_selected_btn_bg);
			sex_male_btn.setTextColor(getResources().getColor(R.color.title_color));
			sex_female_btn.setTextColor(getResources().getColor(R.color.white));
			break;
		// Request codes 0 and 1 match the cases in onActivityResult. For any other action no list
		// is opened.
		case R.id.related_import_text:
			Intent intent = new Intent();
			intent.setClass(this, RelatedPersonListActivity.class);
			if (action.equals("insured_add")) {
				startActivityForResult(intent, 0);
			} else if (action.equals("beneficiary_add")) {
				startActivityForResult(intent, 1);
			}
			break;
		case R.id.save_person_btn:
			saveRelatedPerson();
			break;
		default:
			break;
		}
	}

	private void showRelationshipDialog() {
		// Each open inflates a new view, adapter and dialog, replacing the fields from the
		// previous open.
		View diaView = View.inflate(this, R.layout.relationship_dialog_layout, null);
		relationship_listv = (ListView) diaView.findViewById(R.id.relationship_listv);
		dialog_title_text = (TextView) diaView.findViewById(R.id.dialog_title_text);
		dialog_title_text.setText(R.string.relationship);

		relationshipAdapter = new RelationshipAdapter(this);
		// The click listener indexes this same list that the adapter shows, so a position maps to
		// the row that was tapped.
		relationships = RelationshipData.getRelationshipOrder();
		relationshipAdapter.refresh(relationships);
		relationship_listv.setAdapter(relationshipAdapter);
		relationship_listv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each row map must hold an Integer under "value" and a String under
				// "nameChinese", or these casts fail.
				relationship = (Integer) relationships.get(position).get("value");

				relationship_et.setText((String) relationships.get(position).get("nameChinese"));

				relationshipDialog.dismiss();
			}
		});

		relationshipDialog = new Dialog(this, R.style.CustomDialogStyle);
		relationshipDialog.setContentView(diaView);
		relationshipDialog.show();
	}

	private void showDateTimePicker() {
		View timepickerview = LayoutInflater.from(this).inflate(R.layout.birthday_select_layout, null);
		timepickerview.setMinimumWidth(getWindowManager().getDefaultDisplay().getWidth());
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(timepickerview);
		wheelMain.screenheight = screenInfo.getHeight();
		// The start date is taken first from the stored birthday string, then from the date parsed
		// out of the identity number, and only then from today.
		if (!TextUtils.isEmpty(birthday)) {
			year = OrderData.getbirthdayYear(birthday);
			month = OrderData.getbirthdayMonth(birthday);
			day = OrderData.getbirthdayDay(birthday);
		} else if (0 != intindentityYear && 0 != intindentityMonth
				&& 0 != intindentityDay) {
			year = intindentityYear;
			// The identity month counts from 1, so it is lowered to match the 0-based month that
			// setTime receives.
			month = intindentityMonth - 1;
			day = intindentityDay;
		} else {
			Calendar calendar = Calendar.getInstance();
			// Today is used only while no date has ever been set. Otherwise the last year, month
			// and day are shown again.
			if (year == -1) {
				year = calendar.get(Calendar.YEAR);
				month = calendar.get(Calendar.MONTH);
				day = calendar.get(Calendar.DATE);
			}
		}
		wheelMain.setTime(year, month, day);
		birthdayDialog = new AlertDialog.Builder(this).setView(timepickerview).show();
		Window window = birthdayDialog.getWindow();
		
		window.setGravity(Gravity.BOTTOM);// 此处可以设置dialog显示的位置
        window.setWindowAnimations(R.style.WheelviewStyle);  //添加动画
		
		birthday_ok_btn = (Button) timepickerview.findViewById(R.id.birthday_ok_btn);

		birthday_ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The wheel's month is treated as counted from 1. It is shown and padded as is,
				// and stored minus 1 to keep the 0-based convention of month.
				year = wheelMain.getYear();
				int tempMonth = wheelMain.getMonth();
				month = tempMonth - 1;
				day = wheelMain.getDay();

				birthdayYear = String.valueOf(year);
				birthdayMonth = changeNum(tempMonth);
				birthdayDay = changeNum(day);

				// For example, picking 2001, month 11, day 5 gives "20011105" and the text
				// "2001-11-05".
				birthday = birthdayYear + birthdayMonth + birthdayDay;

				birthday_et.setText(birthdayYear + "-" + birthdayMonth + "-" + birthdayDay);

				// Picking a date leaves the int date fields untouched, so save still checks the
				// identity number's own date.
				birthdayDialog.dismiss();
			}
		});
	}

	/**
	 * Pads values below 10 to two digits for the date strings: 7 becomes "07" and 12 stays "12".
	 */
	private String changeNum(int number) {
		String tempNum ;

		if (number < 10) {
			tempNum = "0" + number;
		} else {
			tempNum = String.valueOf(number);
		}

		return tempNum;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 0:
			// RESULT_FIRST_USER means a person was chosen. The bean arrives in the "personBean" extra.
			if (resultCode == RESULT_FIRST_USER) {
				// The bean stays in this field after use, so every later initData keeps filling
				// the form from it.
				personBeanResultInsured = (PersonBean) data.getExtras().get(
						"personBean");
				formFilled = false;

			}
			break;
		// Request code 1 is used for beneficiary_add. A chosen person fills
		// personBeanResultBeneficiary, which initData checks after the insured result.
		case 1:
			if (resultCode == RESULT_FIRST_USER) {
				personBeanResultBeneficiary = (PersonBean) data.getExtras().get(
						"personBean");
				formFilled = false;
			}

			break;
		default:
			break;
		}
	}
}
