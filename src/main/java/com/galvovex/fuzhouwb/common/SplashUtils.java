/*
 * Manages splash pages. parseSplashPage fetches the page list when the network is up, caches the
 * raw JSON on success and otherwise falls back to that cache, then sorts the pages.
 * downSplashFiles then downloads each page file that is not yet on disk, and the getters read
 * those files back. Every path, the cached list included, sits under the splash folder of the
 * chosen storage place, so downloading and reading must use the same storePlace.
 */
package com.galvovex.fuzhouwb.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galvovex.fuzhouwb.bean.SplashPage;
import com.galvovex.mobile.common.InfoHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 启动页：页面列表的解析与缓存、启动页文件的下载和读取。文件放在存放位置根目录的splash目录下。
 */
public class SplashUtils {

	private static final String SPLASH_DIR = "splash";
	/** 最近一次取到的页面列表，离线时用 */
	private static final String PAGES_FILE = "splashPages.json";

	/**
	 * 取服务器的启动页列表（成功时存为缓存），取不到时读缓存；按displayOrder从大到小排好。
	 * 文件名为 pageId + 下载地址的扩展名，如 "301.png"。
	 */
	public static ArrayList<SplashPage> parseSplashPage(Context context, int storePlace, String url) {
		String cachePath = getFilePath(context, PAGES_FILE, storePlace);
		// Offline, json stays null, so parse returns null and the cached copy is read instead.
		String json = InfoHelper.checkNetWork(context) ? JSONUtils.doGet(url) : null;
		ArrayList<SplashPage> pages = parse(json);
		if (pages != null) {
			// Only JSON that parsed successfully overwrites the cache, so a malformed response
			// never replaces the last good list.
			FileUtils.writeFile(cachePath, json.getBytes());
		} else {
			pages = parse(FileUtils.readFile(cachePath));
		}
		if (pages == null) {
			// When neither the server nor the cache gives a usable list, the result is an empty
			// list, never null.
			return new ArrayList<SplashPage>();
		}
		Collections.sort(pages);
		return pages;
	}

	/**
	 * Returns null for null input, or when any field read with getString or getInt is missing or
	 * malformed, so one bad entry rejects the whole list; pageName, residenceTime (default "0")
	 * and displayOrder (default 0) are optional.
	 */
	private static ArrayList<SplashPage> parse(String json) {
		if (json == null) {
			return null;
		}
		try {
			JSONArray list = new JSONObject(json).getJSONArray("list");
			ArrayList<SplashPage> pages = new ArrayList<SplashPage>();
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				String fileUrl = item.getString("fileUrl");
				int pageId = item.getInt("pageId");
				pages.add(new SplashPage(pageId, item.optString("pageName"), item.getInt("pageType"),
						item.optString("residenceTime", "0"), item.optInt("displayOrder"), fileUrl,
						pageId + "." + FileUtils.getFileFormat(fileUrl)));
			}
			return pages;
		} catch (JSONException e) {
			return null;
		}
	}

	/** 下载还没有的启动页文件 */
	public static void downSplashFiles(Context context, int storePlace, ArrayList<SplashPage> splashPages) {
		if (splashPages == null) {
			return;
		}
		for (SplashPage page : splashPages) {
			// Presence is checked by file name only. A failed download leaves no file behind, so
			// that page is tried again on the next call.
			if (!isFileExist(context, page.getFileName(), storePlace)) {
				VerUpdateHelper.targetFileGet(context, page.getFileUrl(),
						getFilePath(context, page.getFileName(), storePlace));
			}
		}
	}

	public static boolean isFileExist(Context context, String fileName, int storePlace) {
		// A directory with that name counts as absent.
		return fileName != null && new File(getFilePath(context, fileName, storePlace)).isFile();
	}

	public static String getFilePath(Context context, String fileName, int storePlace) {
		return FileUtils.getStorePath(context, storePlace) + File.separator + SPLASH_DIR + File.separator + fileName;
	}

	public static Bitmap getFilePicBitmap(Context context, String fileName, int storePlace) {
		return BitmapFactory.decodeFile(getFilePath(context, fileName, storePlace));
	}

	public static byte[] getFileByteArray(Context context, String fileName, int storePlace) {
		return FileUtils.readBytes(getFilePath(context, fileName, storePlace));
	}
}
