/*
 * Shows the server's download page in an embedded web view, with a back button that closes the
 * screen. The page address is built in initData, and links tapped inside the page load in the same
 * view instead of opening elsewhere.
 */
package com.dalsator.client.wxb.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.dalsator.client.wxb.R;
import com.dalsator.client.wxb.api.JsonParam;
import com.dalsator.client.wxb.utils.Configuration;

public class DownloadAppActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageButton header_back_imgbtn;
	private WebView current_version_webview;
	private String web_url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_app_activity);
		initView();
		initData();
	}

	private void initView() {
		header_back_imgbtn = (ImageButton) findViewById(R.id.header_back_imgbtn);
		current_version_webview = (WebView) findViewById(R.id.current_version_webview);
		header_back_imgbtn.setOnClickListener(this);
	}

	private void initData() {
		web_url = JsonParam.more_download(Configuration.HTTPS_HOST + "more/download.do");
		// JavaScript is turned on before the first load, so the page's scripts run from the start.
		current_version_webview.getSettings().setJavaScriptEnabled(true);
		current_version_webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		current_version_webview.loadUrl(web_url);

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
