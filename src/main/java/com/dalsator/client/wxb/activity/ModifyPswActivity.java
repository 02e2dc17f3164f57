/*
 * Lets a user set a new password and then logs them in with it. changePsw encrypts the trimmed
 * input and sends it to the change endpoint. When the change succeeds, the handler's
 * CHANGE_SUCCESS case calls login(), which sends the phone number and the same encrypted password.
 * A successful login saves the returned user ID and random-password flag to shared preferences.
 * LOGIN_SUCCESS then closes the login screens, opens WXBActivityGroup when the intent had no
 * action, and finishes this activity. userId, token and phoneNumber must arrive as intent extras.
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
import com.dalsator.client.wxb.utils.Utils;

import org.json.JSONObject;

public class ModifyPswActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The change result codes chain into the login codes: CHANGE_SUCCESS starts login(), and
	 * LOGIN_SUCCESS ends the screen.
	 */
	private static final int CHANGE_SUCCESS = 0;
	private static final int CHANGE_FAILED = 1;
	private static final int LOGIN_SUCCESS = 2;
	private static final int LOGIN_FAILED = 3;	
	private static final int LOAD_NETWORK_ERROR = 6;
	private static final String TAG = CreateNewPswActivity.class
			.getSimpleName();
	private AQuery aq;
	/**
	 * password holds the encrypted value set by changePsw and later reused by login.
	 */
	private String password, action;
	private String phoneNumber;
	private String userId, token;
	private SharedPref mSharedPreferences;
	/**
	 * Flag from the login response; it is saved to preferences under "isRandomPassword".
	 */
	private int isRandomPassword;

	private Button create_ok_btn;
	private EditText password_et;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_psw_activity);
		aq = new AQuery(this);
		initView();
		initData();
	}

	private void initView() {
		create_ok_btn = (Button) findViewById(R.id.create_ok_btn);
		password_et = (EditText) findViewById(R.id.password_et);
		create_ok_btn.setOnClickListener(this);
	}

	private void initData() {
		mSharedPreferences = SharedPref.getInstance("sharedpref", this);
		// A null action means the activity was started without one. LOGIN_SUCCESS uses this to
		// decide whether to open WXBActivityGroup.
		action = getIntent().getAction();
		Intent intent = getIntent();
		// The starting intent must carry extras; getExtras() returns null otherwise, and these
		// lines throw.
		userId = intent.getExtras().getString("userId");
		token = intent.getExtras().getString("token");
		phoneNumber = intent.getExtras().getString("phoneNumber");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.create_ok_btn:
			changePsw();
			break;
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOGIN_SUCCESS: // 登录成功
				// With no action, the login screens are closed and the main activity group is
				// opened. With an action, only the login screens are closed before this activity
				// finishes.
				if (action == null) {
					Utils.finishLoginActivity();
					Intent intent = new Intent();
					intent.setClass(ModifyPswActivity.this, WXBActivityGroup.class);
					startActivity(intent);
				} else {
					Utils.finishLoginActivity();
				}
				Toast.makeText(ModifyPswActivity.this, (String) msg.obj, Toast.LENGTH_SHORT)
						.show();
				ModifyPswActivity.this.finish();
				break;
			case LOGIN_FAILED:
			case LOAD_NETWORK_ERROR:
				Toast.makeText(ModifyPswActivity.this, (String) msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;
			case CHANGE_SUCCESS: // 密码修改成功
				// login() runs only after the server has confirmed the change, so it logs in with
				// the new encrypted password.
				login();
				break;
			case CHANGE_FAILED: // 密码修改失败
				Toast.makeText(ModifyPswActivity.this, (String) msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};

	/**
	 * 密码更新
	 */
	private void changePsw() {
		// The trimmed input is encrypted once and kept in password. login() sends this same
		// encrypted value, so it must run after this assignment. An empty one is not sent: its
		// encrypted form would not look empty.
		String input = password_et.getText().toString().trim();
		if (TextUtils.isEmpty(input)) {
			Toast.makeText(ModifyPswActivity.this, R.string.input_new_pwd, Toast.LENGTH_SHORT).show();
			return;
		}
		password = EncryptionUnit.encryptUserPassword(input);
		String url = JsonParam.changePassword(Configuration.HTTPS_HOST
				+ "user/changePassword.do", userId, password, token);
		aq.progress(CustomProgressDialog.createDialog(this)).ajax(url,
				String.class, new AjaxCallback<String>() {

					@Override
					public void callback(String url, String object,
							AjaxStatus status) {
						super.callback(url, object, status);
						Log.i(TAG, status.getCode() + status.getMessage());
						// Unlike login(), this callback does not check the HTTP status. A null
						// body counts as a failure; otherwise the JSON error code decides.
						Message msg = new Message();
						if (object != null) {
							JSONObject jsonObj = JsonUtils.getObject(object);
							int errorCode = JsonUtils.getErrorCode(jsonObj);
							if (errorCode != Params.ERROR_CODE_SUCCESS) // 新密码设置失败
							{
								msg.what = CHANGE_FAILED;
								msg.obj = getResources().getString(
										R.string.new_psw_change_failed);
								handler.sendMessage(msg);
							} else // 新密码设置成功
							{
								msg.obj = getResources().getString(
										R.string.new_psw_change_success);
								msg.what = CHANGE_SUCCESS;
								handler.sendMessage(msg);
							}

						} else {
							msg.what = CHANGE_FAILED;
							msg.obj = getResources().getString(
									R.string.new_psw_change_failed);
							handler.sendMessage(msg);
						}
					}
				});
	}

	/**
	 * 登录
	 */
	private void login() {
		// Logs in with phoneNumber from the intent and the encrypted password that changePsw
		// stored.
		String url = JsonParam.userLogin(Configuration.HTTPS_HOST
				+ "user/login.do", phoneNumber, password);		
		aq.progress(CustomProgressDialog.createDialog(this)).ajax(url,
				String.class, new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object,
							AjaxStatus status) {
						super.callback(url, object, status);
						Log.i(TAG, status.getCode() + status.getMessage());
						Message msg = handler.obtainMessage();
						// Non-200 statuses are handled as in the other requests: a connection
						// failure gets the no-network string, and any other status gets its own
						// message.
						if (status.getCode() != 200)
						{
							msg.what = LOAD_NETWORK_ERROR;
							if (status.getCode() == AjaxStatus.NETWORK_ERROR) 
							{
								msg.obj = getResources().getString(R.string.dialog_no_net_title);
							}
							else
							{
								msg.obj = status.getMessage();
							}
							handler.sendMessage(msg);
						}
						else
						{
							if (object != null) {
								JSONObject jsonObj = JsonUtils.getObject(object);
								int errorCode = JsonUtils.getErrorCode(jsonObj);
								if (errorCode != Params.ERROR_CODE_SUCCESS) {
									// Account-not-found and wrong-password errors each get their
									// own message. Any other non-success code gets the generic
									// login error.
									switch (errorCode) {
									case Params.ERROR_CODE_ACCOUNT_NOT_EXIST: // 账号不存在
										msg.what = LOGIN_FAILED;
										msg.obj = getResources().getString(
												R.string.error_account_not_exist);
										break;
									case Params.ERROR_PSW_ERROR: // 密码错误
										msg.what = LOGIN_FAILED;
										msg.obj = getResources().getString(
												R.string.error_psw_error);
										break;
									default:
										msg.what = LOGIN_FAILED;
										msg.obj = getResources().getString(
												R.string.login_error);
										break;
									}
									handler.sendMessage(msg);
								} else // 密码正确，登录成功
								{
									// On success, the response's userId and isRandomPassword are
									// saved to shared preferences. The new token is kept only in
									// this field.
									isRandomPassword = jsonObj
											.optInt("isRandomPassword");
									userId = jsonObj.optString("userId"); // 设置用户ID
									token = jsonObj.optString("token"); // 设置token
									mSharedPreferences.putSharePrefString(
											"userId", userId);
									mSharedPreferences.putSharePrefInteger(
											"isRandomPassword",
											isRandomPassword);
									msg.what = LOGIN_SUCCESS;
									msg.obj = getResources().getString(
											R.string.login_success);
									handler.sendMessage(msg);
								}
							} else {
								msg.what = LOGIN_FAILED;
								msg.obj = getResources().getString(
										R.string.login_error);
								handler.sendMessage(msg);
							}
						}
					}
				});

	}
}
