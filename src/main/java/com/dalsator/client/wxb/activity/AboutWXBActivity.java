/*
 * Shows the About screen with the installed version name and rows that open the terms and team
 * pages or check for an update. A tap on the version row sends the stored user id and current
 * version to the server. The response callback either posts a toast message to the handler or,
 * when the server reports a newer version, builds the update dialog directly. That callback fills
 * newVersion and notes before showUpdateDialog reads them. The dialog's update button opens the
 * download screen.
 */
package com.dalsator.client.wxb.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsator.client.wxb.R;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dalsator.client.wxb.api.JsonParam;
import com.dalsator.client.wxb.sharedpref.SharedPref;
import com.dalsator.client.wxb.utils.Configuration;
import com.dalsator.client.wxb.utils.JsonUtils;
import com.dalsator.client.wxb.utils.Log;
import com.dalsator.client.wxb.utils.Utils;
import com.dalsator.client.wxb.utils.Params;

import org.json.JSONObject;

/**
 * 关于我们
 */
public class AboutWXBActivity extends BaseActivity implements View.OnClickListener
{
	private static final String TAG = AboutWXBActivity.class.getSimpleName();

	private AQuery aq;
	private ImageButton header_back_imgbtn;
	private TextView current_version_text;// 当前版本
	private RelativeLayout current_version_layout;// 当前版本
	private RelativeLayout make_high_praise_layout;// 给个好评
	private RelativeLayout privacy_policy_layout;// 隐私条款
	private RelativeLayout team_introduction_layout;// 团队介绍
	private String userId;
	private String version;// 当前版本
	private String newVersion;// 更新版本
	private String notes;// 更新备注
	private int isLatest;// 是否为最新版本，0=否1=是
	private Dialog updateDialog;// 版本更新弹出窗口
	private TextView user_current_version_text;// 检查版本里的当前版本号
	private TextView new_version_text;// 检查版本里的最新版本号
	private TextView update_content_text;// 检查版本里的更新内容
	private Button update_immediate_btn;// 检查版本里的立即更新
	private Button update_later_btn;// 检查版本里的稍后再说

	private SharedPref mSharedPreferences;

	private static final int CHECK_VERSION_SUCCESS = 0;
	private static final int CHECK_VERSION_FAILED = 1;
	private static final int LOAD_NETWORK_ERROR = 6;

	/**
	 * Every case only toasts msg.obj, so each sender must put a String (or an object with a
	 * readable toString) in obj; the what codes only tell the cases apart.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			// 已是最新版本
			case CHECK_VERSION_SUCCESS:
				Toast.makeText(AboutWXBActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			// 检查版本失败
			case CHECK_VERSION_FAILED:
				Toast.makeText(AboutWXBActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case LOAD_NETWORK_ERROR:
				Toast.makeText(AboutWXBActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_wxb_activity);
		// initView must run before initData, because initData writes the version into
		// current_version_text, which initView finds.
		aq = new AQuery(this);
		initView();
		initData();
	}
	

	private void initView()
	{
		header_back_imgbtn = (ImageButton) findViewById(R.id.header_back_imgbtn);
		current_version_text = (TextView) findViewById(R.id.current_version_text);
		current_version_layout = (RelativeLayout) findViewById(R.id.current_version_layout);
		make_high_praise_layout = (RelativeLayout) findViewById(R.id.make_high_praise_layout);
		privacy_policy_layout = (RelativeLayout) findViewById(R.id.privacy_policy_layout);
		team_introduction_layout = (RelativeLayout) findViewById(R.id.team_introduction_layout);
		header_back_imgbtn.setOnClickListener(this);
		current_version_layout.setOnClickListener(this);
		make_high_praise_layout.setOnClickListener(this);
		privacy_policy_layout.setOnClickListener(this);
		team_introduction_layout.setOnClickListener(this);
	}

	private void initData()
	{
		// Reads the user id saved in the "sharedpref" store; if none is saved, the empty string is
		// what the update check sends.
		mSharedPreferences = SharedPref.getInstance("sharedpref", this);
		userId = mSharedPreferences.getSharePrefString("userId", "");
		try
		{
			version = Utils.getVersionName(this);
		}
		catch (Exception e)
		{
			// If the version name cannot be read, version stays null, and that null is both shown
			// and sent by the later update check.
			e.printStackTrace();
		}
		current_version_text.setText(version);
	}

	@Override
	public void onClick(View view)
	{
		// Back closes the screen, the version row starts a network check, and the terms and team
		// rows each start their own activity.
		switch (view.getId())
		{
		case R.id.header_back_imgbtn:
			finish();
			break;
		// 当前版本
		case R.id.current_version_layout:
			// 检查版本更新
			checkVersion();
			break;
		// 隐私条款
		case R.id.privacy_policy_layout:
			Intent intent_policy = new Intent();
			intent_policy.setClass(this, TermsPolicyActivity.class);
			startActivity(intent_policy);
			break;
		// 团队介绍
		case R.id.team_introduction_layout:
			Intent intent_team = new Intent();
			intent_team.setClass(this, TeamIntroduceActivity.class);
			startActivity(intent_team);
			break;
		default:
			break;
		}
	}

	/**
	 * 检查版本更新
	 */
	private void checkVersion()
	{
		// Builds the request URL from the plain HTTP host plus the check path, passing user id and
		// current version for the server to compare.
		String url = JsonParam.checkVersion(Configuration.HTTP_HOST + "more/checkVersion.do", userId, version);
		aq.ajax(url, String.class, new AjaxCallback<String>()
		{
			@Override
			public void callback(String url, String json, AjaxStatus status)
			{
				super.callback(url, json, status);
				Log.i(TAG, "checkVersion json = " + json);
				Message msg = handler.obtainMessage();
				// Any status other than 200 is reported as a network error; AQuery's NETWORK_ERROR
				// code gets the localized no-network text, and other codes show the status message
				// as is.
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
					// A body that does not parse to a JSON object is treated the same as a server
					// error code: both show the check-failed text.
					JSONObject jsonObj = JsonUtils.getObject(json);
					if (jsonObj != null)
					{
						if (JsonUtils.getErrorCode(jsonObj) != Params.ERROR_CODE_SUCCESS)
						{
							msg.obj = getResources().getString(R.string.check_version_failed);
							msg.what = CHECK_VERSION_FAILED;
							handler.sendMessage(msg);
						}
						else
						{
							// optInt yields 0 when isLatest is absent, so a response without it is
							// treated as outdated and opens the update dialog.
							isLatest = jsonObj.optInt("isLatest");
							if (isLatest == 1)
							{
								msg.obj = getResources().getString(R.string.setting_has_no_update);
								msg.what = CHECK_VERSION_SUCCESS;
								handler.sendMessage(msg);
							}
							else
							{
								// Stored in fields because showUpdateDialog reads them instead of
								// taking parameters; the dialog is shown straight from here, not
								// through the handler.
								newVersion = jsonObj.optString("version");
								notes = jsonObj.optString("notes");
								showUpdateDialog();
							}
						}
					}
					else
					{
						msg.obj = getResources().getString(R.string.check_version_failed);
						msg.what = CHECK_VERSION_FAILED;
						handler.sendMessage(msg);
					}
				}
			}
		});
	}

	/**
	 * 弹出版本更新窗口
	 */
	private void showUpdateDialog()
	{
		// Inflates a fresh dialog view on each call and rebinds the text and button fields to it,
		// so every check that finds an update shows a new dialog with the current version, new
		// version and notes.
		View diaView = View.inflate(AboutWXBActivity.this, R.layout.update_dialog_layout, null);
		user_current_version_text = (TextView) diaView.findViewById(R.id.user_current_version_text);
		new_version_text = (TextView) diaView.findViewById(R.id.new_version_text);
		update_content_text = (TextView) diaView.findViewById(R.id.update_content_text);
		update_immediate_btn = (Button) diaView.findViewById(R.id.update_immediate_btn);
		update_later_btn = (Button) diaView.findViewById(R.id.update_later_btn);

		user_current_version_text.setText(version);
		new_version_text.setText(newVersion);
		update_content_text.setText(notes);

		updateDialog = new Dialog(AboutWXBActivity.this, R.style.CustomDialogStyle);
		updateDialog.setContentView(diaView);
		updateDialog.show();

		// 立即更新
		update_immediate_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent intent = new Intent();
				intent.setClass(AboutWXBActivity.this, DownloadAppActivity.class);
				startActivity(intent);
				// Starts the download screen first, then closes the dialog; this activity is not
				// finished, so it stays underneath.
				updateDialog.dismiss();
			}
		});
		// 稍后再说
		update_later_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				updateDialog.dismiss();
			}
		});
	}
}
