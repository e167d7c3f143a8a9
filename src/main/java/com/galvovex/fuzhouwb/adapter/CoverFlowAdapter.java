/*
 * Feeds journal covers to the CoverFlow gallery, one ImageView per ColumnPdf, sized from the
 * layout width passed in. Covers come from AsyncImageLoader: a cached image is shown at once,
 * otherwise the default cover is shown until the callback finds the view by its URL tag and
 * replaces it.
 */
package com.galvovex.fuzhouwb.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.galvovex.fuzhouwb.R;
import com.galvovex.fuzhouwb.bean.ColumnPdf;
import com.galvovex.fuzhouwb.common.AsyncImageLoader;
import com.galvovex.fuzhouwb.view.CoverFlow;

import java.util.ArrayList;

/**
 * 封面流中的刊物封面：宽为屏幕宽的一半，高宽比 4:3，封面异步下载。
 */
public class CoverFlowAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<ColumnPdf> columnpdfList;
	private CoverFlow galleryFlow;
	private AsyncImageLoader asyncImageLoader;
	private int itemWidth;
	private int itemHeight;
	private int mGalleryItemBackground;

	public CoverFlowAdapter(Context context, ArrayList<ColumnPdf> columnpdfList, int widthLayout, CoverFlow galleryFlow) {
		this.mContext = context;
		this.columnpdfList = columnpdfList;
		this.galleryFlow = galleryFlow;
		this.asyncImageLoader = new AsyncImageLoader(context);
		// Example: widthLayout 720 gives items 360 wide and 360*4/3 = 480 high. The integer
		// division rounds down.
		itemWidth = widthLayout / 2;
		itemHeight = itemWidth * 4 / 3;
		// Reads the theme's gallery item background, with 0 if it is missing, and recycles the
		// TypedArray at once as Android requires.
		TypedArray a = context.obtainStyledAttributes(R.styleable.Gallery);
		mGalleryItemBackground = a.getResourceId(R.styleable.Gallery_android_galleryItemBackground, 0);
		a.recycle();
	}

	public int getCount() {
		return columnpdfList.size();
	}

	public Object getItem(int position) {
		return columnpdfList.get(position);
	}

	public long getItemId(int position) {
		return columnpdfList.get(position).journalID;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only if it is an ImageView; any other view is replaced by a
		// new one.
		ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(mContext);
		imageView.setLayoutParams(new Gallery.LayoutParams(itemWidth, itemHeight));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setBackgroundResource(mGalleryItemBackground);
		ColumnPdf pdf = columnpdfList.get(position);
		// The tag is the cover URL, so the callback updates only a view that still shows this
		// journal.
		imageView.setTag(pdf.coverPath);
		// Column -1 and journalID are the cache folder keys for covers; coverPath is both the
		// cache name and the download URL.
		Drawable cover = asyncImageLoader.loadDrawable(-1, pdf.journalID, pdf.coverPath, pdf.coverPath,
				new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						// Searches the gallery's current children; null means the item has
						// scrolled away or been reused.
						ImageView view = (ImageView) galleryFlow.findViewWithTag(imageUrl);
						if (view != null && imageDrawable != null) {
							view.setImageDrawable(imageDrawable);
						}
					}
				});
		if (cover != null) {
			imageView.setImageDrawable(cover);
		} else {
			imageView.setImageResource(R.drawable.wamda_default_cover);
		}
		return imageView;
	}
}
