/*
 * Opens the purchase link passed in the "purchaseLink" extra in a JavaScript-enabled WebView, and
 * the back button closes the screen.
 */
package com.dalsator.client.wxb.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.dalsator.client.wxb.R;

public class PurchaseLinkActivity extends BaseActivity implements View.OnClickListener{

    private ImageButton header_back_imgbtn;
    private WebView purchase_link_webview;
    private String  purchaseLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purchase_link_activity);
        initView();
        initData();
    }

    private void initView(){
        header_back_imgbtn = (ImageButton) findViewById(R.id.header_back_imgbtn);
        purchase_link_webview = (WebView) findViewById(R.id.purchase_link_webview);
        header_back_imgbtn.setOnClickListener(this);
    }
    private void initData(){
        // Throws if the starting intent has no extras.
        purchaseLink=getIntent().getExtras().getString("purchaseLink");
        WebSettings webSetting = purchase_link_webview.getSettings();
        webSetting.setJavaScriptEnabled(true);
        // Loading each link in this same WebView and returning true keeps navigation inside the
        // app instead of handing the URL to another app.
        purchase_link_webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        purchase_link_webview.loadUrl(purchaseLink);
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
