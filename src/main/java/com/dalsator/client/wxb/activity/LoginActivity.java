/*
 * Shows a login form, sends the entered phone number and processed password to the server's
 * user/login.do through AQuery, and acts on the reply. The AJAX callback turns the HTTP status and
 * the JSON error code into a Message for the handler, which shows a toast or completes the login.
 * The action of the launching intent, read in initData, decides whether a successful login returns
 * a result to the caller or opens WXBActivityGroup; when set, it is also passed on as "from_other"
 * to the registration and password-change screens. On success the user id and the random-password
 * flag are saved in shared preferences, and a flag of 1 opens ModifyPswActivity instead.
 */
package com.dalsator.client.wxb.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsator.client.wxb.R;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dalsator.client.wxb.api.JsonParam;
import com.dalsator.client.wxb.custom.CustomProgressDialog;
import com.dalsator.client.wxb.entity.PersonBean;
import com.dalsator.client.wxb.entity.PersonBeanList;
import com.dalsator.client.wxb.sharedpref.SharedPref;
import com.dalsator.client.wxb.utils.BgUtil;
import com.dalsator.client.wxb.utils.Configuration;
import com.dalsator.client.wxb.utils.EncryptionUnit;
import com.dalsator.client.wxb.utils.JsonUtils;
import com.dalsator.client.wxb.utils.Log;
import com.dalsator.client.wxb.utils.Utils;
import com.dalsator.client.wxb.utils.Params;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 登陆界面
 */
public class LoginActivity extends Activity implements OnClickListener {

	private EditText login_name_et;// 用户名输入框
	private EditText login_password_et; // 密码输入框

	private TextView cancel_login_text; // 取消
	private TextView forget_pwd_text; // 忘记密码
	private Button login_btn; // 登陆按钮
	private Button register_btn; // 注册
	private ImageView logo_imgv;
	private PersonBeanList personBeanList;
	private ArrayList<PersonBean> personBeans;
	private AQuery aq;
	private SharedPref mSharedPreferences;
	private String phoneNumber; // 用户名
	private String password;// 密码
	private String userId;// 用户id
	private String token;// 标识
	private int isRandomPassword;// 是否是随机密码

	private String action;// 启动本界面的 action，非空时登陆成功后返回结果并关闭本界面

	/**
	 * Message codes for the handler. LOGIN_FAILED messages carry a String in obj, which the
	 * handler casts; LOAD_NETWORK_ERROR messages are shown through toString().
	 */
	private static final int LOGIN_SUCCESS = 0;
	private static final int LOGIN_FAILED = 1;
	private static final int LOAD_NETWORK_ERROR = 6;

	private static final String TAG = LoginActivity.class.getSimpleName();

	/**
	 * Built with the no-argument constructor while the activity is being created, so it is bound
	 * to the main looper and handleMessage runs on the UI thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case LOGIN_SUCCESS:
				if (action != null) {
					// RESULT_FIRST_USER is the success signal to the activity that started this
					// screen with an action.
					setResult(RESULT_FIRST_USER);
					finish();
				} else {
					afterLogin();

				}
				break;

			case LOGIN_FAILED:
				Toast.makeText(LoginActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;

			case LOAD_NETWORK_ERROR:
				Toast.makeText(LoginActivity.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;

			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXBApplication.getInstance().getLoginRegisterList().add(this);
		WXBApplication.getInstance().setLoginActivity(this);
		// requestWindowFeature must be called before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// ADJUST_RESIZE shrinks the layout so the fields stay visible above the keyboard, and
		// STATE_HIDDEN keeps the keyboard closed when the screen opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.login_activity);
		aq = new AQuery(this);
		initView();
		initData();

	}

	private void initView() {
		logo_imgv = (ImageView) findViewById(R.id.logo_imgv);
		login_name_et = (EditText) findViewById(R.id.login_name_et);
		login_password_et = (EditText) findViewById(R.id.login_password_et);
		cancel_login_text = (TextView) findViewById(R.id.cancel_login_text);
		forget_pwd_text = (TextView) findViewById(R.id.forget_pwd_text);
		register_btn = (Button) findViewById(R.id.register_btn);
		login_btn = (Button) findViewById(R.id.login_btn);

		register_btn.setOnClickListener(this);
		login_btn.setOnClickListener(this);
		cancel_login_text.setOnClickListener(this);
		forget_pwd_text.setOnClickListener(this);

		int screenWidth = Utils.getWindowWidth(LoginActivity.this);
		int screenHeight = Utils.getWindowHeight(LoginActivity.this);
		Bitmap logoBp = BgUtil.getSuitableBg(LoginActivity.this, screenWidth,
				screenHeight, R.drawable.login_logo);
		logo_imgv.setImageBitmap(logoBp);
	}

	private void initData() {
		mSharedPreferences = SharedPref.getInstance("sharedpref",
				LoginActivity.this);
		// Null when the screen was started by an explicit intent without an action; null selects
		// the default flow of opening WXBActivityGroup after login.
		action = getIntent().getAction();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.register_btn:
			Intent intent_register = new Intent();
			intent_register.setClass(LoginActivity.this,
					RegisterPhoneVerActivity.class);
			if (action != null) {
				// Passes the "launched from another screen" marker on to registration.
				intent_register.setAction("from_other");
			}
			startActivity(intent_register);
			break;

		case R.id.login_btn:
			login();
			break;

		case R.id.cancel_login_text:
			// Utils.finishActivitys runs before the main screen is started, and this activity then
			// finishes as well.
			Utils.finishActivitys();
			Intent intent_login = new Intent();
			intent_login.setClass(this, WXBActivityGroup.class);
			startActivity(intent_login);
			finish();
			break;

		case R.id.forget_pwd_text:
			startActivity(new Intent(LoginActivity.this,
					GetBackPwdActivity.class));
			break;

		default:
			break;
		}

	}

	private void login() {
		// No local check is made on either field, so empty values are sent and the server's error
		// code chooses the message.
		phoneNumber = login_name_et.getText().toString().trim();
		password = login_password_et.getText().toString().trim();
		// The field is overwritten with the result of encryptUserPassword, and that value, not the
		// typed text, goes into the request URL.
		password = EncryptionUnit.encryptUserPassword(password);
		String url = JsonParam.userLogin(Configuration.HTTPS_HOST + "user/login.do",
				phoneNumber, password);

		// AQuery shows the custom progress dialog while the request runs and calls the callback
		// when it ends.
		aq.progress(CustomProgressDialog.createDialog(LoginActivity.this)).ajax(url,
				String.class, new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object,
							AjaxStatus status) {
						super.callback(url, object, status);
						Log.i(TAG, status.getCode() + status.getMessage());
						Message msg = handler.obtainMessage();
						// Any code other than 200 takes this branch; for example, a 500 shows the
						// status message, while AjaxStatus.NETWORK_ERROR shows the no-network
						// string instead.
						if (status.getCode() != 200) {
							// 网络错误信息
							msg.what = LOAD_NETWORK_ERROR;
							if (status.getCode() == AjaxStatus.NETWORK_ERROR) {
								msg.obj = getResources().getString(
										R.string.dialog_no_net_title);
							} else {
								msg.obj = status.getMessage();
							}
							handler.sendMessage(msg);
						} else {
							if (object != null) {
								JSONObject jsonObj = JsonUtils.getObject(object);
								int errorCode = JsonUtils.getErrorCode(jsonObj);

								if (errorCode == Params.ERROR_CODE_SUCCESS) {
									// optInt gives 0 when the key is missing, so a missing flag
									// counts as a normal password; optString gives "" for a
									// missing userId or token.
									isRandomPassword = jsonObj
											.optInt("isRandomPassword");
									userId = jsonObj.optString("userId");
									token = jsonObj.optString("token");
									mSharedPreferences.putSharePrefString(
											"userId", userId);
									mSharedPreferences.putSharePrefInteger(
											"isRandomPassword",
											isRandomPassword);
									// A flag of 1 sends the user to change the password, passing
									// userId, token and phone number. No message is sent, so this
									// screen stays open underneath.
									if (isRandomPassword == 1) {
										Intent intent = new Intent();
										intent.putExtra("userId", userId);
										intent.putExtra("token", token);
										intent.putExtra("phoneNumber",
												phoneNumber);
										if (action != null) {
											intent.setAction("from_other");
										}
										intent.setClass(LoginActivity.this,
												ModifyPswActivity.class);
										startActivity(intent);
									} else {
										msg.what = LOGIN_SUCCESS;
										msg.obj = getResources()
												.getString(
														R.string.login_success);
										handler.sendMessage(msg);
									}

								} else {
									// Each known server error code maps to its own string
									// resource; any other code falls back to the generic
									// login_error.
									if (errorCode == Params.ERROR_CODE_ACCOUNT_NOT_EXIST) {
										msg.what = LOGIN_FAILED;
										msg.obj = getResources().getString(
												R.string.error_account_not_exist);
									} else if (errorCode == Params.ERROR_PSW_ERROR) {
										msg.what = LOGIN_FAILED;
										msg.obj = getResources().getString(
												R.string.error_psw_error);
									} else if (errorCode == Params.ERROR_ACCOUNT_LOCK) {
										msg.what = LOGIN_FAILED;
										msg.obj = getResources().getString(
												R.string.error_account_lock);
									} else {
										msg.what = LOGIN_FAILED;
										msg.obj = getResources().getString(
												R.string.login_error);
									}
									handler.sendMessage(msg);
								}
							} else {
								// A 200 response with a null body is also treated as a failed
								// login.
								msg.what = LOGIN_FAILED;
								msg.obj = getResources().getString(
										R.string.login_error);
								handler.sendMessage(msg);
							}

						}

					}
				});

	}

	// 登陆成功后继续处理事情逻辑
	private void afterLogin() {
		// The default path after success opens WXBActivityGroup and closes the login screen.
		Intent intent_login = new Intent();
		intent_login.setClass(this, WXBActivityGroup.class);
		startActivity(intent_login);
		finish();
	}
}
