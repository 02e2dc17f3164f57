/*
 * Shows a web page in a WebView: initData loads the URL from the "noticeLink" intent extra with
 * JavaScript enabled, and the header back button finishes the activity.
 */
package com.dalsator.client.wxb.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.dalsator.client.wxb.R;

public class NoticeLinkActivity extends BaseActivity implements View.OnClickListener{
	private ImageButton header_back_imgbtn;
	private WebView notice_link_webview;
	private String notice_link;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_link_activity);
		initView();
		initData();
	}
	
	private void initView(){
		header_back_imgbtn = (ImageButton)findViewById(R.id.header_back_imgbtn);
		notice_link_webview = (WebView)findViewById(R.id.notice_link_webview);
		header_back_imgbtn.setOnClickListener(this);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initData(){
		// The starting intent must carry a noticeLink extra; getExtras() returns null otherwise,
		// and this line throws. JavaScript is enabled before loadUrl so that it applies to the
		// first page loaded.
		notice_link = getIntent().getExtras().getString("noticeLink");
		notice_link_webview.getSettings().setJavaScriptEnabled(true) ;
		notice_link_webview.loadUrl(notice_link);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back_imgbtn: // 返回
			finish();
			break;
		default:
		break;
		}		
	}
}
