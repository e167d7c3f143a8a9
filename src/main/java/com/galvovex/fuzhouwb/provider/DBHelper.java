/*
 * Defines the app's single SQLite database and creates all seven tables the first time it is
 * opened. Each table has an autoincrement _id. Ids such as column_id or news_id are plain columns
 * with no uniqueness constraint, so the code that writes them must keep them unique. Raising
 * DATABASE_VERSION runs onUpgrade, which drops every table and rebuilds the schema, discarding
 * stored columns, news, read marks, search words and collections.
 */
package com.galvovex.fuzhouwb.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库：栏目、栏目列表版本、稿件、已读、模板、搜索词和收藏。
 */
public class DBHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "FounderReader.db";
	public static final int DATABASE_VERSION = 1;

	public static final String TABLE_AUTOCOMPLETE = "autocompletelib";
	public static final String TABLE_COLUMN = "columnlib";
	public static final String TABLE_NEWSCOLUMNATT = "newscolumnattlib";
	public static final String TABLE_NEWS = "newslib";
	public static final String TABLE_NEWSREAD = "newsreadlib";
	public static final String TABLE_TEMPLATE = "newsclienttemplatelib";
	/**
	 * Taken from CollectColumn, so the schema and the provider's queries use the same table name.
	 */
	public static final String TABLE_COLLECT = CollectColumn.TABLE_NAME;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Table and column names here must match the string literals used by helpers such as
		// ColumnHelper; renaming one side alone breaks their queries.
		db.execSQL("create table autocompletelib (_id integer primary key autoincrement, keyword text, time integer)");
		// 二级栏目及其稿件列表版本
		db.execSQL("create table columnlib (_id integer primary key autoincrement, column_id integer, column_name text,"
				+ " column_version integer default 0, column_img_url text, column_top_num integer default 0)");
		// 栏目列表（按站点和附件类型）的版本与内容
		db.execSQL("create table newscolumnattlib (_id integer primary key autoincrement, news_site_id integer,"
				+ " news_column_att_type integer, news_column_att_version integer default 0, news_column_att_json text, time integer)");
		// 稿件
		db.execSQL("create table newslib (_id integer primary key autoincrement, news_id integer, news_column_id integer,"
				+ " news_parent_column_id integer, news_title text, news_abstract text, news_url text, news_samllpic_path text,"
				+ " news_bigpic_path text, news_pub_time text, news_comment_content text, news_is_read integer default 0,"
				+ " news_version integer default 0, news_json text, news_has_more integer default 0, time integer)");
		// Read marks keyed by news id, kept apart from the news_is_read flag in newslib.
		db.execSQL("create table newsreadlib (_id integer primary key autoincrement, news_id integer, read_time integer)");
		// 客户端模板
		db.execSQL("create table newsclienttemplatelib (_id integer primary key autoincrement, app_id integer, site_id integer,"
				+ " template_type integer, template_version integer default 0, template_url text, template_path text, time integer)");
		// Built from CollectColumn constants so its columns always match PROJECTION_COLLECT.
		db.execSQL("create table " + CollectColumn.TABLE_NAME + " (" + CollectColumn._ID + " integer primary key autoincrement, "
				+ CollectColumn.COLLECT_TITLE + " text, " + CollectColumn.COLLECT_ABSTRACT + " text, "
				+ CollectColumn.COLLECT_URL + " text, " + CollectColumn.COLLECT_ICON + " text, "
				+ CollectColumn.COLLECT_TIME + " integer, " + CollectColumn.COLLECT_SITE_ID + " integer, "
				+ CollectColumn.COLLECT_NEWS_ID + " integer, " + CollectColumn.COLLECT_COLUMN_ID + " integer, "
				+ CollectColumn.COLLECT_ATTR_ID + " integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any new table must be added to this list, or onCreate would fail with "table already
		// exists" after the others are dropped.
		String[] tables = { TABLE_AUTOCOMPLETE, TABLE_COLUMN, TABLE_NEWSCOLUMNATT, TABLE_NEWS, TABLE_NEWSREAD,
				TABLE_TEMPLATE, TABLE_COLLECT };
		for (String table : tables) {
			db.execSQL("drop table if exists " + table);
		}
		onCreate(db);
	}
}
