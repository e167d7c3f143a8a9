package com.galvovex.fuzhouwb.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Host part: calls through to the real TabHost.TabSpec instead of Robolectric's fake. */
@Implements(TabHost.TabSpec.class)
public class ShadowTabSpec {
}
