/*
 * Shows the "title" extra and loads the banner detail page for the "id" extra inside the app.
 * Setting a plain WebViewClient keeps link navigation in this WebView instead of handing it to a
 * browser.
 */
package com.ralbenor.hdold.activity;

import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralbenor.hdold.R;

/**
 * A banner's page, loaded by the banner's id.
 */
public class WebviewActivity extends BaseActivity {

	@Override
	public void undateUI(Message msg) {
	}

	@Override
	public void initUI() {
		setContentView(R.layout.activity_webview);
		getTextView(R.id.tv_title).setText(getIntent().getStringExtra("title"));
		WebView webView = getWebView(R.id.webView);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl("http://api.shop.example/api/banner/detail?id=" + getIntent().getStringExtra("id"));
	}

	@Override
	public void regUIEvent() {
	}
}
