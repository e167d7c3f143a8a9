/*
 * Fetches HTTP responses as bytes or UTF-8 text. Every public method goes through request, which
 * opens one connection per call, writes a body only when one is given and reads the body only on
 * status 200. Any other status, a timeout or an exception comes back as null rather than being
 * thrown, so callers test for null.
 */
package com.galvovex.fuzhouwb.common;

import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 取接口的文本（JSON）。
 */
public class JSONUtils {

	/** GET 请求，返回 200 时的正文（UTF-8），其它情况为null */
	public static String doGet(String url) {
		return toText(request(url, null, null));
	}

	/** POST 请求（正文body，类型contentType），返回 200 时的应答内容（UTF-8），其它情况为null */
	public static String doPost(String url, byte[] body, String contentType) {
		return toText(request(url, body, contentType));
	}

	/** GET 请求，返回 200 时的应答内容，其它情况为null */
	public static byte[] getBytes(String url) {
		return request(url, null, null);
	}

	/** body 为null时GET，否则以contentType POST body；返回 200 时的应答内容，其它情况为null */
	private static byte[] request(String url, byte[] body, String contentType) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Connecting may take up to 10 s and each read up to 20 s; past that the connection
			// throws and the catch returns null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", contentType);
				OutputStream out = conn.getOutputStream();
				try {
					out.write(body);
				} finally {
					out.close();
				}
			}
			// A non-200 status returns before the body is read; the finally block still
			// disconnects.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return FileUtils.readStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.w("JSONUtils", url + ": " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String toText(byte[] data) {
		try {
			return data == null ? null : new String(data, "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
}
