/*
 * Shows the account-safety screen with a back button, a row that opens the change-password screen,
 * and a logout button. Logout asks for confirmation in a dialog. On confirm it sends a logout
 * request with the stored user id to the HTTPS host, calls Utils.logout and finishes the screen
 * without waiting for the reply. The request callback turns the reply into a LOGOUT_SUCCESS or
 * LOGOUT_FAILED message for the handler.
 */
package com.dalsator.client.wxb.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.dalsator.client.wxb.R;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dalsator.client.wxb.api.JsonParam;
import com.dalsator.client.wxb.custom.CustomProgressDialog;
import com.dalsator.client.wxb.sharedpref.SharedPref;
import com.dalsator.client.wxb.utils.Configuration;
import com.dalsator.client.wxb.utils.JsonUtils;
import com.dalsator.client.wxb.utils.Log;
import com.dalsator.client.wxb.utils.Utils;
import com.dalsator.client.wxb.utils.Params;

import org.json.JSONObject;

/**
 * 账户安全
 */
public class AccountSafeActivity extends BaseActivity implements View.OnClickListener
{
	private static final String TAG = AccountSafeActivity.class.getSimpleName();

	private AQuery aq;
	private ImageButton header_back_imgbtn;
	private RelativeLayout modify_login_psw_layout;// 修改登录密码
	private Button exit_btn;// 退出登录
	private SharedPref sharedPref;
	private String userId;

	private static final int LOGOUT_SUCCESS = 0;
	private static final int LOGOUT_FAILED = 1;

	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_safe_activity);
		aq = new AQuery(this);
		initView();
		initData();
	}

	private void initView()
	{
		header_back_imgbtn = (ImageButton) findViewById(R.id.header_back_imgbtn);
		modify_login_psw_layout = (RelativeLayout) findViewById(R.id.modify_login_psw_layout);
		exit_btn = (Button) findViewById(R.id.exit_btn);
		header_back_imgbtn.setOnClickListener(this);
		modify_login_psw_layout.setOnClickListener(this);
		exit_btn.setOnClickListener(this);
	}

	private void initData()
	{
		// Loads the user id once at creation; if none is saved, the empty string is what logout
		// sends.
		sharedPref = SharedPref.getInstance("sharedpref", this);
		userId = sharedPref.getSharePrefString("userId", "");
	}

	@Override
	public void onClick(View view)
	{
		Intent intent;
		switch (view.getId())
		{
		case R.id.header_back_imgbtn:
			finish();
			break;
		// 修改登录密码
		case R.id.modify_login_psw_layout:
			intent = new Intent();
			intent.setClass(AccountSafeActivity.this, CreateNewPswActivity.class);
			startActivity(intent);
			break;
		// 退出登录
		case R.id.exit_btn:
			showLogoutDlg();
			break;
		default:
			break;
		}
	}

	/**
	 * 退出当前账户提示框
	 */
	private void showLogoutDlg()
	{
		// Cancel is the negative button and confirm the neutral one, so confirm appears in the
		// neutral slot rather than the positive one.
		new AlertDialog.Builder(this).setTitle(getString(R.string.setting_exit_hint))
				.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				})
				.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						// The server request starts before Utils.logout and finish, so it goes out
						// while userId is still set; its reply may arrive after the screen has
						// been asked to finish.
						logout();
						Utils.logout(AccountSafeActivity.this);
						finish();
					}
				}).create().show();
	}

	/**
	 * 用户登出
	 */
	private void logout()
	{
		String url = JsonParam.userLogout(Configuration.HTTPS_HOST + "user/logout.do", userId);
		// aq.progress attaches a newly created progress dialog to this request, shown while it
		// runs.
		aq.progress(CustomProgressDialog.createDialog(this)).ajax(url, String.class, new AjaxCallback<String>()
		{
			@Override
			public void callback(String url, String object, AjaxStatus status)
			{
				super.callback(url, object, status);
				// Logs the status code and message joined with no separator.
				Log.i(TAG, status.getCode() + status.getMessage());
				Message msg = new Message();
				// A null body counts as logout failure, and so does a body whose error code is not
				// ERROR_CODE_SUCCESS; anything else counts as success.
				if (object != null)
				{
					JSONObject jsonObj = JsonUtils.getObject(object);
					if (JsonUtils.getErrorCode(jsonObj) != Params.ERROR_CODE_SUCCESS)
					{
						msg.what = LOGOUT_FAILED;
						msg.obj = getResources().getString(R.string.logout_failed);
						handler.sendMessage(msg);
					}
					else
					{
						msg.what = LOGOUT_SUCCESS;
						msg.obj = getResources().getString(R.string.logout_success);
						handler.sendMessage(msg);
					}
				}
				else
				{
					msg.what = LOGOUT_FAILED;
					msg.obj = getResources().getString(R.string.logout_failed);
					handler.sendMessage(msg);
				}
			}
		});
	}
}
