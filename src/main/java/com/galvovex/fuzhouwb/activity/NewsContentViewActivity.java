/*
 * Shows an article inside the news template stored on the device. getData merges the three ways of
 * launching into theNewsID plus an optional content URL. initView wires the back and comment
 * buttons, and loadContent fetches the article on a worker thread. On the UI thread, the handler
 * fills the template placeholders and loads the HTML with pubServer as base. It then marks the
 * article read and shows ads for the article's column. The comment button passes the keys needed
 * to reopen this screen to the comment list and finishes this one.
 */
package com.galvovex.fuzhouwb.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Toast;

import com.galvovex.fuzhouwb.R;
import com.galvovex.fuzhouwb.ReaderApplication;
import com.galvovex.fuzhouwb.common.FileUtils;
import com.galvovex.fuzhouwb.common.MapUtils;
import com.galvovex.fuzhouwb.common.ReadStatusHelper;
import com.galvovex.fuzhouwb.common.ReaderHelper;
import com.galvovex.fuzhouwb.view.AdvertView;
import com.galvovex.mobile.common.StringUtils;

import java.util.HashMap;

/**
 * 新闻正文：从服务器取稿件，套进新闻内容模板显示；打开即记为已读；评论按钮进入评论列表。
 * 调用方式有三种：新闻列表 theNewsID(int)，推送 fileId(String)+theContentUrl+theTitle，评论列表 newsid(int)。
 */
public class NewsContentViewActivity extends BaseActivity {

	private WebView contentWebView = null;//正文
	private View progressView = null;//加载中
	private AdvertView advertView = null;//广告（按稿件的栏目）
	private int theNewsID = 0;
	private String theContentUrl = null;
	private String theTitle = "";
	private String theShareUrl = "";
	private int currentID;
	private int colectID;
	private boolean isCollect = false;
	private boolean isBollet = false;
	private int thisParentColumnId = 0;
	private String thisParentColumnName = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_view);
		instance = this;
		mContext = this;
		readApp = (ReaderApplication) getApplication();
		readApp.addActivity(instance);
		getData();
		initView();
		loadContent();
	}

	/**
	 * 接收intent数据
	 */
	private void getData() {
		Bundle bundle = getIntent().getExtras();
		// "theNewsID" from the news list comes first. "newsid" from the comment list is the
		// fallback, and the id is 0 when neither is present.
		theNewsID = bundle.getInt("theNewsID", bundle.getInt("newsid", 0));
		// A push "fileId" overrides both. If it does not parse, the earlier value stays.
		if (bundle.containsKey("fileId")) {
			try {
				theNewsID = Integer.parseInt(bundle.getString("fileId").trim());
			} catch (Exception e) {
			}
		}
		theContentUrl = bundle.getString("theContentUrl");
		// A blank title leaves theTitle as "" until the fetched title replaces it.
		if (!StringUtils.isBlank(bundle.getString("theTitle"))) {
			theTitle = bundle.getString("theTitle");
		}
		currentID = bundle.getInt("currentID");
		colectID = bundle.getInt("colectID");
		isCollect = bundle.getBoolean("isCollect");
		isBollet = bundle.getBoolean("isBollet");
		thisParentColumnId = bundle.getInt("thisParentColumnId");
		thisParentColumnName = bundle.getString("thisParentColumnName");
	}

	private void initView() {
		contentWebView = (WebView) findViewById(R.id.content_view);
		progressView = findViewById(R.id.content_init_progressbar);
		advertView = (AdvertView) findViewById(R.id.advert_view);
		findViewById(R.id.view_btn_left).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// 评论列表读取的键，返回时它再用 newsid 打开本界面
		findViewById(R.id.view_btn_comment).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// These keys let the comment list reopen this screen with newsid and the same
				// context.
				bundle.putBoolean("isBollet", isBollet);
				bundle.putInt("currentID", currentID);
				bundle.putInt("colectID", colectID);
				bundle.putBoolean("isCollect", isCollect);
				openCommentList(bundle, theNewsID, theTitle, theShareUrl, thisParentColumnId, thisParentColumnName);
			}
		});
	}

	/**
	 * 后台取稿件，在ui线程套模板显示
	 */
	private void loadContent() {
		final Handler handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				// Hidden on both success and failure, so the loading view never stays up after a
				// result.
				progressView.setVisibility(View.GONE);
				HashMap<String, String> article = (HashMap<String, String>) msg.obj;
				if (article == null) {
					Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_LONG).show();
					return;
				}
				// The server's title replaces any pushed title, and the comment button then passes
				// it on.
				theTitle = MapUtils.getString(article, "title");
				theShareUrl = MapUtils.getString(article, "shareUrl");
				// The template is read from the app's store directory, so it must already have
				// been written there before this screen opens.
				String template = FileUtils.readFile(FileUtils.getStorePath(mContext, FileUtils.getStorePlace())
						+ "/" + ReaderHelper.NEWS_TEMPLATE_FILE);
				// Each placeholder is replaced literally wherever it appears; for example
				// "<h1>{{title}}</h1>" with title "Rain" becomes "<h1>Rain</h1>".
				String html = template
						.replace("{{title}}", theTitle)
						.replace("{{publishtime}}", MapUtils.getString(article, "publishtime"))
						.replace("{{content}}", MapUtils.getString(article, "content"));
				// Using pubServer as the base URL makes relative image and link paths in the
				// content resolve against the publishing server.
				contentWebView.loadDataWithBaseURL(readApp.pubServer, html, "text/html", "utf-8", null);
				// The article is marked read only after a successful load.
				ReadStatusHelper.setRead(mContext, theNewsID);
				advertView.showAdInfoByColumnId(instance, MapUtils.getInteger(article, "columnId"));
			}
		};
		// 推送的稿件带有内容地址，其它按稿件id向稿件服务器取
		final String url = StringUtils.isBlank(theContentUrl)
				? readApp.columnServer + "getArticleContent?fileId=" + theNewsID : theContentUrl;
		new Thread() {
			public void run() {
				handler.obtainMessage(1, ReaderHelper.getArticleContent(url)).sendToTarget();
			}
		}.start();
	}
}
