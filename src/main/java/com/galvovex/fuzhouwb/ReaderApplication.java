/*
 * Holds process-wide state that the reader's screens share: static site and login flags,
 * per-instance server addresses and app settings, the current column, ad data and an article
 * cache. Each activity registers itself with addActivity so that finishAll can close them all
 * together. Three-level column mode keeps a view stack here. NewsColumnSecondActivity empties it
 * and pushes its grid as the bottom entry, then pushes each column view it opens and pops back
 * with removeViewById and getViewByIndex. onCreate sets up the shared ImageLoader before any
 * screen displays images.
 */
package com.galvovex.fuzhouwb;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.view.View;

import com.galvovex.fuzhouwb.bean.AdInfoBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 全局数据：服务器地址、站点与客户端参数、当前栏目、已打开的Activity和三级栏目的视图栈。
 */
public class ReaderApplication extends Application {

	// 站点、客户端、登录
	public static int siteid = 0;
	public static String appID = "";
	public static String CustomerId = "";
	public static boolean isLogin = false;
	public static boolean isAutoLogin = false;
	public static String cityCode = "";
	public static int columnVersion = 0;
	// 离线下载进度，-1 表示没有下载在进行
	public static int OfflineDownProgress = -1;

	// 各接口服务器地址
	public String pubServer = "";
	public String columnServer = "";
	public String commentServer = "";
	public String disclosureServer = "";
	public String voteServer = "";
	public String uploadServer = "";
	public String fileServer = "";
	public String configServer = "";
	public String weatherServer = "";
	public String originalstyleServer = "";
	public String registServer = "";
	public String adConfigServer = "";

	// APP配置
	public String siteName = "";
	public String contentTemplate = "";
	public String weatherTemplate = "";
	public String weatherForeast = "";
	public ArrayList<HashMap<String, String>> webSiteLinks = new ArrayList<HashMap<String, String>>();
	public String disclosurePhone = "";
	public String disclosureBackImage = "";

	// 屏幕
	public int screenWidth = 0;
	public int screenHeight = 0;
	public String screenResolution = "";

	// 当前栏目
	public boolean isColumnThree = false;
	public int thisAttID = 0;
	public String thisAttName = "";
	public int thisColumnID = 0;
	public String thisColumnName = "";
	public int currentCounter = 0;

	// 广告
	public boolean isAdThread = false;
	public ArrayList<AdInfoBean> adDataListShow = new ArrayList<AdInfoBean>();

	// 栏目稿件的内存缓存
	public HashMap<String, Object> attColumnFilesCacheMap = new HashMap<String, Object>();

	// 三级栏目：承载栏目界面的ActivityGroup和它显示过的视图栈
	public ActivityGroup mActivityGroup = null;
	/**
	 * Index 0 is the bottom of the stack and the last element is the view on screen. Duplicates
	 * are not filtered, so the same view can be pushed twice.
	 */
	private ArrayList<View> groupViews = new ArrayList<View>();

	/**
	 * Activities stay referenced here until finishAll clears the list. Entries are never removed
	 * one at a time, so a finished activity stays listed until then.
	 */
	private ArrayList<Activity> activityList = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		// The isInited check means the default configuration is applied only once per process.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		}
	}

	/** 登记打开的Activity，退出时由finishAll关闭 */
	public void addActivity(Activity activity) {
		// Null and already-registered activities are ignored, so registering the same instance
		// twice adds it once.
		if (activity != null && !activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	/** 关闭所有登记的Activity */
	public void finishAll() {
		// Iterating a copy keeps the loop independent of any change to activityList while
		// activities finish. Activities already finishing are skipped.
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Clearing drops every reference, so later addActivity calls start from an empty registry.
		activityList.clear();
	}

	/** 视图入栈（三级栏目中显示的新视图） */
	public void addView(View view) {
		groupViews.add(view);
	}

	public int getGroupCount() {
		return groupViews.size();
	}

	/** 栈中第index个视图，越界时为null */
	public View getViewByIndex(int index) {
		// An out-of-range index gives null instead of an exception. This includes -1, which is
		// what an empty stack's count minus one produces.
		if (index < 0 || index >= groupViews.size()) {
			return null;
		}
		return groupViews.get(index);
	}

	/** 移除栈中第index个视图 */
	public void removeViewById(int index) {
		// An out-of-range index is ignored without error. Removing index 0 shifts every later view
		// down by one.
		if (index >= 0 && index < groupViews.size()) {
			groupViews.remove(index);
		}
	}
}
