/*
 * Base for fragment screens that removes the title bar and initializes the shared image loader;
 * requestWindowFeature must run before any setContentView, so subclasses need to call
 * super.onCreate first.
 */
package com.dalsator.client.wxb.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.dalsator.client.wxb.imageLoad.UniversalImageLoader;

/**
 * 公共activity
 */
public class BaseFragmentActivity extends FragmentActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 取消标题栏
		UniversalImageLoader.getInstance().init(this);// 初始化图片加载库
	}
}
