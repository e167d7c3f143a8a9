/*
 * Keeps sideways swipes for the pager when it sits inside a vertical parent. The down point is
 * saved, and once a move has gone farther in x than in y, the parent is told not to intercept the
 * rest of the gesture.
 */
package com.galvovex.fuzhouwb.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 新闻列表头条的ViewPager：它放在可下拉刷新的列表里，横向滑动时不让列表拦截触摸，
 * 以便翻页；纵向滑动仍交给列表。
 */
public class NewsViewPager extends ViewPager {
	private float downX;
	private float downY;

	public NewsViewPager(Context context) {
		super(context);
	}

	public NewsViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A move of 30 right and 10 down claims the gesture; 10 right and 30 down leaves it to
			// the parent.
			if (getParent() != null
					&& Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
