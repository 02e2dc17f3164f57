package com.dalsator.client.wxb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.dalsator.client.wxb.imageLoad.UniversalImageLoader;

/**
 * 公共activity
 */
public class BaseActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must be requested before any subclass calls setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 取消标题栏
		UniversalImageLoader.getInstance().init(this);// 初始化图片加载库
	}
}
