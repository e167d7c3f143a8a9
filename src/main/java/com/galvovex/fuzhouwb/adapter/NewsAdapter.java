/*
 * Feeds a news ListView from a list of string maps. When topArticleNum is non-zero, the first
 * topArticleNum entries become one swipeable header row built by HeaderView, and every later entry
 * becomes a row with a title, an abstract and a thumbnail. getCount and getItemViewType shift
 * positions so that row 0 is the header whenever there are top articles, and getView maps each
 * later row back to its dataList index. Image URLs are built from the server base, the size and
 * resolution settings and the column id, then loaded through the shared ImageLoader. Clicks open
 * the article reader, the image gallery or the in-app web view, depending on the entry's fields.
 */
package com.galvovex.fuzhouwb.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.dpsstore.HTTPUtils;
import com.galvovex.fuzhouwb.R;
import com.galvovex.fuzhouwb.ReaderApplication;
import com.galvovex.fuzhouwb.activity.ImageViewActivity;
import com.galvovex.fuzhouwb.activity.InnerWebView;
import com.galvovex.fuzhouwb.activity.NewsContentViewActivity;
import com.galvovex.fuzhouwb.common.MapUtils;
import com.galvovex.fuzhouwb.common.ReadStatusHelper;
import com.galvovex.fuzhouwb.view.HeaderView;
import com.galvovex.mobile.common.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class NewsAdapter extends ArrayAdapter<HashMap<String, String>> {
	private static final String TAG = "NewsAdapter";
	final int VIEW_COUNTER = 2;
	final int TYPE_HEADLINE = 0;
	final int TYPE_ITEM = 1;

	private LayoutInflater inflater = null;

	private ArrayList<HashMap<String, String>> dataList = null;
	Activity activity;
	private ImageLoader imageLoader;

	private String pubServer = null;
	private int thisParentColumnId = 0;
	private String thisParentColumnName = "";
	private ReaderApplication readApp = null;
	/**
	 * Query fragments appended to image URLs; the constructors complete each one to
	 * "&size=<resource>&resolution=<screen>", using a different size resource for header and list
	 * images.
	 */
	private String imageTopSize = "&size=";
	private String imageListSize = "&size=";
	/**
	 * Becomes "&columnId=<id>" in the constructor; this whole fragment, not the bare id, is
	 * appended to image URLs and sent as the "columnId" extra.
	 */
	private String columnId = "&columnId=";
	private int topNum = 0;
	public String[] pagetitles;
	Context mContext;
	public List<ImageView> imageViews;
	/**
	 * Number of leading entries shown in the header; zero, as the first constructor leaves it,
	 * means there is no header row.
	 */
	private int topArticleNum = 0;
	public int currentID;

	public NewsAdapter(Activity activity,
			ArrayList<HashMap<String, String>> dataList, int iParentId,
			String iParentName, int columnId) {
		super(activity, 0, dataList);
		// When the activity is embedded in a parent, the parent starts new screens and supplies
		// the application, while mContext stays the child for inflation and resources.
		this.activity = activity.getParent() == null ? activity : activity
				.getParent();
		mContext = activity;
		inflater = LayoutInflater.from(mContext);
		this.dataList = dataList;

		this.columnId += columnId;
		readApp = (ReaderApplication) this.activity.getApplication();
		this.pubServer = readApp.pubServer;
		this.thisParentColumnId = iParentId;
		this.thisParentColumnName = iParentName;

		imageTopSize += mContext.getString(R.string.NewsListTopImageSize)
				+ "&resolution=" + readApp.screenResolution;
		imageListSize += mContext.getString(R.string.NewsListImageSize)
				+ "&resolution=" + readApp.screenResolution;

		imageLoader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();
		// Checked once here, and set on the shared singleton loader: when the device is offline,
		// images come only from cache until something changes the flag.
		imageLoader.denyNetworkDownloads(!HTTPUtils.isOnline(mContext));
	}

	public NewsAdapter(Activity activity,
			ArrayList<HashMap<String, String>> dataList, int iParentId,
			String iParentName, int topArticleNum, int columnId) {
		super(activity, 0, dataList);
		this.activity = activity.getParent() == null ? activity : activity
				.getParent();
		mContext = activity;
		inflater = LayoutInflater.from(mContext);
		this.dataList = dataList;
		this.topArticleNum = topArticleNum;
		readApp = (ReaderApplication) this.activity.getApplication();
		this.pubServer = readApp.pubServer;
		this.thisParentColumnId = iParentId;
		this.thisParentColumnName = iParentName;
		this.columnId += columnId;

		imageTopSize += mContext.getString(R.string.NewsListTopImageSize)
				+ "&resolution=" + readApp.screenResolution;
		imageListSize += mContext.getString(R.string.NewsListImageSize)
				+ "&resolution=" + readApp.screenResolution;

		imageLoader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();
		imageLoader.denyNetworkDownloads(!HTTPUtils.isOnline(mContext));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewCache viewCache = null;
		ViewCacheHeadLine viewCacheHeadLine = null;
		String imageUrl = "";
		int counter = 0;
		// Stored in the shared type field, which getItemViewType also writes.
		type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
			case TYPE_HEADLINE:
				convertView = new HeaderView(mContext, imageViews, pagetitles);
				viewCacheHeadLine = new ViewCacheHeadLine();
				viewCacheHeadLine.headerView = (HeaderView) convertView;
				convertView.setTag(viewCacheHeadLine);
				break;
			case TYPE_ITEM:
				convertView = inflater.inflate(R.layout.newslistview_item,
						parent, false);
				viewCache = new ViewCache();
				viewCache.titleView = (TextView) convertView
						.findViewById(R.id.news_item_title);
				viewCache.abstractView = (TextView) convertView
						.findViewById(R.id.news_item_abstract);
				viewCache.imageView = (ImageView) convertView
						.findViewById(R.id.news_item_image);
				convertView.setTag(viewCache);
				break;
			}
		} else {
			// Two view types are declared, so a recycled convertView always matches this
			// position's type and the tag cast below holds.
			switch (type) {
			case TYPE_HEADLINE:
				viewCacheHeadLine = (ViewCacheHeadLine) convertView.getTag();
				break;
			case TYPE_ITEM:
				viewCache = (ViewCache) convertView.getTag();
				break;
			}
		}
		switch (type) {
		case TYPE_HEADLINE:
			// Rebuilt on every bind of the header so HeaderView gets fresh views and click
			// handlers; pagetitles has topArticleNum slots, so when dataList is shorter the
			// trailing slots stay null.
			imageViews = new ArrayList<ImageView>();
			pagetitles = new String[topArticleNum];

			for (int i = 0; i < topArticleNum && i < dataList.size(); i++) {
				counter = i;
				HashMap<String, String> dataMap = dataList.get(i);
				String imageName = MapUtils.getString(dataMap, "imageUrl");
				final HashMap<String, String> data = dataMap;
				final int currentId = i;
				if (StringUtils.isBlank(imageName)) {
                    imageUrl = null;
                } else {
                	// A name without "http" is a server-relative path: for example, "/img/a.jpg"
                	// becomes pubServer + "/img/a.jpg", followed by the size, resolution and
                	// columnId fragments.
                	if (imageName.indexOf("http") < 0) {
	                    imageUrl = pubServer + imageName;
	                } else {
	                	imageUrl = imageName;
	                }

	                if (!StringUtils.isBlank(imageUrl)) {
	                    imageUrl += imageTopSize + columnId;
	                }
                }
				ImageView imageView = new ImageView(mContext);
				imageView.setLayoutParams(new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				Log.d("lcy", "NewsAdapter imageUrl == " + imageUrl);
				// A blank URL gets the list background instead of a loaded image.
				if (StringUtils.isBlank(imageUrl)) {
					imageView.setBackgroundResource(R.drawable.list_bg);
				} else {
					imageLoader.displayImage(imageUrl, imageView, null,
							animateFirstListener);
				}
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Routing by entry: articleType "61" opens the gallery, a contentUrl containing
				// getArticleContent opens the reader with this header image URL, and anything else
				// opens contentUrl in the web view.
				if (MapUtils.getString(data, "articleType").equalsIgnoreCase(
						"61")) {
					imageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {

							dealImageItemClick(null, null, data, currentId);
						}
					});
				} else if(MapUtils.getString(data, "contentUrl").contains("getArticleContent")){
					final String url = imageUrl;
					imageView.setOnClickListener(new View.OnClickListener() {
	
						@Override
						public void onClick(View arg0) {
	
							dealItemClick(null, null, data, currentId, url);
						}
					});
				}else{
					imageView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							
							dealAdItemClick(null, null, data, currentId);
						}
					});
				}
				imageViews.add(imageView);
				pagetitles[counter] = MapUtils.getString(dataMap, "title");
			}
			// The constructor of a new HeaderView received the field values from before this loop,
			// so this call is what supplies the current views and titles.
			viewCacheHeadLine.headerView.updateDataSet(imageViews, pagetitles);
			break;
		case TYPE_ITEM: {
			// skip the headline rows shown in the header
			int currentID = (topArticleNum > 0 ? position - 1 : position)
					+ topArticleNum;
			// With topArticleNum 3, row 1 maps to index 0 + 3 = 3, the first entry not in the
			// header; with no header, row 2 maps to index 2.
			final HashMap<String, String> thisMap = dataList.get(currentID);
			viewCache.titleView.setText(MapUtils.getString(thisMap, "title"));

			String imageName = MapUtils.getString(thisMap, "imageUrl");
            // A blank image name hides the thumbnail and leaves imageUrl as "", which is what the
            // click handler then passes on.
            if (StringUtils.isBlank(imageName)) {
            	viewCache.imageView.setVisibility(View.GONE);
            } else {
            	viewCache.imageView.setVisibility(View.VISIBLE);
            	if (imageName.indexOf("http") < 0) {
                    imageUrl = pubServer + imageName;
                } else {
                	imageUrl = imageName;
                }
            	// The placeholder is set first so a recycled row never shows the previous row's
            	// bitmap while the new one loads.
            	viewCache.imageView.setImageResource(R.drawable.list_image_default);   
                if (!StringUtils.isBlank(imageUrl)) {
                    imageUrl += imageListSize + columnId;
                    Log.d("lcy", "NewsAdapter imageUrl == " + imageUrl);
                    imageLoader.displayImage(imageUrl, viewCache.imageView, null,
                            animateFirstListener);
                }
            }
			viewCache.abstractView.setVisibility(View.VISIBLE);
			viewCache.abstractView.setText(MapUtils.getString(thisMap,
					"attAbstract"));

			final String url = imageUrl;
			final TextView titleView = (viewCache == null ? null : viewCache.titleView);
			final TextView abstractView = (viewCache == null ? null : viewCache.abstractView);
			// The listener is replaced on each bind, capturing this row's map, its dataList index
			// and its image URL.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					dealItemClick(titleView, abstractView, thisMap, currentID, url);
				}
			});
			// Colors change only when read marking is enabled; otherwise the row keeps whatever
			// colors its layout or its last bind set.
			if (ReadStatusHelper.isReadStatusMarked(mContext)) {
				if (ReadStatusHelper.isRead(activity, mContext,
						MapUtils.getInteger(thisMap, "fileId"))) {
					if (viewCache.titleView != null) {
						viewCache.titleView
								.setTextColor(Color.parseColor("#a7a7a7"));
					}
					if (viewCache.abstractView != null) {
						viewCache.abstractView
								.setTextColor(Color.parseColor("#a7a7a7"));
					}
				} else {
					if (viewCache.titleView != null) {
						viewCache.titleView
								.setTextColor(Color.parseColor("#414347"));
					}
					if (viewCache.abstractView != null) {
						viewCache.abstractView
								.setTextColor(Color.parseColor("#8A8D94"));
					}
				}
			}
			break;
		}
		}
		// Both row types get the selector background on every bind.
		convertView.setBackgroundResource(R.drawable.list_selector);
		return convertView;
	}

	/**
	 * Replaces only this reference and sends no change notification, so the caller must notify the
	 * adapter before the ListView redraws.
	 */
	public void setData(final ArrayList<HashMap<String, String>> list) {
		this.dataList = list;
	}

	/**
	 * Empties the list in place, so the list object the caller passed in is cleared as well.
	 */
	public void setClear() {
		if (dataList != null) {
			dataList.clear();
		}
	}

	@Override
	public int getCount() {
		// Stays 1 when dataList is null, or when a header exists but dataList holds no more than
		// topArticleNum entries. For example, 10 entries with topArticleNum 3 give 10 - 3 + 1 = 8
		// rows: the header plus 7.
		int counter = 1;
		if (dataList != null && dataList.size() == 0) {// 0 没有结果
			counter = 0;
		} else if (topArticleNum == 0) { // 0个头条

			if (dataList != null && dataList.size() > topArticleNum) {
				counter = dataList.size() - topArticleNum;
			}
		} else { // 多个头条
			if (dataList != null && dataList.size() > topArticleNum) {
				counter = dataList.size() - topArticleNum + 1;
			}
		}
		return counter;
	}

	@Override
	public int getItemViewType(int position) {
		// Only position 0, and only when top articles exist, is the header.
		if ((topArticleNum != 0) && (position == 0)) {// 有头条，位置为0
			type = TYPE_HEADLINE;
		} else {
			type = TYPE_ITEM;
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_COUNTER;
	}

	@Override
	public HashMap<String, String> getItem(int position) {
		// Indexes dataList directly by the given position, without the header offset that getView
		// applies.
		return dataList.get(position);
	}

	@Override
	public long getItemId(int location) {
		return location;
	}

	protected void dealItemClick(final TextView textView,
			final TextView abstractView,
			final HashMap<String, String> thisMap, final int currentID,
			String imageUrl) {
		// Sends the entry's fileId, its dataList index and the total list size; the result returns
		// under request code 201 to the activity, which is the parent when one exists.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
        bundle.putString("imageUrl", imageUrl);
        Log.i(TAG, "在新闻列表中查看某个新闻的imageUrl====" + imageUrl);
		bundle.putString("columnId", columnId);
		bundle.putInt("totalCounter", dataList.size());
		bundle.putInt("currentID", currentID);
		bundle.putInt("theNewsID",
				MapUtils.getInteger(thisMap, "fileId"));
		bundle.putInt("thisParentColumnId", thisParentColumnId);
		bundle.putString("thisParentColumnName", thisParentColumnName);
		intent.putExtras(bundle);
		intent.setClass(activity, NewsContentViewActivity.class);
		activity.startActivityForResult(intent, 201);
	}

	public int type;

	private ImageLoadingListener animateFirstListener;

	/**
	 * Opens the gallery for this entry, passing fileId as a string, the share URL and the parent
	 * column, with isCollect set to false.
	 */
	protected void dealImageItemClick(final TextView textView,
			final TextView abstractView,
			final HashMap<String, String> thisMap, final int currentID) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		String shareUrl = MapUtils.getString(thisMap, "shareUrl");
		bundle.putString("shareUrl", shareUrl);
		bundle.putBoolean("isCollect", false);
		bundle.putString("fileId", MapUtils.getString(thisMap, "fileId"));
		bundle.putString("columnId", columnId);

		bundle.putInt("theParentColumnId", thisParentColumnId);
		bundle.putString("theParentColumnName", thisParentColumnName);
		intent.putExtras(bundle);
		intent.setClass(mContext, ImageViewActivity.class);
		activity.startActivity(intent);
	}

	protected void dealAdItemClick(final TextView textView,
			final TextView abstractView,
			final HashMap<String, String> thisMap, final int currentID) {
	    String url = MapUtils.getString(thisMap, "contentUrl");
	    Log.i(TAG, "NewsAdapter===dealAdItemClick===原url===" + url);
	    if(url.startsWith("HTTP://")){
	        url = "http" + url.substring(4);
	        Log.i(TAG, "NewsAdapter===dealAdItemClick===url===" + url);
	    } else if(url.startsWith("HTTPS://")){
	        url = "https" + url.substring(5);
	    }
		Intent intent = new Intent(activity, InnerWebView.class);
		intent.putExtra("URL", url);
		// setFlags replaces any earlier flags, so it must come before addFlags adds NO_HISTORY.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		try {
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "Nothing available to handle " + intent);
        }
	}

	/**
	 * Row holder stored as the view tag so rebinding a recycled row skips findViewById.
	 */
	private static final class ViewCache {
		TextView titleView = null;
		TextView abstractView = null;
		ImageView imageView = null;
	}

	private static final class ViewCacheHeadLine {
		HeaderView headerView = null;
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so every adapter in the process shares it; URIs are never removed here, so only
		 * the first completed load of each URI fades in over 100 ms.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 100);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
