/*
 * Loads a page from the app's HTTP host into a WebView, and the header back button closes the
 * screen. The layout must be set before initView looks up views, and initView must run before
 * initData, which uses the WebView field.
 */
package com.dalsator.client.wxb.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.dalsator.client.wxb.R;
import com.dalsator.client.wxb.api.JsonParam;
import com.dalsator.client.wxb.utils.Configuration;

/**
 * 什么是PK平台
 */
public class WhatIsPkPlatformActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton header_back_imgbtn;
	private WebView pk_platform_webview;
	private String web_url; // PK平台说明网页地址
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.whatis_pkplatform_activity);
		
		initView();
		initData();
	}

	private void initView() {
		header_back_imgbtn = (ImageButton) findViewById(R.id.header_back_imgbtn);
		header_back_imgbtn.setOnClickListener(this);
		pk_platform_webview = (WebView) findViewById(R.id.pk_platform_webview);
		
	}

	private void initData() {
		// The address is Configuration.HTTP_HOST plus a fixed relative page path, passed through
		// JsonParam.pkDescription before loading.
		web_url = JsonParam.pkDescription(Configuration.HTTP_HOST+"pk/pkDescription.html");
		
		// JavaScript is switched on before loadUrl so the page's scripts run on first load.
		pk_platform_webview.getSettings().setJavaScriptEnabled(true);
		pk_platform_webview.loadUrl(web_url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back_imgbtn:
			finish();
			break;

		default:
			break;
		}
	}
}
