package com.galvovex.dpsstore;

import android.content.Context;

import com.galvovex.mobile.common.InfoHelper;

/**
 * Stand-in for the maker's library class com.galvovex.dpsstore.HTTPUtils (not served by any
 * registry). Called members only.
 */
public class HTTPUtils {

	/** 网络是否可用 */
	public static boolean isOnline(Context context) {
		return InfoHelper.checkNetWork(context);
	}
}
