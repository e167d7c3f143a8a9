/*
 * Writes a map of settings into SharedPreferences in one editor batch, choosing the typed put
 * method from each value's runtime class and committing synchronously once every entry is staged.
 */
package com.galvovex.fuzhouwb.common;

import android.content.SharedPreferences;

import java.util.Map;

/**
 * 保存参数。
 */
public class SharedPreferencesUtils {

	/** 按值的类型写入每一项（其它类型存为字符串） */
	public static void sharedPreferencesSave(SharedPreferences preferences, Map<String, Object> map) {
		SharedPreferences.Editor editor = preferences.edit();
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			Object value = entry.getValue();
			if (value instanceof Integer) {
				editor.putInt(entry.getKey(), (Integer) value);
			} else if (value instanceof Boolean) {
				editor.putBoolean(entry.getKey(), (Boolean) value);
			} else if (value instanceof Long) {
				editor.putLong(entry.getKey(), (Long) value);
			} else if (value instanceof Float) {
				editor.putFloat(entry.getKey(), (Float) value);
			} else {
				// A value of any other type, such as a Double 1.5, is stored as the string "1.5";
				// a null value is passed to putString as null.
				editor.putString(entry.getKey(), value == null ? null : value.toString());
			}
		}
		editor.commit();
	}
}
