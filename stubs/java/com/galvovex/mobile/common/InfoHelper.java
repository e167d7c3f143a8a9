package com.galvovex.mobile.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

/**
 * Stand-in for the maker's library class com.galvovex.mobile.common.InfoHelper (not served by any
 * registry): network check, resource ids by name, SD card state. Called members only.
 */
public class InfoHelper {

	/** 是否有可用网络 */
	public static boolean checkNetWork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** drawable 名称对应的资源id，没有时为0 */
	public static int getResID(Context context, String name) {
		return getID(context, name, "drawable");
	}

	public static int getStringID(Context context, String name) {
		return getID(context, name, "string");
	}

	public static int getLayoutID(Context context, String name) {
		return getID(context, name, "layout");
	}

	private static int getID(Context context, String name, String type) {
		if (name == null) {
			return 0;
		}
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/** SD卡是否已挂载 */
	public static boolean isSDMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
