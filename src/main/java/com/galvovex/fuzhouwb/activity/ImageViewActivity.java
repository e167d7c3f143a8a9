/*
 * Pages through an image article. getData reads the extras, initView wires the pager and buttons,
 * and loadImages fetches the title and image list on a worker thread. When the data arrives, the
 * handler stores the list in DataAdapterFactory under the numeric article id, where the thumbnail
 * screen reads it. It then sets the pager adapter and shows the first caption. A thumbnail pick
 * comes back through onActivityResult as a position for the pager. The comment button packs the
 * keys needed to return here and hands over through openCommentList, which finishes this screen.
 */
package com.galvovex.fuzhouwb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.fuzhouwb.R;
import com.galvovex.fuzhouwb.ReaderApplication;
import com.galvovex.fuzhouwb.adapter.DataAdapterFactory;
import com.galvovex.fuzhouwb.common.MapUtils;
import com.galvovex.fuzhouwb.common.ReaderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 图片稿件浏览：一次一张，左右翻页，显示标题、页码和图片说明；缩略图按钮选一张，评论按钮进入评论列表。
 * 图片列表按稿件id存入DataAdapterFactory，缩略图界面从那里读。
 */
public class ImageViewActivity extends BaseActivity {

	/**
	 * Request code that onActivityResult checks to recognise the thumbnail picker's reply.
	 */
	private static final int REQUEST_THUMB = 1;

	private ViewPager viewPager = null;
	private TextView titleView = null;//标题和页码
	private TextView abstractView = null;//图片说明
	/**
	 * Starts empty so that showText and the adapter count work before data arrives. The handler
	 * replaces the whole list.
	 */
	private ArrayList<HashMap<String, String>> imagesList = new ArrayList<HashMap<String, String>>();
	private String fileId;
	/**
	 * Stays 0 when "fileId" is missing or not a number, because the parse error is swallowed.
	 */
	private int theFileId = 0;
	private String theTitle = "";
	private int position = 0;//稿件在图片墙中的位置（评论列表返回时带回）
	private String columnId;
	private String shareUrl;
	private boolean isMore;
	private int theParentColumnId = 0;
	private String theParentColumnName = "";
	private String imageSize;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_view);
		instance = this;
		mContext = this;
		readApp = (ReaderApplication) getApplication();
		readApp.addActivity(instance);
		getData();
		initView();
		loadImages();
	}

	private void getData() {
		Bundle bundle = getIntent().getExtras();
		fileId = bundle.getString("fileId");
		try {
			// Trimming accepts spaces around the id; for example " 1024 " parses as 1024.
			theFileId = Integer.parseInt(fileId.trim());
		} catch (Exception e) {
		}
		position = bundle.getInt("position");
		columnId = bundle.getString("columnId");
		if (columnId == null) {
			// Set to "" because columnId is appended to every image URL, and a null would add the
			// text "null".
			columnId = "";
		}
		shareUrl = bundle.getString("shareUrl");
		isMore = bundle.getBoolean("isMore");
		theParentColumnId = bundle.getInt("theParentColumnId");
		theParentColumnName = bundle.getString("theParentColumnName");
		// Query suffix appended to each image URL: the size string resource followed by the screen
		// resolution stored in ReaderApplication.
		imageSize = "&size=" + getString(R.string.ImgDetialsImageSize) + "&resolution=" + readApp.screenResolution;
	}

	private void initView() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		titleView = (TextView) findViewById(R.id.text_image_abstract_title);
		abstractView = (TextView) findViewById(R.id.text_image_abstract_content);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				showText(index);
			}
		});
		findViewById(R.id.view_btn_left).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// 缩略图界面按int的fileId读图片列表，选中的序号以position返回
		findViewById(R.id.image_button_thumb).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ThumbActivity.class);
				// Passed as the int, which is the same id the handler used with
				// DataAdapterFactory.setDataList.
				intent.putExtra("fileId", theFileId);
				intent.putExtra("parentColumnId", theParentColumnId);
				intent.putExtra("columnId", columnId);
				startActivityForResult(intent, REQUEST_THUMB);
			}
		});
		findViewById(R.id.view_btn_comment).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("isFromImage", true);
				// position, isMore and columnId travel through the comment list so this screen can
				// be rebuilt with the same context. isFromImage marks this screen as the caller.
				bundle.putInt("position", position);
				bundle.putBoolean("isMore", isMore);
				bundle.putString("columnId", columnId);
				openCommentList(bundle, theFileId, theTitle, shareUrl, theParentColumnId, theParentColumnName);
			}
		});
	}

	/**
	 * 后台取图片列表，在ui线程显示
	 */
	private void loadImages() {
		// The Handler is created on the UI thread, so the adapter is set there; the worker thread
		// only fetches.
		final Handler handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				// A null result means the fetch failed, and the pager is left without an adapter.
				if (map == null) {
					Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_LONG).show();
					return;
				}
				theTitle = (String) map.get("title");
				imagesList = (ArrayList<HashMap<String, String>>) map.get("images");
				// Stores the list where the thumbnail screen looks it up by theFileId.
				DataAdapterFactory.setDataList(instance, imagesList, theFileId);
				viewPager.setAdapter(new ImagePagerAdapter());
				// setAdapter does not fire onPageSelected for the first page, so its text is set
				// here.
				showText(0);
			}
		};
		new Thread() {
			public void run() {
				handler.obtainMessage(1, ReaderHelper.getArticleImages(readApp.columnServer, theFileId)).sendToTarget();
			}
		}.start();
	}

	/** 标题、页码和当前图片的说明 */
	private void showText(int index) {
		// Skips calls made before data arrives and indexes outside the list.
		if (index < 0 || index >= imagesList.size()) {
			return;
		}
		// For example, title "Flood" at index 2 of 5 images shows "Flood  3/5".
		titleView.setText(theTitle + "  " + (index + 1) + "/" + imagesList.size());
		abstractView.setText(MapUtils.getString(imagesList.get(index), "abstract"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_THUMB && resultCode == RESULT_OK && data != null) {
			// Jumps without animation; a missing position defaults to the first image.
			viewPager.setCurrentItem(data.getIntExtra("position", 0), false);
		}
	}

	/** 每页一张图片；相对地址加发布服务器 */
	private class ImagePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return imagesList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int index) {
			ImageView imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			String imageUrl = MapUtils.getString(imagesList.get(index), "imageUrl");
			// Any URL that contains no "http" is treated as relative. For example, "/pic/1.jpg"
			// becomes pubServer + "/pic/1.jpg".
			if (imageUrl.indexOf("http") < 0) {
				imageUrl = readApp.pubServer + imageUrl;
			}
			// The final URL is the absolute image URL, then the size and resolution query, then
			// columnId, in that order.
			ImageLoader.getInstance().displayImage(imageUrl + imageSize + columnId, imageView);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int index, Object object) {
			// Pages the pager releases are removed from the container, so only nearby pages stay
			// as views.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
