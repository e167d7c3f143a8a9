package com.mobclick.android;

import android.content.Context;

/**
 * Plain no-op stand-in for the Umeng analytics SDK (com.mobclick.android.MobclickAgent); analytics
 * are not rebuilt. Called members only.
 */
public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onError(Context context) {
	}

	public static void update(Context context) {
	}

	public static void onEvent(Context context, String eventId, String label) {
	}
}
