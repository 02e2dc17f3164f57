/*
 * Shows the user registration agreement. onCreate binds the back button and a text view, then
 * fills the text view with the contents of UserAgreement.txt read from the app's assets; the back
 * button finishes the activity.
 */
package com.dalsator.client.wxb.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalsator.client.wxb.R;
import com.dalsator.client.wxb.utils.FileUtils;

/**
 * 用户注册协议
 * 
 */
public class TermsPolicyActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageButton header_back_imgbtn;
	private TextView user_agreement_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terms_policy_activity);

		initView();
		initData();
	}

	private void initView() {
		header_back_imgbtn = (ImageButton) findViewById(R.id.header_back_imgbtn);
		user_agreement_text = (TextView) findViewById(R.id.user_agreement_text);
		header_back_imgbtn.setOnClickListener(this);
	}

	private void initData() {
		// Read from the assets folder each time the screen is created; the text is not kept
		// between visits.
		user_agreement_text.setText(FileUtils.getFromAssets(
				"UserAgreement.txt", this));

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.header_back_imgbtn:
			finish();
			break;
		default:
			break;
		}

	}

}
