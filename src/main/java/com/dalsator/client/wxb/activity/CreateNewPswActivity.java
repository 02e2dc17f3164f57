/*
 * Lets the signed-in user replace their password in two server round trips. Tapping save first
 * sends the encrypted old password and the stored user id for checking. A success reply carries a
 * token, and the handler then starts the change request, which sends the encrypted new password
 * with that token. Both network callbacks report through the handler by message code, and the
 * screen closes only after the change succeeds. The token and user id live in fields, so the
 * change step depends on the check step having run first.
 */
package com.dalsator.client.wxb.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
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
import com.dalsator.client.wxb.sharedpref.SharedPref;
import com.dalsator.client.wxb.utils.Configuration;
import com.dalsator.client.wxb.utils.EncryptionUnit;
import com.dalsator.client.wxb.utils.JsonUtils;
import com.dalsator.client.wxb.utils.Log;
import com.dalsator.client.wxb.utils.Params;

import org.json.JSONObject;

public class CreateNewPswActivity extends BaseActivity implements
		View.OnClickListener {
	
	private final static String TAG = CreateNewPswActivity.class.getSimpleName();
	
	/**
	 * Message codes read by the handler; their values only need to differ from each other.
	 */
	private final static int VALIDATE_SUCCESS = 0x00;
	private final static int VALIDATE_FAILED = 0x01;
	
	private final static int CHANGE_SUCCESS = 0x02;
	private final static int CHANGE_FAILED = 0x03;

	private AQuery aq;

	private ImageButton header_back_imgbtn;
	private TextView save_psw_text;
	private EditText psw_old_et;
	private EditText psw_new_et;

	private SharedPref sharedPref;
	private String userId;
	private String token;
	private String oldPassword;
	private String newPassword;

	/**
	 * Turns callback results into UI work. A passed check starts the change request, and each
	 * failure or success shows the string carried in msg.obj; only a successful change closes the
	 * screen.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case VALIDATE_SUCCESS:
				// The change request is started here rather than from inside the check callback,
				// so it only ever runs after a token has been stored.
				changePsw();
				break;
			case VALIDATE_FAILED:
				Toast.makeText(CreateNewPswActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case CHANGE_SUCCESS:
				Toast.makeText(CreateNewPswActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				finish();
				break;
			case CHANGE_FAILED:
				Toast.makeText(CreateNewPswActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
				
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_new_password_activity);
		aq = new AQuery(this);
		initView();
		initData();
	}

	private void initView() {
		header_back_imgbtn = (ImageButton) findViewById(R.id.header_back_imgbtn);
		save_psw_text = (TextView) findViewById(R.id.save_psw_text);
		psw_old_et = (EditText) findViewById(R.id.psw_old_et);
		psw_new_et = (EditText) findViewById(R.id.psw_new_et);
		header_back_imgbtn.setOnClickListener(this);
		save_psw_text.setOnClickListener(this);
	}
	
	private void initData(){
		sharedPref = SharedPref.getInstance("sharedpref", this);
		// The user id read here is sent with both requests; when none has been saved, the supplied
		// default is used.
		userId = sharedPref.getSharePrefString("userId", "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back_imgbtn:
			finish();
			break;
		case R.id.save_psw_text:
			validatePsw();
			break;

		default:
			break;
		}
	}

	/**
	 * 验证原密码是否正确
	 */
	private void validatePsw() {
		// The old password is trimmed before encryption, so spaces the user types around it do not
		// change what is checked.
		oldPassword = EncryptionUnit.encryptUserPassword(psw_old_et.getText().toString().trim());
		String url = JsonParam.validateUserByPassword(Configuration.HTTPS_HOST+"user/validateUserByPassword.do", userId, oldPassword);
		aq.progress(CustomProgressDialog.createDialog(this)).ajax(url, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				super.callback(url, object, status);
				// Logs the HTTP code and message for every reply, including failed ones.
				Log.i(TAG, status.getCode()+status.getMessage());
				Message msg = new Message();
				// A null body, for example after a network failure, is reported the same way as a
				// wrong old password, so the user sees one message for both.
				if (object!=null){
					JSONObject jsonObj = JsonUtils.getObject(object);
					if (JsonUtils.getErrorCode(jsonObj) != Params.ERROR_CODE_SUCCESS){
						msg.what = VALIDATE_FAILED;
						msg.obj = getResources().getString(R.string.old_psw_error);
						handler.sendMessage(msg);
					}else {
						// The token returned by a successful check is kept for changePsw, which
						// sends it with the new password.
						token = jsonObj.optString("token");
						msg.what = VALIDATE_SUCCESS;
						handler.sendMessage(msg);
					}
				}else {
					msg.what = VALIDATE_FAILED;
					msg.obj = getResources().getString(R.string.old_psw_error);
					handler.sendMessage(msg);
				}
				
			}
		});
	}
	
	
	/**
	 * 修改密码
	 */
	private void changePsw(){
		// The new password is trimmed and encrypted the same way as the old one, so both are sent
		// in the same form. An empty one is not sent: its encrypted form would not look empty.
		String input = psw_new_et.getText().toString().trim();
		// Returning here leaves the stored token in place. Pressing save again reruns the check
		// before the change is tried.
		if (TextUtils.isEmpty(input)){
			Toast.makeText(CreateNewPswActivity.this, R.string.input_new_pwd, Toast.LENGTH_SHORT).show();
			return;
		}
		newPassword = EncryptionUnit.encryptUserPassword(input);
		String url = JsonParam.changePassword(Configuration.HTTPS_HOST+"user/changePassword.do", userId, newPassword, token);
		aq.progress(CustomProgressDialog.createDialog(this)).ajax(url, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				super.callback(url, object, status);
				Log.i(TAG, status.getCode()+status.getMessage());
				Message msg = new Message();
				// As in the check step, a missing body and a non-success error code both end as
				// CHANGE_FAILED with the same message. Only a success code reaches CHANGE_SUCCESS,
				// and only that case closes the screen.
				if (object != null){
					JSONObject jsonObj = JsonUtils.getObject(object);
					if (JsonUtils.getErrorCode(jsonObj) != Params.ERROR_CODE_SUCCESS){
						msg.what = CHANGE_FAILED;
						msg.obj = getResources().getString(R.string.new_psw_change_failed);
						handler.sendMessage(msg);
					}else {
						msg.obj = getResources().getString(R.string.new_psw_change_success);
						msg.what = CHANGE_SUCCESS;
						handler.sendMessage(msg);
					}
				}else {
					msg.what = CHANGE_FAILED;
					msg.obj = getResources().getString(R.string.new_psw_change_failed);
					handler.sendMessage(msg);
				}
			}
		});
		
	}

}
