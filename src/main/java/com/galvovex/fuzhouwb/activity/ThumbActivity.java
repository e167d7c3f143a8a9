/*
 * Shows the images of one file in a grid and returns the tapped index to the caller. onCreate sets
 * the shared activity fields and builds the grid. It then reads fileId, parentColumnId and
 * columnId from the extras, loads the list through DataAdapterFactory and attaches a
 * ThumbImageAdapter. Tapping an item puts its position in the result and finishes.
 */
package com.galvovex.fuzhouwb.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.galvovex.fuzhouwb.R;
import com.galvovex.fuzhouwb.ReaderApplication;
import com.galvovex.fuzhouwb.adapter.DataAdapterFactory;
import com.galvovex.fuzhouwb.adapter.ThumbImageAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class ThumbActivity extends BaseActivity {

	private int fileId;
	private int theParentColumnId;
	private GridView thumbGridView;
	private ArrayList<HashMap<String, String>> imagesList;
	private ThumbImageAdapter gridViewAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.thumb_view, R.layout.title_back_progress);
		// instance and mContext are set first because getIntentInfo passes them on, and the grid
		// from initView must exist before getIntentInfo sets its adapter.
		initParams();
		initTitleView("");
		initView();  //初始化图片控件
		getIntentInfo();  //获取传过来的信息并进行图片适配器的加载
	}

	private void initParams() {
		instance = this;
		mContext = this;
		readApp = (ReaderApplication) this.getApplication();
		readApp.addActivity(this);
	}

	private void initView() {
		thumbGridView = (GridView) findViewById(R.id.thumb_gridview);
		thumbGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// The launching intent is reused as the result, so the caller gets back its own
				// extras plus position, for example 2 for the third cell.
				Intent intent = getIntent();
				intent.putExtra("position", position);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		titleNameView.setText(R.string.thumb_name);
	}

	private void getIntentInfo() {
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// Without extras nothing is loaded and no adapter is set, so the grid stays empty.
		if (bundle != null) {	
			fileId = bundle.getInt("fileId");
			// A missing parentColumnId defaults to 0.
			theParentColumnId = bundle.getInt("parentColumnId", 0);
			imagesList = DataAdapterFactory.getDataList(instance,fileId);
			gridViewAdapter = new ThumbImageAdapter(instance,mContext,imagesList,
					thumbGridView,theParentColumnId,bundle.getString("columnId"));
			thumbGridView.setAdapter(gridViewAdapter); //设置Adapter
			// A transparent cache colour hint lets the grid's background show while scrolling.
			thumbGridView.setCacheColorHint(Color.TRANSPARENT);
		}else if (imagesList != null) {
			imagesList.clear();
		}
	}
}
