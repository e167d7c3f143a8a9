/*
 * Replaces getParent for every Activity in these tests, so it answers from the framework's own
 * parent field instead of the shadow's.
 */
package com.galvovex.fuzhouwb.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host part: an activity embedded by LocalActivityManager has the group that embeds it as its
 * parent, as on a device (Robolectric's fake keeps a parent of its own that nothing sets).
 */
@Implements(Activity.class)
public class ShadowEmbeddedActivity extends ShadowActivity {

	@Implementation
	protected Activity getParent() {
		// Reads the real Activity's private mParent field by reflection, bypassing the parent kept
		// by the shadow.
		return ReflectionHelpers.getField(realActivity, "mParent");
	}
}
