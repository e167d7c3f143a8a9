/*
 * Replaces the static sandbox-intent query with a fixed answer for Robolectric runs.
 */
package com.galvovex.fuzhouwb.host;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Host part: LocalActivityManager asks this on SDK 35; no app activity is a sandbox activity. */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
		isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// Both arguments are ignored, so every intent, explicit or implicit, is reported as not a
		// sandbox activity intent.
		return false;
	}
}
