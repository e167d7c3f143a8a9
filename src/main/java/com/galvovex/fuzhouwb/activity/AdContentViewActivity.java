/*
 * Shows an ad's landing page. The title text comes from the "adTitle" extra, the WebView loads the
 * "ContentUrl" extra, and the back button finishes the screen.
 */
package com.galvovex.fuzhouwb.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galvovex.fuzhouwb.R;

/**
 * 广告内容页：AdvertView 点击广告后打开，标题取 "adTitle"，正文网页取 "ContentUrl"。
 */
public class AdContentViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ad_content_view);
		Bundle extras = getIntent().getExtras();

		((TextView) findViewById(R.id.text_ad_title)).setText(extras.getString("adTitle"));
		findViewById(R.id.btn_ad_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		final View progress = findViewById(R.id.ad_content_init);
		WebView webView = (WebView) findViewById(R.id.web_ad_web);
		// Setting a client keeps followed links inside this WebView. It also toggles the loading
		// view for every page, including links followed after the first load.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progress.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progress.setVisibility(View.GONE);
			}
		});
		webView.loadUrl(extras.getString("ContentUrl"));
	}
}
