package com.galvovex.fuzhouwb.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.fuzhouwb.R;
import com.galvovex.fuzhouwb.ReaderApplication;
import com.galvovex.fuzhouwb.bean.IntentObject;
import com.galvovex.fuzhouwb.common.AsyncImageLoader;
import com.galvovex.fuzhouwb.common.CacheUtils;
import com.galvovex.fuzhouwb.service.OfflineDownloadService;
import com.galvovex.fuzhouwb.thread.CacheDeleteThread;
import com.galvovex.mobile.common.DialogUtils;
import com.galvovex.mobile.common.InfoHelper;
import com.galvovex.mobile.common.StringUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Builds the rows of a menu list from IntentObject entries, each with a title and an icon.
 * "websiteLinks" entries load their icon from the URL in description, with the same tag-matching
 * callback used for grid images. Other entries show the resource resID. Each row's click handler
 * acts on the entry's name. "deleteCache" asks for confirmation, then clears application state,
 * preferences, cookies and cache files. "offline" starts OfflineDownloadService unless a download
 * is already running. Any other name starts the entry's own intent.
 */
public class MoreAdapater extends BaseAdapter {

	private Activity mInstanct;// activity对象
	private LayoutInflater mInflater;// 布置填充类
	private ArrayList<IntentObject> intentList;// 传递列表
	private Context mContext;// 上下文

	/**
	 * The "readerMsg" preferences; cache deletion wipes all of them.
	 */
	private SharedPreferences sharedPreferences = null;
	private ReaderApplication readApp = null;

	private AsyncImageLoader asyncImageLoader = null;

	private Resources res = null;// 资源

	private ListView listView = null;

	protected String TAG = "MoreAdapater";

	public MoreAdapater(Activity instanct, Context con, ListView listView,
			ArrayList<IntentObject> intentList) {
		this.mInstanct = instanct;
		this.mInflater = LayoutInflater.from(instanct.getApplicationContext());
		this.intentList = intentList;
		this.mContext = con;

		asyncImageLoader = new AsyncImageLoader(mContext);

		this.listView = listView;

		// 保存偏好数据
		sharedPreferences = mInstanct.getSharedPreferences("readerMsg",
				Context.MODE_PRIVATE);

		readApp = (ReaderApplication) mInstanct.getApplication();

		res = mContext.getResources();
	}

	@Override
	public int getCount() {
		int size = 0;
		// A null or empty list gives zero rows.
		if (intentList != null && intentList.size() != 0) {
			size = intentList.size();
		}
		return size;
	}

	@Override
	public Object getItem(int position) {
		return intentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final IntentObject intentObject = intentList.get(position);

		ViewCache viewCache = null;
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.more_list_item, parent,
					false);

			viewCache = new ViewCache();

			viewCache.titleView = (TextView) convertView
					.findViewById(R.id.more_list_item_text);

			viewCache.imageView = (ImageView) convertView
					.findViewById(R.id.more_list_item_image);
			convertView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) convertView.getTag();
		}

		if ("websiteLinks".equals(intentObject.name)) {
			viewCache.titleView.setText(intentObject.title);

			String strImgUrl = intentObject.description;
			if (!StringUtils.isBlank(strImgUrl)) {
				// The last path segment is used as the image name. For example,
				// ".../icons/site.png" gives "site.png", and the full URL is passed as well.
				String[] imgInfo = strImgUrl.split(File.separator);
				String imgName = strImgUrl;
				if (imgInfo.length > 0) {
					imgName = imgInfo[imgInfo.length - 1];
				}

				// The callback matches rows by this URL, so an old download cannot land on a
				// recycled row that now shows something else.
				viewCache.imageView.setTag(strImgUrl);

				// Position plus 101 gives each link row its own image id under column -1. Position
				// 2, for example, uses 103 for both loading and saving.
				final int imageIdWeb = position + 101;
				Drawable cacheImg = asyncImageLoader.loadDrawable(-1, imageIdWeb,
						imgName, strImgUrl, new AsyncImageLoader.ImageCallback() {
							// 执行图片下载后回调方法
							@Override
							public void imageLoaded(Drawable imageDrawable,
									String url) {
								if (imageDrawable != null) {
									// Saved to the cache only when a row with that tag is still on
									// screen.
									ImageView imageViewByTag = (ImageView) listView
											.findViewWithTag(url);
									if (imageViewByTag != null) {
										imageViewByTag
												.setImageDrawable(imageDrawable);
										// 保存到数据库
										CacheUtils
												.saveDrawable(mContext, res, -1,
														imageIdWeb, url,
														imageDrawable);
									}
								}
							}
						});
				if (cacheImg != null) {
					viewCache.imageView.setImageDrawable(cacheImg);
				} else {
					viewCache.imageView
							.setImageResource(R.drawable.more_web);
				}
			} else {
				// Clearing the tag keeps an earlier URL's pending download off this row.
				viewCache.imageView.setTag(null);
				viewCache.imageView.setImageResource(R.drawable.more_web);
			}

		} else {
			viewCache.titleView.setText(intentObject.title);

			// An Integer tag never equals a URL string, so web-image callbacks skip this row.
			viewCache.imageView.setTag(intentObject.resID);
			viewCache.imageView.setImageResource(intentObject.resID);
		}
		// Set again on each call because a recycled view may now hold a different entry.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ("deleteCache".equals(intentObject.name)) {
					String message = "您需要清除缓存吗？";
					DialogUtils.dialogBuilder(mInstanct, "提示", message,
							new DialogUtils.DialogCallBack() {

								@Override
								public void callBack() {
									// 清除内存数据
									readApp.attColumnFilesCacheMap.clear();

									// Resets the application's current column id along with the
									// cleared column file map.
									readApp.thisColumnID = 0;

									// 清除偏好设置
									sharedPreferences.edit().clear().commit();

									// CookieSyncManager is created first because older Android
									// versions require it before CookieManager is used.
									CookieSyncManager
											.createInstance(mInstanct
													.getApplicationContext());
									// Only in-memory state, preferences and cookies are cleared
									// before this point; files are deleted on a background thread.
									CookieManager.getInstance()
											.removeAllCookie();

									// 清除缓存文件
									new Thread(
											new CacheDeleteThread(mInstanct,
													ReaderApplication.appID,
													handler)).start();
								}
							});
				} else if ("offline".equals(intentObject.name)) {
					if (InfoHelper.checkNetWork(mContext)) {

						// A progress from 0 to 99 counts as running and only shows a toast. Any
						// other value, for example -1 or 100, starts the service.
						if (ReaderApplication.OfflineDownProgress >= 0 && ReaderApplication.OfflineDownProgress < 100) {
							Toast.makeText(mInstanct, "离线新闻已经在下载中", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(mInstanct, "正在下载离线新闻", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(mInstanct, OfflineDownloadService.class);// 启动或创建名为OfflineDownloadService的服务
							mInstanct.startService(intent);
						}
					} else {
						Toast.makeText(mInstanct, R.string.network_error, Toast.LENGTH_SHORT).show();
					}
				} else {
					mInstanct.startActivity(intentObject.intent);
				}
			}
		});
		convertView.setBackgroundResource(R.drawable.list_selector);
		return convertView;
	}

	/**
	 * Row view holder attached with setTag; only titleView and imageView are ever used.
	 */
	private class ViewCache {
		TextView titleView = null;// 标题
		ImageView imageView = null;// 图片

		public ViewCache() {
		}

		public ViewCache(TextView titleView, TextView abstractView,
				ImageView imageView) {
			this.titleView = titleView;
			this.imageView = imageView;
		}
	}

	/**
	 * Created with the adapter, so it runs on the thread that built it. It handles any message by
	 * showing the cache-cleared toast; CacheDeleteThread receives it.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(mInstanct.getApplicationContext(), "缓存清除成功", Toast.LENGTH_SHORT)
					.show();
		};
	};
}
