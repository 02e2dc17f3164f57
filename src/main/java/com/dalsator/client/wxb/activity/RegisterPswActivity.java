/*
 * Runs the last registration step: it takes the phone number, SMS code and token from the
 * verification screen, checks the chosen password locally, and sends phase 3 of user/register.do
 * with the password passed through EncryptionUnit. The AJAX callback posts a success or failure
 * Message to handler. On success, afterRegister saves the returned userId and isRandomPassword to
 * shared preferences, opens WXBActivityGroup unless the screen was started with an action, then
 * calls Utils.finishLoginRegister and finishes itself.
 */
package com.dalsator.client.wxb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.dalsator.client.wxb.R;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dalsator.client.wxb.api.JsonParam;
import com.dalsator.client.wxb.custom.CustomProgressDialog;
import com.dalsator.client.wxb.sharedpref.SharedPref;
import com.dalsator.client.wxb.utils.Configuration;
import com.dalsator.client.wxb.utils.EncryptionUnit;
import com.dalsator.client.wxb.utils.JsonUtils;
import com.dalsator.client.wxb.utils.Utils;
import com.dalsator.client.wxb.utils.Params;

import org.json.JSONObject;

public class RegisterPswActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = RegisterPswActivity.class.getSimpleName();
	private ImageButton header_back_imgbtn;
	private Button register_ok_btn ;
	private EditText password_et;
	private String password;
	
	private AQuery aq;
	private int phase;//注册阶段标识，在第一阶段调获取验证码
	private String phoneNumber;
	private String authCode;
	private String token;
	private String userId;
	/**
	 * The verification screen sets it to from_other when that screen was itself started with an
	 * action.
	 */
	private String action; // 为空时，注册成功后进入WXBActivityGroup
	private SharedPref mSharedPreferences;
	/**
	 * Filled by optInt from the success response, so a missing field becomes 0; persisted by
	 * afterRegister.
	 */
	private int isRandomPassword;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXBApplication.getInstance().getLoginRegisterList().add(this);
		setContentView(R.layout.register_psw_activity);
		aq = new AQuery(this);
		initView();
		initData();
	}
	
	private void initView() {
		header_back_imgbtn = (ImageButton) findViewById(R.id.header_back_imgbtn);
		password_et = (EditText) findViewById(R.id.password_et);
		register_ok_btn = (Button) findViewById(R.id.register_ok_btn);
		header_back_imgbtn.setOnClickListener(this);
		register_ok_btn.setOnClickListener(this);
	}

	/**
	 * The three extras use the keys written by RegisterPhoneVerActivity; the token is the one
	 * returned by phase 2 and is sent back unchanged in phase 3.
	 */
	private void initData() {
		mSharedPreferences = SharedPref.getInstance("sharedpref", RegisterPswActivity.this);
		action = getIntent().getAction();
		
		Intent intent = getIntent();
		phoneNumber = intent.getStringExtra("phoneNumber");
		token = intent.getStringExtra("token");
		authCode = intent.getStringExtra("authCode");
	}
	
	private final static int USER_REG_SUCCESS = 0;
	private final static int USER_REG_FAILED = 1;
	
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case USER_REG_SUCCESS:
				Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
				afterRegister();
				
				break;
			case USER_REG_FAILED:
				Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back_imgbtn:
			finish();
			break;
		case R.id.register_ok_btn:
			register();
			break;
		default:
			break;
		}
	}

	/**
	 * Reads the password fresh from the field on every tap, so the encrypted value that
	 * loadRegister stores in the password field is never encrypted a second time.
	 */
	private void register() {
		password = password_et.getText().toString().trim();
		if (checkPsw()) {
			loadRegister();
		}
	}
	
	/**
	 * Rules in order: non-empty, at least 6 characters, ASCII letters and digits only, not letters
	 * only, not digits only. For example 12345 fails on length, abc_12 on format, abcdef on
	 * letters only, and abc123 passes. Empty and short input share one message.
	 */
	private boolean checkPsw(){
		boolean re = true;
		if(TextUtils.isEmpty(password)){
			re = false;
			Toast.makeText(this, R.string.psw_length_error, Toast.LENGTH_SHORT).show();
		}else if(password.length() < 6){
			re = false;
			Toast.makeText(this, R.string.psw_length_error, Toast.LENGTH_SHORT).show();
		}else if(!password.matches("^[a-zA-Z0-9]+$")){
			re = false;
			Toast.makeText(this, R.string.psw_format_error, Toast.LENGTH_SHORT).show();
		}else if (password.matches("^[a-zA-Z]+$")) {
			re = false;
			Toast.makeText(this, R.string.psw_cannot_letter_all, Toast.LENGTH_SHORT).show();
		}else if(password.matches("^[0-9]+$")){
			re = false;
			Toast.makeText(this, R.string.psw_canot_number_all, Toast.LENGTH_SHORT).show();
		}
		return re;
	}

	/**
	 * Replaces password with its encrypted form before building the URL, so only that form is
	 * sent. A 200 response with a null body posts nothing and leaves the screen as it is; a
	 * non-success errorCode maps the repeat-registration code to its own text and any other to the
	 * generic failure.
	 */
	private void loadRegister() {
		phase = 3;
		password = EncryptionUnit.encryptUserPassword(password);
		String url = JsonParam.userRegister(Configuration.HTTPS_HOST + "user/register.do", phase, phoneNumber, authCode, password, token);
		
		aq.progress(CustomProgressDialog.createDialog(RegisterPswActivity.this)).ajax(url, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				super.callback(url, object, status);
				Message msg = handler.obtainMessage();
				if (status.getCode() != 200) {
					msg.what = USER_REG_FAILED;
					if(status.getCode()==AjaxStatus.NETWORK_ERROR){
						msg.obj=getResources().getString(R.string.dialog_no_net_title);
					}else{
						msg.obj = status.getMessage();
					}
					
					handler.sendMessage(msg);
				} else {
					if (null != object) {
						JSONObject jsonObject = JsonUtils.getObject(object);
						int errorCode = JsonUtils.getErrorCode(jsonObject);
						if (errorCode != Params.ERROR_CODE_SUCCESS) {
							if (errorCode == Params.ERROR_REGISTER_REPEAT) {
								msg.obj = getResources().getString(R.string.error_register_repeat); // 账号已被注册
							} else {
								msg.obj = getResources().getString(R.string.register_failed); 
							}
							msg.what = USER_REG_FAILED;
							handler.sendMessage(msg);
						} else {
							// Both values are only held in fields here; they are written to
							// storage when the handler runs afterRegister.
							userId = jsonObject.optString("userId");
							isRandomPassword = jsonObject.optInt("isRandomPassword");
							msg.what = USER_REG_SUCCESS;
							msg.obj = getResources().getString(R.string.register_succss);
							handler.sendMessage(msg);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Saves the registration result into the sharedpref store first, then opens WXBActivityGroup
	 * only for a null action; in both cases it calls Utils.finishLoginRegister and closes this
	 * screen.
	 */
	private void afterRegister() {
		mSharedPreferences.putSharePrefString("userId", userId);
		mSharedPreferences.putSharePrefInteger("isRandomPassword", isRandomPassword);
		
		if (action == null) {
			Intent intent_login = new Intent();
			intent_login.setClass(RegisterPswActivity.this, WXBActivityGroup.class);
			startActivity(intent_login);
		} 
			
		Utils.finishLoginRegister();
		finish();
	}
}
