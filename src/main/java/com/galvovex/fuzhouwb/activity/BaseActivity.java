/*
 * Base class for the reader's screens. Subclasses fill the shared fields (instance, mContext,
 * readApp) in their own onCreate and reuse the helpers here. The two-argument setContentView
 * stacks a title bar above the content and caches the title bar's back, title and progress views.
 * initTitleView must run after it, because it only wires views found there. openCommentList adds
 * the article keys to a caller's bundle and hands over to CommentListActivity. The other helpers
 * wrap toasts and dialogs, look up a device id, and turn media URIs into file paths or thumbnails.
 */
package com.galvovex.fuzhouwb.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.fuzhouwb.R;
import com.galvovex.fuzhouwb.ReaderApplication;
import com.galvovex.fuzhouwb.view.TabBarView;
import com.galvovex.mobile.common.DialogUtils;

/**
 * 界面的基类：公共字段、带标题栏的布局（返回按钮、标题、进度）、对话框与提示、媒体文件的路径和缩略图。
 */
public class BaseActivity extends Activity {

	/**
	 * These stay null until a subclass sets them. openCommentList uses mContext, so it must be set
	 * before that helper runs.
	 */
	protected Activity instance = null;
	protected Context mContext = null;
	protected ReaderApplication readApp = null;
	protected SharedPreferences readerMsg = null;
	protected TabBarView mTabBarView = null;
	protected TextView titleNameView = null;
	protected View titleProgressView = null;
	protected View titleBackView = null;

	/** 栏目切换的回调，参数是栏目的序号 */
	public interface ColumnCallBack {
		void callBack(int index);
	}

	/**
	 * 标题栏布局在上、内容布局在下。标题栏中的 title_btn_back、title_bar_text、title_bar_progress_view
	 * 分别是返回按钮、标题和进度。
	 */
	public void setContentView(int layoutResID, int titleLayoutResID) {
		// The root is built in code, so any content layout can pair with any title layout without
		// a shared XML wrapper.
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		LayoutInflater inflater = LayoutInflater.from(this);
		View title = inflater.inflate(titleLayoutResID, root, false);
		root.addView(title);
		View content = inflater.inflate(layoutResID, root, false);
		// A height of 0 with weight 1 gives the content all the space left below the title bar,
		// whatever the title's height.
		root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 1));
		super.setContentView(root);
		// Each lookup is null when the title layout lacks that id, which is why initTitleView
		// checks for null.
		titleBackView = findViewById(R.id.title_btn_back);
		titleNameView = (TextView) findViewById(R.id.title_bar_text);
		titleProgressView = findViewById(R.id.title_bar_progress_view);
	}

	/** 返回按钮执行callBack（为null时关闭界面） */
	public void initTitleView(final DialogUtils.DialogCallBack callBack) {
		// Without a title layout loaded through the two-argument setContentView, the back view is
		// null and nothing gets wired.
		if (titleBackView != null) {
			titleBackView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (callBack != null) {
						callBack.callBack();
					} else {
						finish();
					}
				}
			});
		}
	}

	/** 显示标题，返回按钮关闭界面 */
	public void initTitleView(String title) {
		if (titleNameView != null) {
			titleNameView.setText(title);
		}
		// The cast picks the callback overload; passing null makes the back button call finish.
		initTitleView((DialogUtils.DialogCallBack) null);
	}

	/** 确认对话框，确定时执行callBack */
	public void dialogBuilder(Activity instance, String title, String message, DialogUtils.DialogCallBack callBack) {
		DialogUtils.dialogBuilder(instance, title, message, callBack);
	}

	public void makeLongText(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	/**
	 * 打开稿件newsId的评论列表并关闭本界面；bundle 中已放入调用方另带的键（评论列表返回时用它们再打开调用方）。
	 */
	protected void openCommentList(Bundle bundle, int newsId, String newsTitle, String shareUrl, int parentColumnId,
			String parentColumnName) {
		// Callers put their own return keys into bundle first. These five keys are added on top
		// and replace any keys with the same names.
		bundle.putInt("newsid", newsId);
		bundle.putString("newsTitle", newsTitle);
		bundle.putString("shareUrl", shareUrl);
		bundle.putInt("theParentColumnId", parentColumnId);
		bundle.putString("theParentColumnName", parentColumnName);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(mContext, CommentListActivity.class);
		startActivity(intent);
		// Finishing removes this screen from the back stack, so getting back to it means reopening
		// it from the bundle keys.
		finish();
	}

	/** 设备号；取不到时用 ANDROID_ID */
	public String getIMEI(Context context) {
		String id = null;
		// getDeviceId can throw, for example without phone permission. Any exception falls through
		// to the ANDROID_ID fallback.
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			id = tm == null ? null : tm.getDeviceId();
		} catch (Exception e) {
		}
		// An empty device id is treated the same as having none.
		if (id == null || id.length() == 0) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		// Never returns null; the result is "" when both sources fail.
		return id == null ? "" : id;
	}

	/** 相册图片的文件路径 */
	public String getAbsoluteImagePath(Uri uri) {
		return getAbsolutePath(uri, MediaStore.Images.Media.DATA);
	}

	/** 视频的文件路径 */
	public String getAbsoluteVideoPath(Uri uri) {
		return getAbsolutePath(uri, MediaStore.Video.Media.DATA);
	}

	/** file: 地址直接取路径，content: 地址向内容提供者查 dataColumn；取不到时为"" */
	private String getAbsolutePath(Uri uri, String dataColumn) {
		if (uri == null) {
			return "";
		}
		// A file: URI already carries the path, so no provider query is needed.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			// Any failure is caught and gives "", including a query error or a missing column
			// reported by getColumnIndexOrThrow.
			cursor = getContentResolver().query(uri, new String[] { dataColumn }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String path = cursor.getString(cursor.getColumnIndexOrThrow(dataColumn));
				return path == null ? "" : path;
			}
		} catch (Exception e) {
		} finally {
			// The finally block closes the cursor on every path, including the early return of a
			// found path.
			if (cursor != null) {
				cursor.close();
			}
		}
		return "";
	}

	/**
	 * 相册中名为imgName的图片的缩略图（kind 为 MediaStore.Images.Thumbnails.MINI_KIND 等）；
	 * 没有缩略图时按文件缩小解码；找不到时为null。
	 */
	public Bitmap loadImgThumbnail(Activity context, Context mContext, String imgName, int kind) {
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = null;
		try {
			// Matches on display name only, so if several images share a name, the first row the
			// provider returns is used.
			cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA },
					MediaStore.Images.Media.DISPLAY_NAME + " = ?", new String[] { imgName }, null);
			if (cursor == null || !cursor.moveToFirst()) {
				return null;
			}
			long id = cursor.getLong(0);
			String path = cursor.getString(1);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = false;
			// RGB_565 with dithering off uses two bytes per pixel, half of ARGB_8888.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			Bitmap bitmap = null;
			try {
				bitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, id, kind, options);
			} catch (Exception e) {
			}
			if (bitmap == null && path != null) {
				// A sample size of 4 keeps one pixel in four along each side. For example, a
				// 4000x3000 file decodes to 1000x750.
				options.inSampleSize = 4;
				bitmap = BitmapFactory.decodeFile(path, options);
			}
			return bitmap;
		} catch (Exception e) {
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
