package com.galvovex.fuzhouwb.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Host part: calls through to the real TabHost instead of Robolectric's fake. */
@Implements(TabHost.class)
public class ShadowTabHost extends ShadowViewGroup {
}
