/*
 * Relaxes Robolectric's check on service intents. Implicit intents pass when the app targets below
 * 21, and the stock check still runs otherwise.
 */
package com.galvovex.fuzhouwb.host;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Host part: Android lets an app whose targetSdkVersion is below 21 start a service by its action
 * alone (SplashActivity does); Robolectric's ContextImpl shadow refuses every implicit service intent.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowImplicitServiceContext extends ShadowContextImpl {
	@Override
	protected void validateServiceIntent(Intent service) {
		// The application's targetSdkVersion is read on each call. At 21 or above, Robolectric's
		// check runs. Below 21, for example at a target of 19, every intent is accepted without a
		// check.
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			super.validateServiceIntent(service);
		}
	}
}
