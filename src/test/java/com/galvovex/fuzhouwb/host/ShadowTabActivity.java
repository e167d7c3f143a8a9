package com.galvovex.fuzhouwb.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

/** Host part: calls through to the real TabActivity instead of Robolectric's fake. */
@Implements(TabActivity.class)
public class ShadowTabActivity extends ShadowActivityGroup {
}
