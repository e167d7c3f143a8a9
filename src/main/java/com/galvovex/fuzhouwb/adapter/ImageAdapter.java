/*
 * Shows a grid of image tiles, each built from a map holding "fileId", "imageUrl" and "title". For
 * normal tiles, getView turns the stored path into a full request URL and tags the ImageView with
 * that URL. It then asks AsyncImageLoader for a cached drawable, with a callback for a later
 * download. The callback finds the tile again by that tag, so a recycled cell that now shows
 * another URL is skipped. One marker entry instead shows a local drawable resource.
 */
package com.galvovex.fuzhouwb.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovex.fuzhouwb.R;
import com.galvovex.fuzhouwb.ReaderApplication;
import com.galvovex.fuzhouwb.common.AsyncImageLoader;
import com.galvovex.fuzhouwb.common.CacheUtils;
import com.galvovex.fuzhouwb.common.MapUtils;
import com.galvovex.mobile.common.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageAdapter extends BaseAdapter {

	private Activity activity = null;
	private Context mContext = null;
	private GridView imageGrid = null;

	private LayoutInflater mInflater = null;
	private AsyncImageLoader asyncImageLoader = null;
	private String pubServer = null;// 服务器访问的以路径
	private int theParentColumnId = 0;

	/**
	 * Held by reference, not copied, so the caller and this adapter share one list.
	 */
	private ArrayList<HashMap<String, String>> images = null;

	ReaderApplication readApp = null;

	/**
	 * Extended once in the constructor to "&size=<ImgGridImageSize>&resolution=<screenResolution>"
	 * and then appended to each remote image URL.
	 */
	private String imgListSize = "&size=";

	public final int defResID = R.drawable.waiting;

	private Resources res = null;
	/**
	 * Becomes "&columnId=<id>" in the constructor, for example "&columnId=12", and ends every
	 * remote image URL.
	 */
	private String columnId = "&columnId=";

	public ImageAdapter(Activity activity, Context context, ArrayList<HashMap<String, String>> images, GridView imageGrid,
			int pColumnId, int columnId) {
		this.activity = activity;
		this.mContext = context;
		this.images = images;
		this.imageGrid = imageGrid;

		asyncImageLoader = new AsyncImageLoader(mContext);

		readApp = (ReaderApplication) activity.getApplication();
		pubServer = readApp.pubServer;
		this.theParentColumnId = pColumnId;

		mInflater = LayoutInflater.from(mContext);

		this.columnId = this.columnId + columnId;

		// 图片列表尺寸及分辨率参数
		imgListSize += mContext.getString(R.string.ImgGridImageSize);
		imgListSize += "&resolution=" + readApp.screenResolution;

		res = mContext.getResources();

	}

	/**
	 * Only swaps the reference; the grid redraws after notifyDataSetChanged is called.
	 */
	public void setData(ArrayList<HashMap<String, String>> images) {
		this.images = images;
	}

	/**
	 * Empties the shared list in place, so the list the caller passed in is emptied too.
	 */
	public void setClear() {
		if (images != null) {
			images.clear();
		}
	}

	@Override
	public int getCount() {
		// images must be non-null here.
		return images.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the image map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Holder holder = null;

		// 如果缓存convertView为空，则需要创建View
		if (convertView == null) {

			holder = new Holder();

			// A non-empty hasAttach string resource selects the grid layout, which has a title
			// TextView. Otherwise image_item is used, textView stays null, and later code checks
			// for that.
			if (!mContext.getString(R.string.hasAttach).equals("")) {
				convertView = mInflater.inflate(R.layout.grid_image_item, null);

				// 从缓存View中获取显示区域控件ImageView
				holder.imageView = (ImageView) convertView.findViewById(R.id.image_item_imageview);

				holder.gridLinearLayout = (LinearLayout) convertView.findViewById(R.id.grid_linearlayout);

				holder.textView = (TextView) convertView.findViewById(R.id.image_item_textview);
			} else {
				convertView = mInflater.inflate(R.layout.image_item, null);

				// 从缓存View中获取显示区域控件ImageView
				holder.imageView = (ImageView) convertView.findViewById(R.id.image_item_imageview);
			}
			// Set only on first inflation, because a reused view keeps its scale type through the
			// holder.
			holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		HashMap<String, String> imageMap = images.get(position);
		String strFileId = MapUtils.getString(imageMap, "fileId");
		String imageUrl = MapUtils.getString(imageMap, "imageUrl");
		String imageTilte = MapUtils.getString(imageMap, "title");
		// The marker tile must satisfy both checks. Its imageUrl then holds a drawable resource id
		// as decimal text.
		if ("#3003#".equals(strFileId) && ("更多图片").equals(imageTilte)) {// 查看更多图片

			int resId = Integer.parseInt(imageUrl);

			// A late image of the URL this cell showed before must not land on the tile.
			holder.imageView.setTag(null);
			holder.imageView.setImageResource(resId);

			if (holder.textView != null) {
				holder.textView.setText("");
			}
		} else {
			// fileId must be an integer in text form, or parseInt throws. The value names the
			// image for the loader and the cache.
			final int newsID = Integer.parseInt(strFileId);

			// A path with no "http" anywhere is made absolute. For example, "/img/a.jpg" becomes
			// pubServer + "/img/a.jpg", then gets imgListSize, and ends with "&columnId=12".
			if (imageUrl.indexOf("http") < 0) {
				imageUrl = pubServer + imageUrl;
			}

			// 图片裁剪
			if (!StringUtils.isBlank(imageUrl)) {
				imageUrl = imageUrl + imgListSize;
			}
			// Appended even when the URL was blank, so the tag is never empty.
			imageUrl += columnId;

			// Must be set before loadDrawable, because the callback finds this view by this exact
			// string.
			holder.imageView.setTag(imageUrl);

			// Returns a drawable it already holds, or null; in the null case the callback may run
			// later with the same URL.
			Drawable cacheDrawable = asyncImageLoader.loadDrawable(theParentColumnId, newsID, imageUrl, imageUrl,
					new AsyncImageLoader.ImageCallback() {
						// 执行图片下载后回调方法
						@Override
						public void imageLoaded(Drawable imageDrawable, String imageUrl) {

							// A miss means the cell was recycled or scrolled away. The drawable is
							// then neither shown nor saved.
							ImageView imageViewByTag = (ImageView) imageGrid.findViewWithTag(imageUrl);
							if (imageViewByTag != null && imageDrawable != null) {
								imageViewByTag.setImageDrawable(imageDrawable);
								// 保存到数据库
								CacheUtils.saveDrawable(mContext, res, theParentColumnId, newsID, imageUrl,
										imageDrawable);
							}
						}

					});
			if (cacheDrawable != null) {
				holder.imageView.setImageDrawable(cacheDrawable);
			} else {
				// Placeholder shown until the callback replaces it.
				holder.imageView.setImageResource(R.drawable.default_grid);
			}

			if (holder.textView != null) {
				holder.textView.setText(imageTilte);
			}
		}

		return convertView;
	}

	/**
	 * Caches the row's views through setTag, so findViewById runs only when a view is first
	 * inflated.
	 */
	static class Holder {
		// 显示区域控件
		ImageView imageView;
		LinearLayout gridLinearLayout;
		TextView textView;
	}

}
