package com.galvovex.mobile.common;

/**
 * Stand-in for the maker's library class com.galvovex.mobile.common.StringUtils (not served by any
 * registry). Called members only.
 */
public class StringUtils {

	/** null, empty or only blanks */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** Form value as sent: null becomes "", otherwise trimmed. */
	public static String StringToString(String str) {
		return str == null ? "" : str.trim();
	}
}
