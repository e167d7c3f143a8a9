/*
 * Loads images for list views in three steps: an in-memory cache keyed by URL, then the disk cache
 * in CacheUtils, then a download on a new thread. A hit returns the Drawable at once; a miss
 * returns null, and the callback runs later on the main thread with the result or null. Every
 * download and disk hit is added to the memory cache.
 */
package com.galvovex.fuzhouwb.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 图片异步加载：有缓存（内存或 CacheUtils）时立即返回，否则在后台下载，下载完在界面线程回调。
 */
public class AsyncImageLoader {

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	private final Context mContext;
	/**
	 * Soft references let the system reclaim bitmaps under memory pressure; a cleared reference
	 * counts as a miss.
	 */
	private final HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	/**
	 * Tied to the main looper, so callbacks always run on the UI thread, whichever thread created
	 * the loader.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public AsyncImageLoader(Context context) {
		this.mContext = context;
	}

	/**
	 * @return 缓存的图片；没有缓存时为null，这时下载imageUrl，完成后以(图片或null, imageUrl)回调
	 */
	public Drawable loadDrawable(int columnId, int newsId, String imageName, final String imageUrl,
			final ImageCallback callback) {
		// A null or empty URL returns null and the callback is never called.
		if (imageUrl == null || imageUrl.length() == 0) {
			return null;
		}
		synchronized (imageCache) {
			SoftReference<Drawable> ref = imageCache.get(imageUrl);
			if (ref != null && ref.get() != null) {
				return ref.get();
			}
		}
		// The disk lookup runs on the calling thread, often the UI thread. The columnId, newsId
		// and imageName arguments are used only for this lookup.
		Drawable cached = CacheUtils.getDrawable(mContext, columnId, newsId, imageName);
		if (cached != null) {
			remember(imageUrl, cached);
			return cached;
		}
		// Each miss starts its own thread, so two requests for the same URL both download it.
		new Thread() {
			public void run() {
				final Drawable drawable = loadImageFromUrl(imageUrl);
				if (drawable != null) {
					remember(imageUrl, drawable);
				}
				// The callback is posted even when the download failed, with null in place of the
				// drawable.
				handler.post(new Runnable() {
					public void run() {
						callback.imageLoaded(drawable, imageUrl);
					}
				});
			}
		}.start();
		return null;
	}

	private void remember(String url, Drawable drawable) {
		synchronized (imageCache) {
			imageCache.put(url, new SoftReference<Drawable>(drawable));
		}
	}

	/** 下载图片，失败时为null */
	public Drawable loadImageFromUrl(String url) {
		byte[] data = JSONUtils.getBytes(url);
		// A null byte array or data that cannot be decoded both give null.
		Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
		return bitmap == null ? null : new BitmapDrawable(mContext.getResources(), bitmap);
	}
}
