package com.galvovex.fuzhouwb.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * 收藏：content://com.galvovex.fuzhouwb.provider.collect/collect（整表）和 .../collect/#（一条）。
 */
public class CollectProvider extends ContentProvider {

	public static final String AUTHORITY = "com.galvovex.fuzhouwb.provider.collect";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/collect");

	private static final int COLLECTS = 1;
	private static final int COLLECT_ID = 2;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(AUTHORITY, "collect", COLLECTS);
		MATCHER.addURI(AUTHORITY, "collect/#", COLLECT_ID);
	}

	private DBHelper dbHelper;

	@Override
	public boolean onCreate() {
		dbHelper = new DBHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		switch (MATCHER.match(uri)) {
		case COLLECTS:
			return "vnd.android.cursor.dir/vnd.galvovex.collect";
		case COLLECT_ID:
			return "vnd.android.cursor.item/vnd.galvovex.collect";
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Where where = where(uri, selection, selectionArgs);
		Cursor cursor = dbHelper.getReadableDatabase().query(CollectColumn.TABLE_NAME, projection, where.selection,
				where.args, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (MATCHER.match(uri) != COLLECTS) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		ContentValues v = values == null ? new ContentValues() : new ContentValues(values);
		if (!v.containsKey(CollectColumn.COLLECT_TIME)) {
			v.put(CollectColumn.COLLECT_TIME, System.currentTimeMillis());
		}
		long id = dbHelper.getWritableDatabase().insert(CollectColumn.TABLE_NAME, null, v);
		if (id < 0) {
			return null;
		}
		Uri result = ContentUris.withAppendedId(CONTENT_URI, id);
		getContext().getContentResolver().notifyChange(result, null);
		return result;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Where where = where(uri, selection, selectionArgs);
		int count = dbHelper.getWritableDatabase().delete(CollectColumn.TABLE_NAME, where.selection, where.args);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		Where where = where(uri, selection, selectionArgs);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = db.update(CollectColumn.TABLE_NAME, values, where.selection, where.args);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	private static class Where {
		String selection;
		String[] args;
	}

	/** .../collect/# 时在条件上加 _id = ? */
	private static Where where(Uri uri, String selection, String[] selectionArgs) {
		Where where = new Where();
		switch (MATCHER.match(uri)) {
		case COLLECTS:
			where.selection = selection;
			where.args = selectionArgs;
			break;
		case COLLECT_ID:
			where.selection = CollectColumn._ID + " = ?" + (selection == null || selection.length() == 0 ? "" : " and (" + selection + ")");
			int n = selectionArgs == null ? 0 : selectionArgs.length;
			where.args = new String[n + 1];
			where.args[0] = uri.getLastPathSegment();
			for (int i = 0; i < n; i++) {
				where.args[i + 1] = selectionArgs[i];
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return where;
	}
}
