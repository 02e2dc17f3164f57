/*
 * Hosts the app's four bottom tabs as embedded activities inside one ActivityGroup. Checking a
 * tab's radio button calls initSubView, which starts or reuses that tab's activity through the
 * local activity manager, puts its window into main_view and highlights only that tab's label and
 * icon. The personal tab needs a logged-in user, judged by a non-empty userId in shared
 * preferences. Without one, it sends the user to LoginActivity and, when that returns, shows the
 * personal tab if a userId is now stored.
 */
package com.dalsator.client.wxb.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.dalsator.client.wxb.R;
import com.dalsator.client.wxb.sharedpref.SharedPref;

public class WXBActivityGroup extends ActivityGroup implements
		CompoundButton.OnCheckedChangeListener {
	
	/**
	 * Request code that onActivityResult uses to recognise the login result.
	 */
	private static final int GROUP_LOGIN_REQUESTCODE = 0;
	/**
	 * Tab flags accepted by initSubView; any other value clears the content area and shows
	 * nothing.
	 */
	private static final int FLAG_CHOICENESS = 0;
	private static final int FLAG_PK = 1;
	private static final int FLAG_MY = 2;
	private static final int FLAG_MORE = 3;

	LinearLayout subLayout = null; // 子Activity窗口
	RadioButton mChoicenessPageRadio = null; // 精选Radio
	RadioButton mGoodsAllRadio = null; // PK Radio
	RadioButton mMyRadio = null; // 我的Radio
	RadioButton mMoreRadio = null; // 更多Radio
	private SharedPref mSharedPreferences;
	/**
	 * Cached login id. It is re-read from preferences before each login check because login
	 * happens in another activity.
	 */
	private String userId;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, or Android rejects the window feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wxb_activity_group);

		// Registers this group in the application's shared activity list so other code can reach
		// it.
		WXBApplication.getInstance().getActivityList().add(this);

		initView();

		initData();
	}

	private void initView() {
		subLayout = (LinearLayout) findViewById(R.id.main_view);
		mChoicenessPageRadio = (RadioButton) findViewById(R.id.choiceness_radio);
		mGoodsAllRadio = (RadioButton) findViewById(R.id.goods_all_radio);
		mMyRadio = (RadioButton) findViewById(R.id.personal_radio);
		mMoreRadio = (RadioButton) findViewById(R.id.more_radio);

		mChoicenessPageRadio.setOnCheckedChangeListener(this);
		mGoodsAllRadio.setOnCheckedChangeListener(this);
		mMyRadio.setOnCheckedChangeListener(this);
		mMoreRadio.setOnCheckedChangeListener(this);

		// Shows the featured tab on start without waiting for a radio click.
		initSubView(FLAG_CHOICENESS);
	}

	private void initData() {
		mSharedPreferences = SharedPref.getInstance("sharedpref", this);
		userId = mSharedPreferences.getSharePrefString("userId", "");
		
	}
	
	private boolean checkLoginState() {
		if(TextUtils.isEmpty(userId)){
			return false;
		}else{
			return true;
		}
	}

	private void initSubView(int flag) {
		// Clears the content area so only the newly chosen tab's window is shown in main_view.
		subLayout.removeAllViews(); // 清空
		Intent subIntent;
		Window subWindow;
		// Each case resets all four tabs to their normal colour and icon, then highlights only its
		// own, so exactly one tab looks selected.
		switch (flag) {
		case FLAG_CHOICENESS:
			subIntent = new Intent(this, MainChoicenessActivity.class);
			// The string id keys the embedded activity in the local activity manager, which can
			// reuse an activity already started under the same id.
			subWindow = getLocalActivityManager().startActivity(
					"MainChoiceness2Activity", subIntent);
			loadView(subWindow, subLayout);
			resetTextColor();
			mChoicenessPageRadio.setTextColor(getResources().getColor(
					R.color.main_color));
			resetDrawable();
			mChoicenessPageRadio.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(
							R.drawable.icon_choiceness_pressed), null, null);
			break;
		case FLAG_PK:
			subIntent = new Intent(this, MainPkActivity.class);
			subIntent.setAction("action_group");
			subWindow = getLocalActivityManager().startActivity(
					"MainPkActivity", subIntent);
			loadView(subWindow, subLayout);
			resetTextColor();
			mGoodsAllRadio.setTextColor(getResources().getColor(
					R.color.main_color));
			resetDrawable();
			mGoodsAllRadio.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.icon_pk_pressed),
					null, null);
			break;

		case FLAG_MY:
			subIntent = new Intent(this, MainPersonalActivity.class);
			subWindow = getLocalActivityManager().startActivity(
					"MainPersonalActivity", subIntent);
			loadView(subWindow, subLayout);
			resetTextColor();
			mMyRadio.setTextColor(getResources().getColor(R.color.main_color));
			resetDrawable();
			mMyRadio.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.icon_personal_pressed),
					null, null);
			break;
		case FLAG_MORE:
			subIntent = new Intent(this, MainMoreActivity.class);
			subWindow = getLocalActivityManager().startActivity(
					"MoreActivity", subIntent);
			loadView(subWindow, subLayout);
			resetTextColor();
			mMoreRadio
					.setTextColor(getResources().getColor(R.color.main_color));
			resetDrawable();
			mMoreRadio.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.icon_more_pressed),
					null, null);
			break;

		default:
			break;
		}
	}

	private void resetTextColor() {
		mChoicenessPageRadio.setTextColor(getResources().getColor(
				R.color.tab_btn_color));
		mGoodsAllRadio.setTextColor(getResources().getColor(
				R.color.tab_btn_color));
		mMyRadio.setTextColor(getResources().getColor(R.color.tab_btn_color));
		mMoreRadio.setTextColor(getResources().getColor(R.color.tab_btn_color));
	}

	private void resetDrawable() {
		mChoicenessPageRadio.setCompoundDrawablesWithIntrinsicBounds(null,
				getResources().getDrawable(R.drawable.icon_choiceness_normal),
				null, null);
		mGoodsAllRadio.setCompoundDrawablesWithIntrinsicBounds(null,
				getResources().getDrawable(R.drawable.icon_pk_normal), null, null);
		mMyRadio.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
				.getDrawable(R.drawable.icon_personal_normal), null, null);
		mMoreRadio.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
				.getDrawable(R.drawable.icon_more_normal), null, null);
	}

	/**
	 * Adds the embedded activity's decor view. addView without params gives it default
	 * LinearLayout params, which is why the cast below holds; those params are then widened to
	 * fill main_view.
	 */
	private void loadView(Window subWindow, LinearLayout subLayout) {
		View view = subWindow.getDecorView();
		subLayout.addView(view);

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view
				.getLayoutParams();
		params.width = LinearLayout.LayoutParams.MATCH_PARENT;
		params.height = LinearLayout.LayoutParams.MATCH_PARENT;
		view.setLayoutParams(params);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.choiceness_radio:
				initSubView(FLAG_CHOICENESS);
				break;
			case R.id.goods_all_radio:
				initSubView(FLAG_PK);
				break;
			case R.id.personal_radio:
				// Refreshed here because the user may have logged in since onCreate.
				userId = mSharedPreferences.getSharePrefString("userId", "");
				if (checkLoginState()) {
					initSubView(FLAG_MY);
				} else {
					// Unchecking fires onCheckedChanged again with isChecked false, which is
					// ignored, so no loop starts.
					mMyRadio.setChecked(false);
					Intent intent = new Intent(this,LoginActivity.class);
					intent.setAction("from_group");
					// Starts login for a result so onActivityResult can retry opening the personal
					// tab.
					startActivityForResult(intent, GROUP_LOGIN_REQUESTCODE);
					Toast.makeText(this, R.string.please_login, Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.more_radio:
				initSubView(FLAG_MORE);
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is not checked; the stored userId alone decides whether to show the
		// personal tab.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case GROUP_LOGIN_REQUESTCODE:
			userId = mSharedPreferences.getSharePrefString("userId", "");
			if(checkLoginState()){
				initSubView(FLAG_MY);
			}
			break;

		default:
			break;
		}
	}

}
