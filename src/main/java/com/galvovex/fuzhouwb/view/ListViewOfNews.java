/*
 * A ListView with a pull-to-refresh header, added as its first header view and hidden by a
 * negative top padding equal to its height. onTouchEvent tracks a drag that starts while the first
 * row is visible, turns the pull distance into a state, and changeHeaderView shows that state. A
 * release far enough down calls the listener, and the owner must then call onRefreshComplete to
 * collapse the header. Refresh times are kept per column, so initColumnDateInfo and
 * setDateByColumnId come first.
 */
package com.galvovex.fuzhouwb.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvovex.fuzhouwb.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 可下拉刷新的新闻列表：列表在顶部时下拉出现表头，松手后回调刷新；
 * 表头显示当前栏目上次刷新的时间（按栏目id存在偏好设置里）。
 */
public class ListViewOfNews extends ListView {
	/** 下拉距离与表头移动距离之比 */
	private static final int RATIO = 3;
	private static final int RELEASE_TO_REFRESH = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;
	/** 偏好设置中栏目刷新时间的键前缀 */
	private static final String REFRESH_TIME_KEY = "refreshTime_";

	private View headView;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	private ProgressBar progressBar;
	private int headContentHeight;

	private int state = DONE;
	private boolean isRecored = false;
	private int startY;

	private OnListViewRefreshListener refreshListener;
	private SharedPreferences readerMsg;
	private int columnId = 0;

	public ListViewOfNews(Context context) {
		super(context);
		init(context);
	}

	public ListViewOfNews(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headView = LayoutInflater.from(context).inflate(R.layout.listview_refresh_header, null);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		// measure(0, 0) asks for an unspecified width and height, giving the header's natural
		// height before it is attached.
		headView.measure(0, 0);
		headContentHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headContentHeight, 0, 0);
		// Passing false makes the header unselectable, so it never acts as a clickable list item.
		addHeaderView(headView, null, false);
	}

	/** 记下偏好设置，供按栏目读写刷新时间 */
	public void initColumnDateInfo(SharedPreferences readerMsg, Context context) {
		this.readerMsg = readerMsg;
	}

	/** 切换到某栏目：表头显示该栏目上次刷新的时间 */
	public void setDateByColumnId(int columnId) {
		this.columnId = columnId;
		// Without preferences, or for a column never refreshed, the label is cleared.
		String time = readerMsg == null ? null : readerMsg.getString(REFRESH_TIME_KEY + columnId, null);
		lastUpdatedTextView.setText(time == null ? "" : "最近更新：" + time);
	}

	public void setonRefreshListener(OnListViewRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/** 刷新完成：记下并显示本栏目的刷新时间，收起表头 */
	public void onRefreshComplete() {
		state = DONE;
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		if (readerMsg != null) {
			// Stored under the column last given to setDateByColumnId, or under column 0 if none
			// was given.
			readerMsg.edit().putString(REFRESH_TIME_KEY + columnId, time).commit();
		}
		lastUpdatedTextView.setText("最近更新：" + time);
		changeHeaderView();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull can only start while the header row is on screen.
			if (getFirstVisiblePosition() == 0 && !isRecored) {
				isRecored = true;
				startY = (int) event.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int tempY = (int) event.getY();
			// 按下事件可能被列表项消费，这里补记起点
			if (!isRecored && getFirstVisiblePosition() == 0) {
				isRecored = true;
				startY = tempY;
			}
			// Moves are ignored during a refresh, so the header stays fully open.
			if (state != REFRESHING && isRecored) {
				// Example: with a 60 px header, a 240 px drag gives a pull of 80, at least 60, so
				// RELEASE_TO_REFRESH; a 90 px drag gives 30, so PULL_TO_REFRESH.
				int pull = (tempY - startY) / RATIO;
				if (pull <= 0) {
					state = DONE;
				} else if (pull >= headContentHeight) {
					state = RELEASE_TO_REFRESH;
				} else {
					state = PULL_TO_REFRESH;
				}
				changeHeaderView();
				if (state != DONE) {
					// The top padding rises from -headContentHeight toward 0 and past it as the
					// finger moves, uncovering the header gradually.
					headView.setPadding(0, pull - headContentHeight, 0, 0);
					setSelection(0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A release short of the full header height cancels the pull.
			if (state == PULL_TO_REFRESH) {
				state = DONE;
				changeHeaderView();
			} else if (state == RELEASE_TO_REFRESH) {
				state = REFRESHING;
				changeHeaderView();
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			}
			isRecored = false;
			break;
		}
		// The event still reaches ListView, so scrolling and item clicks keep working.
		return super.onTouchEvent(event);
	}

	/** 按状态改变表头 */
	private void changeHeaderView() {
		switch (state) {
		case RELEASE_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.pull_to_refresh_release_label);
			break;
		case PULL_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.pull_to_refresh_pull_label);
			break;
		case REFRESHING:
			headView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextView.setText(R.string.pull_to_refresh_refreshing_label);
			break;
		case DONE:
			headView.setPadding(0, -headContentHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.pull_to_refresh_pull_label);
			break;
		}
	}

	/** 下拉刷新回调 */
	public interface OnListViewRefreshListener {
		void onRefresh();
	}
}
