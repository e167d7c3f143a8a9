/*
 * Reads and saves columnlib rows keyed by column_id through one database handle. open obtains the
 * handle and close releases it, so select or updateOrCreate called before open or after close
 * fails on the null handle.
 */
package com.galvovex.fuzhouwb.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvovex.fuzhouwb.bean.Column;

/**
 * 栏目表 columnlib：栏目及其稿件列表的版本。先 open，用完 close。
 */
public class ColumnHelper {

	private DBHelper dbHelper;
	private SQLiteDatabase db;

	public ColumnHelper(Context context) {
		dbHelper = new DBHelper(context);
	}

	public void open() {
		db = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
		db = null;
	}

	/** 按栏目id读出保存的栏目，没有时为null */
	public Column select(Column column) {
		// If several rows share a column_id, only the first is read.
		Cursor cursor = db.query(DBHelper.TABLE_COLUMN,
				new String[] { "column_id", "column_name", "column_version", "column_img_url", "column_top_num" },
				"column_id = ?", new String[] { String.valueOf(column.getColumnID()) }, null, null, null);
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			Column result = new Column();
			result.setColumnID(cursor.getInt(0));
			result.setColumnName(cursor.getString(1));
			result.setColumnVersion(cursor.getInt(2));
			result.setColumnImgUrl(cursor.getString(3));
			result.setColumnTopNum(cursor.getInt(4));
			return result;
		} finally {
			cursor.close();
		}
	}

	/** 保存栏目及版本：已有则更新，否则新建 */
	public void updateOrCreate(Column column, int version) {
		ContentValues values = new ContentValues();
		values.put("column_id", column.getColumnID());
		values.put("column_name", column.getColumnName());
		values.put("column_version", version);
		values.put("column_img_url", column.getColumnImgUrl());
		values.put("column_top_num", column.getColumnTopNum());
		// Updates first and inserts only when no row matched, which keeps one row per column_id as
		// long as all writes come through here. Example: the first save of column 5 updates 0 rows
		// and inserts; later saves update that row in place.
		int rows = db.update(DBHelper.TABLE_COLUMN, values, "column_id = ?",
				new String[] { String.valueOf(column.getColumnID()) });
		if (rows == 0) {
			db.insert(DBHelper.TABLE_COLUMN, null, values);
		}
	}
}
