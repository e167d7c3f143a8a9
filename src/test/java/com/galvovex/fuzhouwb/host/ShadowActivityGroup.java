package com.galvovex.fuzhouwb.host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/** Host part: calls through to the real ActivityGroup instead of Robolectric's fake. */
@Implements(ActivityGroup.class)
public class ShadowActivityGroup extends ShadowEmbeddedActivity {
}
