/*
 * Exposes the collect table read-only through a content URI. query passes the caller's projection,
 * selection and sort order straight to SQLite and does not look at which URI was used. insert,
 * delete and update change nothing and return null or zero.
 */
package com.galvovex.fuzhouwb.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * 收藏：content://com.galvovex.fuzhouwb.provider.collect/collect（整表），清除缓存时读出收藏的新闻。
 */
public class CollectProvider extends ContentProvider {

	public static final String AUTHORITY = "com.galvovex.fuzhouwb.provider.collect";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/collect");

	private DBHelper dbHelper;

	@Override
	public boolean onCreate() {
		// Only builds the helper; SQLiteOpenHelper opens or creates the database file on the first
		// query.
		dbHelper = new DBHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return dbHelper.getReadableDatabase().query(CollectColumn.TABLE_NAME, projection, selection, selectionArgs,
				null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
