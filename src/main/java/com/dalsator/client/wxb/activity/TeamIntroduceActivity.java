/*
 * Shows a fixed team introduction screen. initView binds the two text views and the back button,
 * initData fills the texts with hard-coded strings, and the back button finishes the activity.
 */
package com.dalsator.client.wxb.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalsator.client.wxb.R;

public class TeamIntroduceActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView team_introduction1_text;
	private TextView team_introduction2_text;
	private ImageButton header_back_imgbtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_introduce_activity);
		
		initView();
		initData();
	}

	private void initView() {
		header_back_imgbtn = (ImageButton) findViewById(R.id.header_back_imgbtn);
		team_introduction1_text = (TextView) findViewById(R.id.team_introduction1_text);
		team_introduction2_text = (TextView) findViewById(R.id.team_introduction2_text);
	
		header_back_imgbtn.setOnClickListener(this);
	}

	/**
	 * Must follow initView, which binds the text views this method fills.
	 */
	private void initData() {
		team_introduction1_text.setText("示例工作室，版权所有。");
		team_introduction2_text.setText("All rights reserved.");

	}

	/**
	 * Only the header back button is registered with this listener, and it closes the screen.
	 */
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
