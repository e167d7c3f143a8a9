/*
 * Supports app updates. It reads the installed package's version, compares a server version number
 * against its versionCode, streams a file from a URL to disk, and hands a downloaded APK to the
 * system installer. targetFileGet blocks on network I/O for up to the connect and read timeouts.
 */
package com.galvovex.fuzhouwb.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本升级：当前版本、比较、下载APK、打开安装。
 */
public class VerUpdateHelper {

	/** 当前包信息，取不到时为null */
	public static PackageInfo getVersionCur(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** 服务器上的版本号是否高于当前的 versionCode */
	public static boolean isHighVersionExists(int lastestVersion, PackageInfo packInfo) {
		// Equal versions do not count as newer: server 12 against installed 12 gives false. A null
		// package info also gives false.
		return packInfo != null && lastestVersion > packInfo.versionCode;
	}

	/** 下载到fileName，成功时返回文件，失败时为null */
	public static File targetFileGet(Context context, String url, String fileName) {
		HttpURLConnection conn = null;
		File file = new File(fileName);
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(60000);
			// Any status other than 200, redirects included, returns null before the target file
			// or its folders are created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
				in.close();
			}
			return file;
		} catch (Exception e) {
			// A failure partway through deletes the partial file, so callers that check whether
			// the file exists never take it as complete.
			file.delete();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 交给系统安装APK */
	public static void openFile(Activity instance, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		instance.startActivity(intent);
	}
}
