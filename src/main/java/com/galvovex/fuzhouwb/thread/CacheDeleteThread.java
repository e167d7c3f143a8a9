/*
 * Clears cached news and the local database tables in the background, then tells the caller it is
 * done. run first reads the collected news IDs, with their template IDs, through the collect
 * content provider. It passes them with the app ID to CacheUtils.deleteCacheNews, then empties six
 * tables and sends -1 to the handler. The IDs are read before anything is deleted, and the collect
 * table is not among those emptied.
 */
package com.galvovex.fuzhouwb.thread;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;

import com.galvovex.fuzhouwb.bean.Collect;
import com.galvovex.fuzhouwb.common.CacheUtils;
import com.galvovex.fuzhouwb.provider.CollectColumn;
import com.galvovex.fuzhouwb.provider.CollectProvider;
import com.galvovex.fuzhouwb.provider.DBHelper;

import java.util.ArrayList;

public class CacheDeleteThread implements Runnable {
	
	private Handler handler;
	private Activity mInstance;
	private Context mContext;
	private String mAppId;
	
	public CacheDeleteThread(Activity instance,String appId,Handler handler) {
		this.mInstance = instance;
		this.mContext = instance.getApplicationContext();
		this.handler = handler;
		this.mAppId = appId;
	}
	
	public void run() {
		// 1.收藏新闻id
		ArrayList<Collect> collestIDList = CacheDeleteThread.getCollectIDs(mInstance);
		// 2.删除缓存
		CacheUtils.deleteCacheNews(mInstance,mAppId,collestIDList);
		// 3.删除数据库
		CacheDeleteThread.DelTable(mInstance);
		// -1 is sent only after all three steps finish; an exception in any step ends the thread
		// without sending it.
		handler.sendEmptyMessage(-1);
	}
	
	// 获取收藏表中的所有新闻id，以及对应的新闻模板id
	public static ArrayList<Collect> getCollectIDs(Activity instance){
		// Reuses the activity's own intent, so this query replaces its data and action as a side
		// effect.
		Intent intent = instance.getIntent();
		intent.setData(CollectProvider.CONTENT_URI);
		intent.setAction(Intent.ACTION_PICK);
		Uri mUri = intent.getData();
		String order = "COLLECT_TIME desc";
		Cursor cursor = instance.getContentResolver().query(mUri,
				CollectColumn.PROJECTION_COLLECT, null, null, order);
		
		ArrayList<Collect> list = new ArrayList<Collect>();
		// Columns 7 and 9 are positions in CollectColumn.PROJECTION_COLLECT. Rows arrive newest
		// first by collect time, and a null or empty cursor gives an empty list.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst(); // 移动到数据集中的第一条记录
			while (!cursor.isAfterLast()) {
				Collect mCollect = new Collect();
				mCollect.setTheNewsID(cursor.getInt(7));
				mCollect.setTheAttrID(cursor.getInt(9));
				list.add(mCollect);
				cursor.moveToNext();
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return list;
	}
	
	// 清空数据库中各表的数据
	public static void DelTable(Activity mInstance) {
		final DBHelper dbHelper = new DBHelper(mInstance.getApplicationContext());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		db.execSQL("delete from autocompletelib");
		db.execSQL("delete from columnlib");
		db.execSQL("delete from newscolumnattlib");
		db.execSQL("delete from newslib");
		db.execSQL("delete from newsreadlib");
		db.execSQL("delete from newsclienttemplatelib");

		// Each delete runs as its own statement with no surrounding transaction, and the database
		// is closed before its helper.
		db.close();
		dbHelper.close();
	}
	
}
