package com.galvovex.fuzhouwb.common;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 取接口的文本（JSON）。
 */
public class JSONUtils {

	/** GET 请求，返回 200 时的正文（UTF-8），其它情况为null */
	public static String doGet(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return new String(FileUtils.readStream(in), "UTF-8");
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
