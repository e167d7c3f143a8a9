package cn.sharesdk.framework;

import android.content.Context;

/**
 * Plain no-op stand-in for the ShareSDK framework (cn.sharesdk.framework.AbstractWeibo); sharing
 * is not rebuilt. Called members only.
 */
public abstract class AbstractWeibo {

	public static void initSDK(Context context) {
	}
}
