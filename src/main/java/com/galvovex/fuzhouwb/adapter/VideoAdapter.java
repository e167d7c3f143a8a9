package com.galvovex.fuzhouwb.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.fuzhouwb.R;
import com.galvovex.fuzhouwb.ReaderApplication;
import com.galvovex.fuzhouwb.common.MapUtils;
import com.galvovex.fuzhouwb.view.ListViewOfNews;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 视频栏目列表：每行一个视频的标题、摘要和图片；点一行用设备的播放器播放该视频（请求码202）。
 */
public class VideoAdapter extends BaseAdapter {

	private Activity activity = null;
	private ArrayList<HashMap<String, String>> videos = null;
	private String pubServer = "";
	private String imageSuffix = "";

	public VideoAdapter(Activity activity, ArrayList<HashMap<String, String>> videos, ListViewOfNews listView,
			int pColumnId, String pColumnName, int columnId) {
		this.activity = activity;
		this.videos = videos;
		pubServer = ((ReaderApplication) activity.getApplication()).pubServer;
		// The size comes from a string resource and columnId is added so the image server gets
		// both; it is built once in the constructor.
		imageSuffix = "&size=" + activity.getString(R.string.NewsListImageSize) + "&columnId=" + columnId;
	}

	public void setData(ArrayList<HashMap<String, String>> videos) {
		this.videos = videos;
	}

	/**
	 * Clears the list in place, so a caller holding the same list also sees it empty.
	 */
	public void setClear() {
		if (videos != null) {
			videos.clear();
		}
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so setData(null) shows an empty list.
		return videos == null ? 0 : videos.size();
	}

	@Override
	public Object getItem(int position) {
		return videos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.newslistview_item, parent, false);
		}
		// final so the click listener below keeps this row's map.
		final HashMap<String, String> video = videos.get(position);
		((TextView) convertView.findViewById(R.id.news_item_title)).setText(MapUtils.getString(video, "title"));
		((TextView) convertView.findViewById(R.id.news_item_abstract)).setText(MapUtils.getString(video, "attAbstract"));
		ImageView imageView = (ImageView) convertView.findViewById(R.id.news_item_image);
		String imageUrl = MapUtils.getString(video, "imageUrl");
		// An empty imageUrl shows the default picture and does not start a load.
		if (imageUrl.length() == 0) {
			imageView.setImageResource(R.drawable.default_grid);
		} else {
			ImageLoader.getInstance().displayImage(fullUrl(imageUrl) + imageSuffix, imageView);
		}
		// A new listener is set every time the row is bound, so a reused row always plays the
		// video it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 交给设备的视频播放器，播完回到列表（ImageGridActivity 处理202）
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(fullUrl(MapUtils.getString(video, "videoUrl"))), "video/*");
				// Request code 202 returns the result to the hosting activity's onActivityResult.
				activity.startActivityForResult(intent, 202);
			}
		});
		return convertView;
	}

	/** 不含 http 的地址是相对于 pubServer 的 */
	private String fullUrl(String url) {
		// Only checks for "http" anywhere in the string. Example: "/v/1.mp4" becomes pubServer +
		// "/v/1.mp4", while a full URL is kept as it is.
		return url.indexOf("http") < 0 ? pubServer + url : url;
	}
}
