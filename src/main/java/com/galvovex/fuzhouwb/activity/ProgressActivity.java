/*
 * Shows a bare waiting screen: one indeterminate progress bar centered in a frame that is built in
 * code, with no layout resource.
 */
package com.galvovex.fuzhouwb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * AndroidReader的"progress"标签页（无图标）：切换栏目时先显示的等待页
 */
public class ProgressActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout layout = new FrameLayout(this);
		// WRAP_CONTENT with Gravity.CENTER keeps the bar at its natural size in the middle of the
		// frame.
		layout.addView(new ProgressBar(this), new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setContentView(layout);
	}
}
