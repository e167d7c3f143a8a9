/*
 * Keeps one static article list and total counter, shared by all code in the process.
 */
package com.galvovex.fuzhouwb.adapter;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsDataAdapter extends DataAdapter {

	public static int totalCounter = 0;
	public static ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();

}
