/*
 * Hashes a string with MD5 and renders the digest as hex; null is hashed as the empty string.
 */
package com.galvovex.fuzhouwb.util;

import java.security.MessageDigest;

/**
 * MD5摘要。
 */
public class MD5Util {

	/** UTF-8 字节的 MD5，32位小写十六进制 */
	public static String md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest((str == null ? "" : str).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// OR-ing with 0x100 always gives three hex digits, so dropping the first keeps any
				// leading zero: 0x0a becomes "10a", then "0a".
				sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
