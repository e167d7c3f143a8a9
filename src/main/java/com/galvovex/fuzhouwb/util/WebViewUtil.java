/*
 * Maps the screen density to a WebView zoom density.
 */
package com.galvovex.fuzhouwb.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

/**
 * WebView 按屏幕密度缩放。
 */
public class WebViewUtil {

	/** 低密度 CLOSE，中密度 MEDIUM，高密度及以上 FAR */
	public static WebSettings.ZoomDensity getWebViewZoomDensity(Context context) {
		int dpi = context.getResources().getDisplayMetrics().densityDpi;
		// The bounds are inclusive: exactly 160 dpi gives MEDIUM, and anything above, such as 240,
		// gives FAR.
		if (dpi <= DisplayMetrics.DENSITY_LOW) {
			return WebSettings.ZoomDensity.CLOSE;
		} else if (dpi <= DisplayMetrics.DENSITY_MEDIUM) {
			return WebSettings.ZoomDensity.MEDIUM;
		}
		return WebSettings.ZoomDensity.FAR;
	}
}
