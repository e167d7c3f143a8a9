/*
 * Holds a shared static row counter and a static cached data list for one kind of list screen.
 */
package com.galvovex.fuzhouwb.adapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter 管理
 */
public class InfoDataAdapter extends DataAdapter {	
	
	public static int totalCounter = 0;
	
	// 缓存数据
	public static ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
}
