/*
 * Shows a set of titles in an auto-fitting grid with one title highlighted, and reports taps on
 * titles to a listener. The grid is the only child of this vertical layout. Its adapter takes each
 * title from the "ItemText" entry of its map and draws the selected position with white text and a
 * background. A tap moves the highlight through the adapter's setSelectedTab and then calls the
 * registered OnSubTitleSwitchListener, which must be set before the first tap.
 */
package com.galvovex.fuzhouwb.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovex.fuzhouwb.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SubTitleGridView extends LinearLayout {

	protected Context oContext;
	protected GridView gvColumnTitle;
	protected ArrayList<HashMap<String, String>> listColumnTitle;
	protected OnSubTitleSwitchListener switchListener;

	/**
	 * tabID is the position highlighted at start. The view and the adapter hold the same list
	 * object, so the listener receives the list's size at the time of the tap.
	 */
	public SubTitleGridView(Context context, int columnWidth, ArrayList<HashMap<String, String>> listTitle, int tabID) {
		super(context);
		this.oContext = context;
		setOrientation(LinearLayout.VERTICAL);
		gvColumnTitle = new GridView(context);
		gvColumnTitle.setCacheColorHint(Color.TRANSPARENT);
		gvColumnTitle.setColumnWidth(columnWidth);
		gvColumnTitle.setNumColumns(GridView.AUTO_FIT);
		LinearLayout.LayoutParams glp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		addView(gvColumnTitle, glp);

		listColumnTitle = listTitle;
		gvColumnTitle.setAdapter(new myGridViewAdapter(context, listTitle, tabID));
		// 当前选中项加背景
		Drawable d = getResources().getDrawable(R.drawable.title_selected);
		gvColumnTitle.setSelector(d);

		gvColumnTitle
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						gvColumnTitle.setSelection(position);
						myGridViewAdapter adapter = (myGridViewAdapter) parent.getAdapter();
						adapter.setSelectedTab(position);
						
						// Passes the tapped position and the title count; tapping the third of
						// five titles reports (2, 5).
						switchListener.onSubTitleSwitchListener(position, listColumnTitle.size());
					}
				});
	}

	// 将适配器进行封装。
	class myGridViewAdapter extends BaseAdapter {
		Context mContext;
		/**
		 * The one position that getView draws highlighted; the constructor replaces the 0 with
		 * tabID.
		 */
		int mSelectedTab = 0;
		ArrayList<HashMap<String, String>> dataTitle;

		myGridViewAdapter(Context context, ArrayList<HashMap<String, String>> listTitle, int tabID) {
			this.mContext = context;
			this.dataTitle = listTitle;
			this.mSelectedTab = tabID;
		}

		// 查看栏目的总数
		public int getCount() {
			return dataTitle.size();
		}

		public HashMap<String, String> getItem(int position) {
			return dataTitle.get(position);
		}

		public long getItemId(int id) {
			return id;
		}

		/**
		 * Inflates a new item view on every call. Positions other than mSelectedTab keep the
		 * colors from the item layout.
		 */
		public View getView(int posititon, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.gv_subtitle_item, parent, false);
			
			TextView tvColumnName = (TextView) view.findViewById(R.id.ItemText);
			tvColumnName.setText(getItem(posititon).get("ItemText"));
			
			if (posititon == mSelectedTab) {
				tvColumnName.setTextColor(Color.WHITE);
				view.setBackgroundResource(R.drawable.slidebar);
			}
			return view;
		}

		/**
		 * 当选中的Tab改变的时候,被调用
		 */
		public void setSelectedTab(int tab) {
			// Redraws only when the selection changes, so tapping the title that is already
			// highlighted does not refresh the grid.
			if (tab != mSelectedTab) {
				mSelectedTab = tab;
				notifyDataSetChanged();
			}
		}
	}

	/*
	 * 首页各频道子标题切换监听器
	 */
	public interface OnSubTitleSwitchListener {
		/**
		 * subID is the tapped position and snum is the number of titles.
		 */
		public void onSubTitleSwitchListener(int subID, int snum);
	}

	public void setOnSubTitleSwitchListener(OnSubTitleSwitchListener listen) {
		switchListener = listen;
	}
}
