/*
 * Builds a string of initials. Each character with a pinyin reading in pinyin4j contributes the
 * first letter of its first reading, and any other character is copied as is.
 */
package com.galvovex.fuzhouwb.weather;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 汉字转拼音（pinyin4j）
 */
public class PinyinUtil {

	/**
	 * 取每个汉字拼音的首字母，非汉字原样保留，如 "福州" 得 "fz"
	 */
	public static String getPinYinHeadChar(String str) {
		StringBuilder convert = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char word = str.charAt(i);
			String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(word);
			if (pinyinArray != null && pinyinArray.length > 0) {
				convert.append(pinyinArray[0].charAt(0));
			} else {
				convert.append(word);
			}
		}
		return convert.toString();
	}
}
