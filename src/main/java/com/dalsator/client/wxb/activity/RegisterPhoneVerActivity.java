/*
 * Runs the first step of phone registration: the user enters a mobile number, requests an SMS
 * code, and submits that code for checking. Both requests go to the same user/register.do endpoint
 * through AQuery, with phase 1 for sending the code and phase 2 for checking it. Each AJAX
 * callback turns its outcome into a Message whose what selects a case in handler and whose obj
 * carries the text to toast. A 60-second SmsCodeCount locks the code button while a code is
 * pending. After a successful check, the number, code and server token go to RegisterPswActivity,
 * which sends phase 3.
 */
package com.dalsator.client.wxb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsator.client.wxb.R;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dalsator.client.wxb.api.JsonParam;
import com.dalsator.client.wxb.custom.CustomProgressDialog;
import com.dalsator.client.wxb.utils.Configuration;
import com.dalsator.client.wxb.utils.JsonUtils;
import com.dalsator.client.wxb.utils.Log;
import com.dalsator.client.wxb.utils.Utils;
import com.dalsator.client.wxb.utils.Params;

import org.json.JSONObject;

public class RegisterPhoneVerActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = RegisterPhoneVerActivity.class.getSimpleName(); 
	private ImageButton header_back_imgbtn;
	private Button getsms_code_btn;
	private EditText account_mobile_et, veri_code_et;
	private CheckBox read_clause_ck;
	private TextView clause_policy_text;
	private static final int REGISTER_REQUESTCODE = 1;
	
	private Button register_next_btn;
	private AQuery aq;
	/**
	 * Set to 1 by getCode and 2 by verifyRegCode just before each URL is built, and read only by
	 * those builds.
	 */
	private int phase;//注册阶段标识，在第一阶段调获取验证码
	private String phoneNumber;
	private String authCode;
	private String password;
	private String token;
	/**
	 * Copied from the Intent that started this activity; only whether it is null matters.
	 */
	private String action; // 不为空时，下一步页面的action设为"from_other"
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Adds this activity to the list returned by WXBApplication's getLoginRegisterList, so
		// code that works on that list can reach this screen after the flow moves on.
		WXBApplication.getInstance().getLoginRegisterList().add(this);
		setContentView(R.layout.register_phone_ver_activity);
		aq = new AQuery(this);
		initView();
		initData();
	}
	
	private void initView() {
		header_back_imgbtn = (ImageButton) findViewById(R.id.header_back_imgbtn);
		register_next_btn = (Button) findViewById(R.id.register_next_btn);
		getsms_code_btn = (Button) findViewById(R.id.getsms_code_btn);
		account_mobile_et = (EditText) findViewById(R.id.account_mobile_et);
		veri_code_et = (EditText) findViewById(R.id.veri_code_et);
		
		clause_policy_text = (TextView) findViewById(R.id.clause_policy_text);
		read_clause_ck = (CheckBox) findViewById(R.id.read_clause_ck);
		
		getsms_code_btn.setOnClickListener(this);
		header_back_imgbtn.setOnClickListener(this);
		register_next_btn.setOnClickListener(this);
		clause_policy_text.setOnClickListener(this);
	}
	
	private void initData() {
		action = getIntent().getAction();
	}
	
	private SmsCodeCount scc;
	private final static int GET_CODE_SUCCESS= 1;
	private final static int GET_CODE_FAILED= 2;
	private final static int RESET_PWD_OK= 3;
	private final static int RESET_PWD_FAILED= 4;
	private final static int VERIFY_REG_CODE_OK= 5;
	private final static int VERIFY_REG_CODE_FAILED= 6;
	
	/**
	 * Receives the outcomes posted by the AJAX callbacks; every message sent here carries display
	 * text in obj, which each case toasts. A successful code request posts nothing, so only that
	 * request's failures arrive.
	 */
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// CountDownTimer.cancel stops the timer without calling onFinish, so the button reset
			// that onFinish would do is repeated here by hand.
			case GET_CODE_FAILED:
				getsms_code_btn.setText("获取验证码");
				getsms_code_btn.setEnabled(true);
				getsms_code_btn.setBackgroundResource(R.drawable.shape_assist_color_btn);
				scc.cancel();
				Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case RESET_PWD_OK:
				Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
				startActivity(new Intent(RegisterPhoneVerActivity.this, LoginActivity.class));
				finish();
				break;
			case RESET_PWD_FAILED:
				Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			// The token stored by loadVerifyRegCode's callback before this message was sent is
			// forwarded with the number and code; RegisterPswActivity reads these three extras by
			// the same keys.
			case VERIFY_REG_CODE_OK:
				Intent intent = new Intent();
				intent.putExtra("phoneNumber", phoneNumber);
				intent.putExtra("token", token);
				intent.putExtra("authCode", authCode);
				
				if (action != null) {
					intent.setAction("from_other");
				}
				
				intent.setClass(RegisterPhoneVerActivity.this, RegisterPswActivity.class);
				startActivity(intent);
				Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
				// Finishing here removes this screen from the back stack, so going back from the
				// password step does not return to it.
				finish();
				break;
			case VERIFY_REG_CODE_FAILED:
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
		case R.id.getsms_code_btn:
			// The timer starts before the request so the button locks at once; 60000 ms in 1000 ms
			// steps gives one tick per second, and a failed request cancels it early through the
			// handler.
			if (checkphone()) {
				scc=new SmsCodeCount(60000, 1000);
				scc.start();
				getCode();
			}
			break;
			
		case R.id.clause_policy_text:
			Intent intent = new Intent();
			intent.setClass(RegisterPhoneVerActivity.this, TermsPolicyActivity.class);
			startActivity(intent);
			break;
			
		case R.id.register_next_btn:
			// Verification is tried only when the terms checkbox is ticked; otherwise a prompt is
			// shown and no request is sent.
			if (read_clause_ck.isChecked()) {
				verifyRegCode();
			} else {
				Toast.makeText(RegisterPhoneVerActivity.this, R.string.please_read_clause_policy, Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sends phase 1 with the trimmed number and empty code, password and token. A non-200 status,
	 * an unparseable body, or a non-success errorCode each post GET_CODE_FAILED; success posts
	 * nothing and leaves the countdown running.
	 */
	private void getCode() {
		phoneNumber = account_mobile_et.getText().toString().trim();
		phase = 1; //获取验证码标识
		authCode = "";
		password ="";
		token = "";
		String url = JsonParam.userRegister(Configuration.HTTPS_HOST + "user/register.do", phase, phoneNumber, authCode, password, token);
		aq.ajax(url, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				super.callback(url, object, status);
				Log.i(TAG, status.getCode() + status.getMessage());
				Message msg = handler.obtainMessage();
				if (status.getCode() != 200) {
					msg.what = GET_CODE_FAILED;
					// A network-level failure gets the localized no-network text; any other HTTP
					// failure shows the status message as returned.
					if(status.getCode()==AjaxStatus.NETWORK_ERROR){
						msg.obj=getResources().getString(R.string.dialog_no_net_title);
					}else{
						msg.obj = status.getMessage();
					}
					
					handler.sendMessage(msg);
				} else {
					JSONObject json = JsonUtils.getObject(object);
					if (json != null) {
						JSONObject jsonObj = JsonUtils.getObject(object);
						int errorCode = JsonUtils.getErrorCode(jsonObj);
						if (errorCode != Params.ERROR_CODE_SUCCESS) {
							// The already-registered and code-creation errors get their own texts;
							// any other non-success code falls back to the generic failure text.
							if (errorCode == Params.ERROR_PHONE_REGISTERED) {
								msg.obj = getResources().getString(R.string.error_phone_registered);
							} else if (errorCode == Params.ERROR_VER_CODE_ERROR) {
								msg.obj = getResources().getString(R.string.error_autocode_create_error);
							} else {
								msg.obj = getResources().getString(R.string.get_code_failed);
							}
							msg.what = GET_CODE_FAILED;
							handler.sendMessage(msg);
						} 
					} else {
						msg.obj = getResources().getString(R.string.get_code_failed);
						msg.what = GET_CODE_FAILED;
						handler.sendMessage(msg);
					}
				}
			}
		});
	}
	
	/**
	 * Builds the phase 2 URL from the entered number and trimmed code with empty password and
	 * token. An empty code stops with a toast, so the URL built above is dropped and no request is
	 * made.
	 */
	private void verifyRegCode() {
		//验证注册验证码
		phase = 2;
		phoneNumber = account_mobile_et.getText().toString();
		authCode = veri_code_et.getText().toString().trim();
		password = "";
		token = "";
		
		String url = JsonParam.userRegister(Configuration.HTTPS_HOST + "user/register.do", phase, phoneNumber, authCode, password, token);
		if (TextUtils.isEmpty(authCode)) {
			Toast.makeText(RegisterPhoneVerActivity.this, R.string.verify_code_cannot_empty, Toast.LENGTH_SHORT).show();
		} else {
			loadVerifyRegCode(url);
		}
	}

	/**
	 * Runs the phase 2 request with a progress dialog attached through AQuery. On a success
	 * errorCode it stores the returned token in the field before posting VERIFY_REG_CODE_OK, so
	 * the handler can forward it; optString yields an empty string if the response has no token.
	 */
	private void loadVerifyRegCode(String url) {
		//显示进度条加载
		aq.progress(CustomProgressDialog.createDialog(RegisterPhoneVerActivity.this))
			.ajax(url, String.class, new AjaxCallback<String>() {
				@Override
				public void callback(String url, String object, AjaxStatus status) {
					super.callback(url, object, status);
					Log.i(TAG, status.getCode() + status.getMessage());
					Message msg = handler.obtainMessage();
					if (status.getCode() != 200) {
						msg.what=VERIFY_REG_CODE_FAILED;
						if(status.getCode()==AjaxStatus.NETWORK_ERROR){
							msg.obj=getResources().getString(R.string.dialog_no_net_title);
						}else{
							msg.obj = status.getMessage();
						}
						handler.sendMessage(msg);
					} else {
						JSONObject json = JsonUtils.getObject(object);
						if (json != null) {
							JSONObject jsonObj = JsonUtils.getObject(object);
							int errorCode = JsonUtils.getErrorCode(jsonObj);
							if (errorCode != Params.ERROR_CODE_SUCCESS) {
								// Expired, unknown and creation-failed codes each map to their own
								// text; anything else shows the generic verification failure.
								if (errorCode == Params.ERROR_AUTOCODE_OUTDATE) {
									msg.obj = getResources().getString(R.string.error_autocode_outdate); // 验证码过期
								} else if (errorCode == Params.ERROR_AUTOCODE_CANNOT_FIND) {
									msg.obj = getResources().getString(R.string.error_autocode_cannot_find);// 验证码不存在
								} else if (errorCode == Params.ERROR_AUTOCODE_CREATE_ERROR) {
									msg.obj = getResources().getString(R.string.error_autocode_create_error);
								} else {
									msg.obj = getResources().getString(R.string.verify_failed);
								}
								msg.what = VERIFY_REG_CODE_FAILED;
								handler.sendMessage(msg);
							} else {
								token = jsonObj.optString("token");
								msg.obj = getResources().getString(R.string.verify_succss);
								msg.what = VERIFY_REG_CODE_OK;
								handler.sendMessage(msg);
							}
						} else {
							msg.obj = getResources().getString(R.string.verify_failed);
							msg.what = VERIFY_REG_CODE_FAILED;
							handler.sendMessage(msg);
						}
					}
				}
			});
	}
	
	/**
	 * Returns false and toasts for an empty number or one rejected by Utils.isPhoneNumberValid;
	 * the empty check comes first, so the validator only sees non-empty text.
	 */
	private boolean checkphone(){
		boolean re=true;
		if(TextUtils.isEmpty(account_mobile_et.getText().toString())){
			re=false;
			Toast.makeText(this, R.string.phonenum_empty_hint, Toast.LENGTH_SHORT).show();
		}else if(!Utils.isPhoneNumberValid(account_mobile_et.getText().toString())){
			re=false;
			Toast.makeText(this, R.string.phonenum_format_error,Toast.LENGTH_SHORT).show();
		}
		
		return re;
	}
	/**
	 * Countdown that drives the SMS button while a code is pending: each tick shows the whole
	 * seconds left and keeps the button disabled, and finishing restores the original label,
	 * enabled state and background.
	 */
	class SmsCodeCount extends CountDownTimer{

		public SmsCodeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			getsms_code_btn.setText("获取验证码");
			getsms_code_btn.setEnabled(true);
			getsms_code_btn.setBackgroundResource(R.drawable.shape_assist_color_btn);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, e.g. 45300 ms left shows 45; the button is disabled and
			// recoloured on every tick rather than once at start.
			getsms_code_btn.setText(millisUntilFinished/1000+"s后恢复");
			getsms_code_btn.setEnabled(false);
			getsms_code_btn.setBackgroundResource(R.drawable.shape_tab_color_btn);
		}
		
	}

	
}
