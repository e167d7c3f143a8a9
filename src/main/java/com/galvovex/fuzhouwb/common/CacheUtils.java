/*
 * Stores and reads cached images under one folder per app, column and item, and clears cached
 * items while keeping collected ones. Image files are named by the MD5 of the last path segment of
 * the image name, so a full URL and a bare file name find the same file. Folder paths come from
 * FileUtils.getStorePath, which creates the root when it is missing.
 */
package com.galvovex.fuzhouwb.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.galvovex.fuzhouwb.ReaderApplication;
import com.galvovex.fuzhouwb.bean.Collect;
import com.galvovex.fuzhouwb.util.MD5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * 稿件缓存：根目录/cache/客户端id/栏目id/稿件id/…。
 * 图片按名称最后一段（"/"之后）的MD5存放，所以同一张图用文件名或完整地址都能找到。
 */
public class CacheUtils {

	/** 缓存根目录 */
	public static String getCacheRoot(Context context, String appId) {
		// getStorePath creates the folder every time it is asked for a path.
		return FileUtils.getStorePath(context, FileUtils.getStorePlace()) + File.separator + "cache" + File.separator
				+ appId;
	}

	/** 一篇稿件的缓存目录（与 Collect.toFolder 相同） */
	public static String getNewsFolder(Context context, int columnId, int newsId) {
		// Example: columnId 3 and newsId 42 give root/cache/appID/3/42.
		return getCacheRoot(context, ReaderApplication.appID) + File.separator + columnId + File.separator + newsId;
	}

	private static File imageFile(Context context, int columnId, int newsId, String imageName) {
		// Only the text after the last '/' is hashed. For example "img/2/b.jpg" and "b.jpg" both
		// map to md5("b.jpg"). A null name hashes the empty string.
		String name = imageName == null ? "" : imageName.substring(imageName.lastIndexOf('/') + 1);
		return new File(getNewsFolder(context, columnId, newsId), MD5Util.md5(name));
	}

	/** 保存图片（PNG），成功时为true */
	public static boolean saveDrawable(Context context, Resources res, int columnId, int newsId, String imageName,
			Drawable drawable) {
		if (drawable == null || imageName == null || imageName.length() == 0) {
			return false;
		}
		Bitmap bitmap;
		// A BitmapDrawable's own bitmap is saved as it is; other drawables are drawn into a new
		// ARGB_8888 bitmap.
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			// Some drawables report an intrinsic size of -1; max(1, …) keeps the bitmap at least
			// 1×1.
			int w = Math.max(1, drawable.getIntrinsicWidth());
			int h = Math.max(1, drawable.getIntrinsicHeight());
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, w, h);
			drawable.draw(canvas);
		}
		File file = imageFile(context, columnId, newsId, imageName);
		file.getParentFile().mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 has no effect. The result of compress is
			// returned as the success flag.
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/** 缓存的图片，没有时为null */
	public static Drawable getDrawable(Context context, int columnId, int newsId, String imageName) {
		if (imageName == null || imageName.length() == 0) {
			return null;
		}
		File file = imageFile(context, columnId, newsId, imageName);
		if (!file.isFile()) {
			return null;
		}
		// A file that cannot be decoded gives null, the same as a missing file.
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
	}

	/**
	 * 清除缓存的稿件，保留收藏的稿件（其目录与文件见 Collect.toFolder / toFile）。
	 */
	public static void deleteCacheNews(Activity instance, String appId, ArrayList<Collect> collects) {
		String root = getCacheRoot(instance.getApplicationContext(), appId);
		ArrayList<String> keep = new ArrayList<String>();
		if (collects != null) {
			for (Collect collect : collects) {
				// getPath is used so these strings compare equal to the paths of listed files
				// below.
				keep.add(new File(collect.toFolder(root)).getPath());
				keep.add(new File(collect.toFile(root)).getPath());
			}
		}
		// listFiles gives null when the root is missing or is not a folder, and then nothing is
		// deleted.
		File[] columns = new File(root).listFiles();
		if (columns == null) {
			return;
		}
		for (File column : columns) {
			File[] entries = column.listFiles();
			if (entries != null) {
				for (File entry : entries) {
					// Only the entries directly inside each column folder are checked against the
					// keep list; a kept entry is left whole.
					if (!keep.contains(entry.getPath())) {
						FileUtils.delete(entry);
					}
				}
			}
			// A column folder left empty after the pass is removed; one that still holds collected
			// items stays.
			String[] left = column.list();
			if (left == null || left.length == 0) {
				column.delete();
			}
		}
	}
}
