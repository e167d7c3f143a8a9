/*
 * Keeps one static list of string-keyed video records and a running total, shared across the whole
 * process rather than held per adapter instance.
 */
package com.galvovex.fuzhouwb.adapter;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoDataAdapter extends DataAdapter{
	public static int totalCounter = 0;			//数据总数
	public static ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
}
