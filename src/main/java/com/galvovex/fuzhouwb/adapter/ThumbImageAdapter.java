/*
 * Shows each image of a picture item as a cell in a grid, loaded by Universal Image Loader. The
 * constructor reads the publish server and screen resolution from the application and builds a
 * query suffix once; getView turns each row's imageUrl into a full address and adds that suffix.
 */
package com.galvovex.fuzhouwb.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.galvovex.fuzhouwb.R;
import com.galvovex.fuzhouwb.ReaderApplication;
import com.galvovex.fuzhouwb.common.MapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 缩略图网格：图片稿件的每张图片一格（thumb_grid_item）。
 */
public class ThumbImageAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<HashMap<String, String>> imagesList;
	private String pubServer;
	private String imageSuffix;

	public ThumbImageAdapter(Activity activity, Context context, ArrayList<HashMap<String, String>> imagesList,
			GridView gridView, int theParentColumnId, String columnId) {
		inflater = LayoutInflater.from(context);
		this.imagesList = imagesList;
		ReaderApplication readApp = (ReaderApplication) activity.getApplication();
		pubServer = readApp.pubServer;
		// Built once, so later changes to the resolution in ReaderApplication do not affect this
		// adapter. columnId is appended exactly as given, with nothing in front of it, and null
		// adds nothing.
		imageSuffix = "&size=" + context.getString(R.string.ImgGridImageSize) + "&resolution="
				+ readApp.screenResolution + (columnId == null ? "" : columnId);
	}

	@Override
	public int getCount() {
		return imagesList.size();
	}

	@Override
	public HashMap<String, String> getItem(int position) {
		return imagesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.thumb_grid_item, parent, false);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.thumb_imageview);
		String imageUrl = MapUtils.getString(imagesList.get(position), "imageUrl");
		// Any URL without "http" anywhere in it is taken as relative to pubServer. Example:
		// "/img/1.jpg" becomes pubServer + "/img/1.jpg".
		if (imageUrl.indexOf("http") < 0) {
			imageUrl = pubServer + imageUrl;
		}
		// The suffix is added to the end, so it starts with "&" and needs the URL to already have
		// a query string. The loader also handles reused cells.
		ImageLoader.getInstance().displayImage(imageUrl + imageSuffix, imageView);
		return convertView;
	}
}
