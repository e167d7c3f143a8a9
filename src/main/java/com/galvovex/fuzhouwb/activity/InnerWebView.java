/*
 * Opens the "URL" extra in a WebView with JavaScript enabled. The plain WebViewClient keeps
 * followed links inside this WebView instead of handing them to a browser. The return button
 * finishes the screen.
 */
package com.galvovex.fuzhouwb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvovex.fuzhouwb.R;

/**
 * 应用内网页：显示列表中非稿件条目的链接（extra "URL"），页内链接仍在本页打开。
 */
public class InnerWebView extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inner_web_view);

		WebView webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("URL"));

		findViewById(R.id.web_view_return).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
