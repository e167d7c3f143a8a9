/*
 * Keeps list data for one kind of screen: key-value rows grouped by an int id, plus one counter.
 * All methods are synchronized on the instance, so lists and the counter can be read and set from
 * more than one thread.
 */
package com.galvovex.fuzhouwb.adapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 一类界面的数据：按id（父栏目id、稿件id）存放的列表和当前的条数。
 */
public class DataAdapter {

	private final HashMap<Integer, ArrayList<HashMap<String, String>>> dataLists = new HashMap<Integer, ArrayList<HashMap<String, String>>>();
	/**
	 * One counter is shared by all ids of this screen kind.
	 */
	private int currentCounter = 0;

	/** id对应的列表；没有时建一个空列表存下并返回 */
	public synchronized ArrayList<HashMap<String, String>> getDataList(int id) {
		// The returned list is the stored instance, so a caller who changes it changes the stored
		// data too.
		ArrayList<HashMap<String, String>> list = dataLists.get(id);
		if (list == null) {
			list = new ArrayList<HashMap<String, String>>();
			dataLists.put(id, list);
		}
		return list;
	}

	/** 存下id对应的列表（null存为空列表） */
	public synchronized void setDataList(int id, ArrayList<HashMap<String, String>> list) {
		// Replaces any earlier list for the id; null becomes an empty list, so getDataList never
		// returns null.
		dataLists.put(id, list == null ? new ArrayList<HashMap<String, String>>() : list);
	}

	public synchronized int getCurrentCounter() {
		return currentCounter;
	}

	public synchronized void setCurrentCounter(int counter) {
		currentCounter = counter;
	}
}
