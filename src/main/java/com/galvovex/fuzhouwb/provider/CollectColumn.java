/*
 * Names the columns of the collect table and fixes the projection order that cursor readers use to
 * index columns by position.
 */
package com.galvovex.fuzhouwb.provider;

import android.provider.BaseColumns;

/**
 * 收藏表的列。PROJECTION_COLLECT 中第7列是稿件id，第9列是附件（父栏目）id。
 */
public class CollectColumn implements BaseColumns {

	public static final String TABLE_NAME = "collectlib";

	public static final String COLLECT_TITLE = "COLLECT_TITLE";
	public static final String COLLECT_ABSTRACT = "COLLECT_ABSTRACT";
	public static final String COLLECT_URL = "COLLECT_URL";
	public static final String COLLECT_ICON = "COLLECT_ICON";
	public static final String COLLECT_TIME = "COLLECT_TIME";
	public static final String COLLECT_SITE_ID = "COLLECT_SITE_ID";
	public static final String COLLECT_NEWS_ID = "COLLECT_NEWS_ID";
	public static final String COLLECT_COLUMN_ID = "COLLECT_COLUMN_ID";
	public static final String COLLECT_ATTR_ID = "COLLECT_ATTR_ID";

	/**
	 * Indices are positional: code that reads a cursor by index depends on this exact order, so
	 * adding or reordering entries shifts every reader. DBHelper builds the table from these same
	 * constants.
	 */
	public static final String[] PROJECTION_COLLECT = { _ID, // 0
			COLLECT_TITLE, // 1
			COLLECT_ABSTRACT, // 2
			COLLECT_URL, // 3
			COLLECT_ICON, // 4
			COLLECT_TIME, // 5
			COLLECT_SITE_ID, // 6
			COLLECT_NEWS_ID, // 7
			COLLECT_COLUMN_ID, // 8
			COLLECT_ATTR_ID // 9
	};
}
