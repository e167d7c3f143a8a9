/*
 * Sends list data and counters to one of three DataAdapter stores, chosen by the calling
 * activity's class name. Each setter also copies the stored list or counter into the chosen
 * subclass's static field, so that field holds the latest value for that kind of screen whatever
 * id it was saved under.
 */
package com.galvovex.fuzhouwb.adapter;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 按界面的种类取数据：图片界面（图片墙、图片浏览、缩略图）用 InfoDataAdapter，视频界面用
 * VideoDataAdapter，其它（新闻列表、主界面、正文等）用 NewsDataAdapter。
 * 每类的最近一个列表和条数也写在该类的静态 dataList / totalCounter 中。
 */
public class DataAdapterFactory {

	private static final DataAdapter newsData = new NewsDataAdapter();
	private static final DataAdapter infoData = new InfoDataAdapter();
	private static final DataAdapter videoData = new VideoDataAdapter();

	/**
	 * The choice uses the simple class name, so a renamed activity silently falls back to the news
	 * store. A null activity also gets the news store.
	 */
	private static DataAdapter getDataAdapter(Activity activity) {
		String name = activity == null ? "" : activity.getClass().getSimpleName();
		// Only these three exact names use the image store.
		if (name.equals("ImageGridActivity") || name.equals("ImageViewActivity") || name.equals("ThumbActivity")) {
			return infoData;
		}
		// Any class whose name starts with "Video" uses the video store.
		if (name.startsWith("Video")) {
			return videoData;
		}
		return newsData;
	}

	/** 该界面种类下id对应的列表，从不为null */
	public static ArrayList<HashMap<String, String>> getDataList(Activity activity, int id) {
		return getDataAdapter(activity).getDataList(id);
	}

	public static void setDataList(Activity activity, ArrayList<HashMap<String, String>> list, int id) {
		DataAdapter adapter = getDataAdapter(activity);
		adapter.setDataList(id, list);
		if (adapter == infoData) {
			// Read back from the store, so a null list becomes the stored empty list and the
			// static field is never null after this call.
			InfoDataAdapter.dataList = adapter.getDataList(id);
		} else if (adapter == videoData) {
			VideoDataAdapter.dataList = adapter.getDataList(id);
		} else {
			NewsDataAdapter.dataList = adapter.getDataList(id);
		}
	}

	public static int getCurrentCounter(Activity activity) {
		return getDataAdapter(activity).getCurrentCounter();
	}

	public static void setCurrentCounter(Activity activity, int counter) {
		DataAdapter adapter = getDataAdapter(activity);
		adapter.setCurrentCounter(counter);
		// The counter goes both into the store and into the matching static totalCounter.
		if (adapter == infoData) {
			InfoDataAdapter.totalCounter = counter;
		} else if (adapter == videoData) {
			VideoDataAdapter.totalCounter = counter;
		} else {
			NewsDataAdapter.totalCounter = counter;
		}
	}
}
