/*
 * A pull-to-refresh GridView whose header shows the last refresh time of the current column.
 * Callers pass the preferences with initColumnDateInfo, pick a column with setDateByColumnId, and
 * call onRefreshComplete when loading ends. That call stores the current minute under the prefix
 * plus the column id, updates the text, and then hides the header.
 */
package com.galvovex.fuzhouwb.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.galvovex.fuzhouwb.R;
import com.galvovex.fuzhouwb.util.EmptyViewMethodAccessor;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 可下拉刷新的图片网格；刷新头显示当前栏目上次刷新的时间（与新闻列表同样按栏目id存在偏好设置里）。
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {
	/** 偏好设置中栏目刷新时间的键前缀，与 ListViewOfNews 相同 */
	private static final String REFRESH_TIME_KEY = "refreshTime_";

	private SharedPreferences readerMsg;
	private int columnId = 0;

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		// 网格的列数等属性写在本视图的布局属性里
		GridView gridView = new InternalGridView(context, attrs);
		gridView.setId(R.id.gridview);
		return gridView;
	}

	@Override
	protected boolean isReadyForPull() {
		// Ready when the first item is visible and either there are no children or the first child
		// has not scrolled above the top padding, so an empty grid always counts as ready.
		return refreshableView.getFirstVisiblePosition() == 0 && (refreshableView.getChildCount() == 0
				|| refreshableView.getChildAt(0).getTop() >= refreshableView.getPaddingTop());
	}

	/** 记下偏好设置，供按栏目读写刷新时间 */
	public void initColumnDateInfo(SharedPreferences readerMsg, Context context) {
		this.readerMsg = readerMsg;
	}

	/** 切换到某栏目：显示该栏目上次刷新的时间 */
	public void setDateByColumnId(int columnId) {
		this.columnId = columnId;
		initRefreshDate();
	}

	/** 刷新头显示当前栏目上次刷新的时间 */
	public void initRefreshDate() {
		// With no preferences set, or no stored time for the column, the text is left empty;
		// column 5 uses the key refreshTime_5.
		String time = readerMsg == null ? null : readerMsg.getString(REFRESH_TIME_KEY + columnId, null);
		updatedAtText.setText(time == null ? "" : "最近更新：" + time);
	}

	/** 刷新完成：记下本栏目的刷新时间并收起刷新头 */
	@Override
	public void onRefreshComplete() {
		if (readerMsg != null) {
			readerMsg.edit().putString(REFRESH_TIME_KEY + columnId,
					new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())).commit();
		}
		initRefreshDate();
		super.onRefreshComplete();
	}

	/**
	 * Exposes GridView's own setEmptyView through the EmptyViewMethodAccessor interface.
	 */
	class InternalGridView extends GridView implements EmptyViewMethodAccessor {

		public InternalGridView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}
	}
}
