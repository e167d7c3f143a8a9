/*
 * One tab in three-level column mode, which hosts its column screens inside this ActivityGroup.
 * onCreate makes itself readApp.mActivityGroup and resets the shared view stack with its grid as
 * the bottom entry. It then loads the tab's columns from local storage, downloading them on a
 * worker thread when none exist. Tapping a grid cell starts that column's activity through the
 * LocalActivityManager, pushes its decor view, shows it and relabels AndroidReader's title bar.
 * The title bar's back button pops the stack and shows the view beneath.
 */
package com.galvovex.fuzhouwb.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galvovex.fuzhouwb.R;
import com.galvovex.fuzhouwb.ReaderApplication;
import com.galvovex.fuzhouwb.bean.Column;
import com.galvovex.fuzhouwb.common.ReaderHelper;
import com.galvovex.fuzhouwb.view.SubTitleGridView;
import com.galvovex.fuzhouwb.view.SubTitleGridView.OnSubTitleSwitchListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 三级栏目模式下一个标签页的界面：网格列出该标签的二级栏目；点一个栏目，在本 ActivityGroup 里打开它的栏目界面
 * （图片栏目用 ImageGridActivity，其余用 NewsListActivity），视图压入 readApp 的视图栈，标题栏的返回按钮回到网格。
 */
public class NewsColumnSecondActivity extends ActivityGroup {

	private ReaderApplication readApp = null;
	private int thisAttID = 0;
	private ArrayList<Column> columns = null;
	/** 栏目网格所在的视图，视图栈的底 */
	private View gridView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gridView = View.inflate(this, R.layout.column_second_view, null);
		setContentView(gridView);
		readApp = (ReaderApplication) getApplication();
		readApp.mActivityGroup = this;
		readApp.addActivity(this);
		// 标签页传来 thisAttID；ImageGridActivity 返回时重建的本界面不带它，取当前标签的id
		String attID = getIntent().getStringExtra("thisAttID");
		// The extra arrives as a string, for example "12", which parses to 12.
		thisAttID = attID == null ? readApp.thisAttID : Integer.parseInt(attID);
		// 新的视图栈从本网格开始
		while (readApp.getGroupCount() > 0) {
			readApp.removeViewById(0);
		}
		readApp.addView(gridView);
		// Local storage is checked first; only a null or empty result starts the download.
		columns = ReaderHelper.getColumnsByAttId(this, ReaderApplication.siteid, thisAttID);
		if (columns != null && columns.size() > 0) {
			showColumns();
		} else {
			// 本地没有二级栏目时先下载
			new Thread() {
				public void run() {
					// The worker saves the columns to local storage. The handler then rereads them
					// on the UI thread instead of receiving them in the message.
					ReaderHelper.columnsDocGenerate(NewsColumnSecondActivity.this, readApp.columnServer,
							ReaderApplication.siteid, thisAttID, 0);
					columnsHandler.sendEmptyMessage(0);
				}
			}.start();
		}
	}

	private Handler columnsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Rereads storage. If the download produced nothing, the progress view is hidden and a
			// network error is shown.
			columns = ReaderHelper.getColumnsByAttId(NewsColumnSecondActivity.this, ReaderApplication.siteid, thisAttID);
			if (columns != null && columns.size() > 0) {
				showColumns();
			} else {
				gridView.findViewById(R.id.linear_column_progress).setVisibility(View.GONE);
				Toast.makeText(NewsColumnSecondActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
			}
		}
	};

	private void showColumns() {
		gridView.findViewById(R.id.linear_column_progress).setVisibility(View.GONE);
		ArrayList<HashMap<String, String>> titles = new ArrayList<HashMap<String, String>>();
		for (Column column : columns) {
			HashMap<String, String> item = new HashMap<String, String>();
			item.put("ItemText", column.getColumnName());
			titles.add(item);
		}
		SubTitleGridView subTitleGridView = new SubTitleGridView(this,
				getResources().getDisplayMetrics().widthPixels / 3, titles, -1);
		subTitleGridView.setOnSubTitleSwitchListener(new OnSubTitleSwitchListener() {
			@Override
			public void onSubTitleSwitchListener(int subID, int snum) {
				// subID is used as an index into columns, because titles were built in the same
				// order.
				openColumn(columns.get(subID));
			}
		});
		LinearLayout gridLayout = (LinearLayout) gridView.findViewById(R.id.linear_column_second);
		gridLayout.removeAllViews();
		gridLayout.addView(subTitleGridView);
	}

	/** 在本组里打开栏目的界面，标题显示栏目名和返回按钮 */
	private void openColumn(Column column) {
		Intent intent = new Intent(this, ReaderHelper.isImageColumn(this, column.getColumnName())
				? ImageGridActivity.class : NewsListActivity.class);
		intent.putExtra("parentColumnId", column.getColumnID());
		intent.putExtra("parentColumnName", column.getColumnName());
		// The column id, as a string, is the key under which the LocalActivityManager starts the
		// column's activity.
		View view = getLocalActivityManager().startActivity(String.valueOf(column.getColumnID()), intent)
				.getDecorView();
		readApp.addView(view);
		setContentView(view);
		AndroidReader.setColumnThreed(column.getColumnName());
		// The listener is replaced on every open, so the back button always acts on the current
		// stack.
		AndroidReader.btnBackColumn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 出栈，回到前一个视图（栏目网格）
				int count = readApp.getGroupCount();
				readApp.removeViewById(count - 1);
				AndroidReader.setColumnSecond(readApp.thisAttName);
				setContentView(readApp.getViewByIndex(count - 2));
			}
		});
	}
}
