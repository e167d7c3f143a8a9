/*
 * Reads map values without failing. A null map or a missing key gives "" or 0, so callers never
 * have to test for null.
 */
package com.galvovex.fuzhouwb.common;

import java.util.Map;

/**
 * 从数据项取值。
 */
public class MapUtils {

	/** 键对应的字符串，没有时为""（从不为null） */
	public static String getString(Map<String, ?> map, String key) {
		if (map == null) {
			return "";
		}
		Object value = map.get(key);
		return value == null ? "" : value.toString();
	}

	/** 键对应的整数，没有或不是数字时为0 */
	public static int getInteger(Map<String, ?> map, String key) {
		if (map == null) {
			return 0;
		}
		Object value = map.get(key);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		try {
			// Strings are trimmed before parsing, so " 42" gives 42; "4.5" or "abc" throw and give
			// 0, while a Double 4.5 stored in the map gives 4 through intValue.
			return value == null ? 0 : Integer.parseInt(value.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
