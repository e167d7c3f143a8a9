/*
 * Tracks which articles have been opened, in DBHelper.TABLE_NEWSREAD keyed by news_id. setRead
 * records the opening time and isRead checks whether a row exists. Each call opens its own
 * DBHelper and closes it in finally.
 */
package com.galvovex.fuzhouwb.common;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvovex.fuzhouwb.R;
import com.galvovex.fuzhouwb.provider.DBHelper;

/**
 * 稿件已读状态（newsreadlib）。
 */
public class ReadStatusHelper {

	/** 是否标记已读（R.string.list_mark_read_status 为 "1"） */
	public static boolean isReadStatusMarked(Context context) {
		// trim lets a resource value with surrounding spaces, such as " 1 ", still count as
		// switched on.
		return "1".equals(context.getString(R.string.list_mark_read_status).trim());
	}

	/** 稿件是否已读 */
	public static boolean isRead(Activity activity, Context context, int newsId) {
		DBHelper dbHelper = new DBHelper(context);
		try {
			Cursor cursor = dbHelper.getReadableDatabase().query(DBHelper.TABLE_NEWSREAD, new String[] { "news_id" },
					"news_id = ?", new String[] { String.valueOf(newsId) }, null, null, null);
			boolean read = cursor.getCount() > 0;
			cursor.close();
			return read;
		} finally {
			dbHelper.close();
		}
	}

	/** 记下稿件已读（打开稿件时调用） */
	public static void setRead(Context context, int newsId) {
		DBHelper dbHelper = new DBHelper(context);
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("read_time", System.currentTimeMillis());
			// Update runs first and the insert happens only when no row matched, so reopening an
			// article refreshes read_time instead of adding a second row.
			if (db.update(DBHelper.TABLE_NEWSREAD, values, "news_id = ?", new String[] { String.valueOf(newsId) }) == 0) {
				values.put("news_id", newsId);
				db.insert(DBHelper.TABLE_NEWSREAD, null, values);
			}
		} finally {
			dbHelper.close();
		}
	}
}
