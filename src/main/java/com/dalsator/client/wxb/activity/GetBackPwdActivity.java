/*
 * Asks the server to send a random password to a phone number the user types. A tap on the request
 * button checks the field locally, and then getBackPsw builds the request from the stored
 * phoneNumber field and sends it. The callback sorts the reply into success or failure and posts a
 * message whose text the handler shows as a toast. The screen stays open after either outcome; the
 * back button and the return-to-login button both just close it.
 */
package com.dalsator.client.wxb.activity;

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
import com.dalsator.client.wxb.utils.Configuration;
import com.dalsator.client.wxb.utils.JsonUtils;
import com.dalsator.client.wxb.utils.Utils;
import com.dalsator.client.wxb.utils.Params;

import org.json.JSONObject;

public class GetBackPwdActivity extends BaseActivity implements View.OnClickListener{
	
	private final static int GET_BACK_PSW_SUCCCESS = 0x00;
	private final static int GET_BACK_PSW_FAILED = 0x01;
 
	private ImageButton header_back_imgbtn;
	private EditText account_et;
	private Button get_random_psw_btn;
	private Button back_login_btn;
	private String phoneNumber;
	
	private AQuery aq;
	
	/**
	 * Both codes show the text placed in msg.obj as a short toast, using the application context
	 * rather than the activity.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_BACK_PSW_SUCCCESS:
				Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case GET_BACK_PSW_FAILED:
				Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.getback_pwd_activity);
		aq = new AQuery(this);
		initView();
	}
	
	private void initView(){
		header_back_imgbtn = (ImageButton) findViewById(R.id.header_back_imgbtn);
		account_et = (EditText) findViewById(R.id.account_et);
		get_random_psw_btn = (Button) findViewById(R.id.get_random_psw_btn);
		back_login_btn = (Button) findViewById(R.id.back_login_btn);
	
		header_back_imgbtn.setOnClickListener(this);
		get_random_psw_btn.setOnClickListener(this);
		back_login_btn.setOnClickListener(this);
	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back_imgbtn:
			finish();
			break;
		case R.id.get_random_psw_btn:
			// The number is not trimmed, so leading or trailing spaces reach the emptiness and
			// format checks exactly as typed.
			phoneNumber = account_et.getText().toString();
			if (TextUtils.isEmpty(phoneNumber)){
				Toast.makeText(this, R.string.cannot_empty_cellphoneNumber, Toast.LENGTH_SHORT).show();
				return;
			}
			// The format check comes after the empty check, so an empty field gets its own message
			// instead of the invalid-number one.
			if (!Utils.isPhoneNumberValid(phoneNumber)){
				Toast.makeText(this, R.string.not_mobilephone, Toast.LENGTH_SHORT).show();
				return;
			}
			getBackPsw();
			break;
		case R.id.back_login_btn:
			finish();
			break;

		default:
			break;
		}
	}
	
	private void getBackPsw(){
		String url = JsonParam.sendRandomPassword(Configuration.HTTPS_HOST+"user/sendRandomPassword.do", phoneNumber);
		aq.progress(CustomProgressDialog.createDialog(this)).ajax(url, String.class, new AjaxCallback<String>(){
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				super.callback(url, object, status);
				// obtainMessage takes a pooled message that is already targeted at this handler.
				Message msg = handler.obtainMessage();
				// The transport status is checked before the body. For example, a 404 reply
				// produces GET_BACK_PSW_FAILED carrying the status message, while AQuery's
				// NETWORK_ERROR code shows the no-network string instead.
				if (status.getCode() != 200){
					msg.what = GET_BACK_PSW_FAILED;
					if (status.getCode() == AjaxStatus.NETWORK_ERROR){
						msg.obj = getResources().getString(R.string.dialog_no_net_title);
					}else {
						msg.obj = status.getMessage();
					}
					handler.sendMessage(msg);
				}else {
					// With a 200 status, only the JSON error code decides the outcome. A success
					// code shows the success string, and any other code shows the failure string.
					if (object != null) {
						JSONObject jsonObject = JsonUtils.getObject(object);
						if (JsonUtils.getErrorCode(jsonObject) != Params.ERROR_CODE_SUCCESS){
							msg.what = GET_BACK_PSW_FAILED;
							msg.obj = getResources().getString(R.string.get_random_psw_failed);
							handler.sendMessage(msg);
						}else {
							msg.what = GET_BACK_PSW_SUCCCESS;
							msg.obj = getResources().getString(R.string.get_random_psw_success);
							handler.sendMessage(msg);
						}
					}
				}
			}
		});
	}

}
