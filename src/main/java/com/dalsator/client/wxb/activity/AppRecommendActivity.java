/*
 * Shows an app recommendation wall from the imported AppSdkManager. onCreate initializes the SDK
 * with a key and shows the wall in the green style, and onDestroy destroys the SDK instance. The
 * header back button only closes the screen.
 */
package com.dalsator.client.wxb.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import cn.fenbelix.AppSdkManager;
import cn.fenbelix.Style;

import com.dalsator.client.wxb.R;

/**
 * 应用推荐
 */
public class AppRecommendActivity extends BaseActivity
{
	private ImageButton header_back_imgbtn;
	private Button app_recommend_btn;// 应用推荐

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_recommend_activity);
		AppSdkManager.getInstance(this).initialize("YOUR_APP_SDK_KEY");
		AppSdkManager.getInstance(this).showAppWall(Style.GREEN);
		header_back_imgbtn = (ImageButton) findViewById(R.id.header_back_imgbtn);	
		header_back_imgbtn.setOnClickListener(new View.OnClickListener()
		{		
			@Override
			public void onClick(View view)
			{
				finish();				
			}
		});
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		AppSdkManager.getInstance(this).destroy();
	}
}
