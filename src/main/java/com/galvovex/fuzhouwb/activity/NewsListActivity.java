/*
 * Shows the news list for one parent column: its sub-columns become tabs, and each tab fills a
 * ListViewOfNews from article data that ReaderHelper has stored locally. Background threads
 * download columns and articles. Their results come back through `handler` and `handlerRefreash`,
 * which rebuild the tabs or refill the list through setListView(), DataAdapterFactory and
 * NewsAdapter. The current column id, index, version and paging position live in shared fields
 * that columnClick resets and the download paths read. Tabs under parent column 3383 start
 * ImageBallotActivity or DiscloseActivity instead of loading a list.
 */
package com.galvovex.fuzhouwb.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.galvovex.fuzhouwb.R;
import com.galvovex.fuzhouwb.ReaderApplication;
import com.galvovex.fuzhouwb.adapter.DataAdapterFactory;
import com.galvovex.fuzhouwb.adapter.NewsAdapter;
import com.galvovex.fuzhouwb.bean.Column;
import com.galvovex.fuzhouwb.common.FileUtils;
import com.galvovex.fuzhouwb.common.MapUtils;
import com.galvovex.fuzhouwb.common.ReaderHelper;
import com.galvovex.fuzhouwb.provider.ColumnHelper;
import com.galvovex.fuzhouwb.view.AdvertView;
import com.galvovex.fuzhouwb.view.FooterView;
import com.galvovex.fuzhouwb.view.ListViewOfNews;
import com.galvovex.fuzhouwb.view.TabBarView;
import com.galvovex.mobile.common.InfoHelper;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 主页新闻列表模块
 *
 */
public class NewsListActivity extends BaseActivity {
	private static final String TAG = "NewsListActivity";

	// 栏目信息
	/** 新闻客户端id */
	private int siteID = 0;
	/** 上一次选中栏目id */
	private int lastColumnID = 0;
	/** 上一次选中栏目索引 */
	private int lastColumnIndex = 0;
	/** 当前选中栏目id,默认第一个栏目 */
	private int thisColumnID = 0;
	/** 当前选中栏目索引,默认第一个栏目 */
	private int thisColumnIndex = 0;
	/** 当前选中栏目名称,默认第一个栏目 */
	private String thisColumnName = "";
	/** 当前栏目可显示条目数 */
	private int thisColumnTopNum;
	/** 当前已加载最后一条新闻id */
	private int thisLastdocID = 0;
	/** 当前已加载最后一条新闻列表下标 */
	private int thisRowNumber = 0;
	/** 当前栏目是否有更多的下载条目 */
	private boolean isHashMore = false;
	// 布局
	/** 新闻列表 */
	private ListViewOfNews listView = null;
	/** 新闻列表滑动到底部显示view */
	private FooterView footerView = null;
	/** 新闻列表数据适配器 */
	private NewsAdapter adapter = null;
	/** 是否是第一次下载栏目 */
	private boolean isDownColumns = false;
	/** 进度条 */
	private View progressView = null;
	/** 二级栏目布局 */
	private View columnView = null;
	/** 二级栏目集合 */
	private ArrayList<Column> columns = null;
	
	/**
	 * Opened and closed around each single access in getVersionByColumn and updateColumnVersion.
	 */
	private ColumnHelper columnHelper = null;
	
	private Column currentColumn = null;//当前栏目
	/**
	 * Written by getVersionByColumn and ColumnsAndDocsDownThread, then passed to DocsDownThread
	 * and to the page downloads in getNextData.
	 */
	private int columnVersion = 0;//当前栏目版本号

	private Toast oToast = null;//提示其他信息的
	/** 是否开启线程下载栏目 */
	private boolean isCreateDownLoad = false;
	/**
	 * Set true in onCreate, onDestroy and each 3383 tab build; the 3383 tab callback clears it on
	 * its first call.
	 */
	private boolean isFirst;

	/**
	 * Read from the launching intent; the value 3383 switches tab clicks from loading lists to
	 * starting activities.
	 */
	private int theParentColumnId = 0;
	private String theParentColumnName = "";
	// 顶部图片标对象
	private AdvertView mAdverView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
		// Must come before initView, whose findViewById calls need this layout.
		setContentView(R.layout.main_news);
		// 初始化view
		initView();
		isFirst = true;
		
		// siteID must be set before getColumnsByAttId below, which keys the stored columns by site
		// and parent id.
		siteID = ReaderApplication.siteid;
		
		//获取父栏目栏目id与名称
		getParentColumnInfo();
		
		initTitleView();
		
		Log.i(TAG, "NewsListActivity===siteID===" + siteID);
		Log.i(TAG, "NewsListActivity===theParentColumnId===" + theParentColumnId);
		// Only locally stored columns are read here; an empty or null result falls through to the
		// download branch.
		columns = ReaderHelper.getColumnsByAttId(mContext, siteID, theParentColumnId);
		//栏目有数据
		if(columns != null && columns.size() != 0){
			initColumnTab();
		}
		else{
		//栏目无数据
			// 显示progressbar
			AndroidReader.progressBarDisplay(true,readApp.thisAttName);
			setProgressBar(true);
			// 下载二级栏目,且下载二级栏目下的第一个
			isCreateDownLoad = true;
			Thread thread = new Thread(new ColumnsAndDocsDownThread());
			thread.start();
		}

		// Starts the list scrolled to its top row.
		listView.setSelection( 0 );
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		
		MobclickAgent.onResume( this );
		Log.i(TAG, "NewsListActivity===siteID===" + siteID);
		Log.i(TAG, "NewsListActivity===theParentColumnId===" + theParentColumnId);
		// While onCreate's download runs, its thread sets columns and its handler builds the tabs.
		if(!isCreateDownLoad){
			columns = ReaderHelper.getColumnsByAttId(mContext, siteID, theParentColumnId);
		}
		if(columns != null && columns.size() > 0 && !isCreateDownLoad){
			
			// DownLoadColumnsByVersion passes this stored version to columnsDocGenerate, and it
			// rebuilds the tabs through handlerRefreash only when that call returns 0.
			int oldVersion = ReaderHelper.getColumnVersionByType(mContext, ReaderApplication.siteid, theParentColumnId);
			//下栏目
			Thread threadColumns = new Thread( new DownLoadColumnsByVersion(oldVersion, thisColumnIndex) );
			threadColumns.start();
			
			// Reloads the column at thisColumnIndex, clamped to the list, so returning to the
			// screen shows the same tab's articles.
			initColumnList( thisColumnIndex );
		}
		else{
			// This branch runs when no columns are stored or a download is running: tabs, rows and
			// footer are cleared and the progress view is shown until data arrives.
			mTabBarView.clearTabBarView();//clear原列表内内容
			
			AndroidReader.progressBarDisplay(true,readApp.thisAttName);
			setProgressBar(true);
			
			if(adapter != null){
				adapter.setClear() ;
				adapter.notifyDataSetChanged();
			}
			
			if(footerView != null){
				listView.removeFooterView(footerView);
			}
			
			// onCreate's download handler builds the tabs once; a second build would open 3383's screen
			if(!isCreateDownLoad){
				columns = ReaderHelper.getColumnsByAttId(mContext, siteID, theParentColumnId);
			}
			
			if(columns != null && columns.size() != 0 && !isCreateDownLoad){
				Log.i( TAG, "onResume中初始化二级栏目" );
				initColumnTab();
			}
			else{
				// A column download starts here only if none is already running; without a network
				// the progress is hidden and a toast is shown instead.
				if(InfoHelper.checkNetWork(mContext)){
					if(!isCreateDownLoad){
						Thread threadColumns = new Thread(new ColumnsAndDocsDownThread());
						threadColumns.start();
					}
				}else{
					//没有网络时，提示信息
					setProgressBar(false);
					Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
				}
			}
		}
		
		//下拉刷新监听器
		listView.setonRefreshListener(new ListViewOfNews.OnListViewRefreshListener() {
			public void onRefresh() {
				@SuppressWarnings("rawtypes")
				HashMap<String, Integer> currentColumnData = new HashMap();
				// Uses readApp.thisColumnID, set by columnClick, and version 0 rather than the
				// stored columnVersion.
				currentColumnData.put( "columnId", readApp.thisColumnID );
				currentColumnData.put( "columnVersion", 0 );
				@SuppressWarnings("rawtypes")
				NewsListViewRefresh mListViewRefresh = new NewsListViewRefresh();
				mListViewRefresh.execute( currentColumnData );
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "onPause");
		
		MobclickAgent.onPause( this );
		
		//取消页面中提示信息
		if (oToast != null) {
			oToast.cancel();
		}
	}
	
	/** 初始化view */
	private void initView(){
		// 本类的示例
		instance = this;
		mContext = this;
		// 初始化app类单例
		readApp = (ReaderApplication) getApplication();
		readApp.addActivity(instance);
		// 偏好设置
		readerMsg = getSharedPreferences("readerMsg", MODE_PRIVATE);

		// 二级栏目view
		mTabBarView = (TabBarView) findViewById(R.id.main_column);
		// 新闻列表view
		listView = (ListViewOfNews) findViewById(R.id.main_newslist);
		// Needs readerMsg, so the preferences must be loaded before this call.
		listView.initColumnDateInfo(readerMsg, mContext);
		// 二级栏目整体布局view
		columnView = findViewById(R.id.main_column);

		// 下载栏目进度view
		progressView = findViewById(R.id.progressinner);
		// 列表底部view
		footerView = new FooterView(mContext);
		footerView.setTextView(mContext.getString(R.string.newslist_more_text));
		footerView.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		footerView.setBackgroundResource(R.drawable.list_footer_view_bg);
		columnHelper = new ColumnHelper(mContext);
		
		mAdverView = (AdvertView) findViewById(R.id.advert_view);
	}
	
	/** 初始化title,左上角logo点击会回到该模块顶部 */
	private void initTitleView() {
		if (AndroidReader.titleBarView != null) {
			AndroidReader.titleBarView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					listView.setSelection(0);
				}
			});
		}
	}
	
	/**
	 * 按索引重新加载二级栏目,索引越界时取边界值
	 * 
	 * @param index
	 */
	private void initColumnList( int index ){
		// Clamps the index: with 3 columns, index 5 becomes 2 and index -1 becomes 0.
		if(columns != null && columns.size() != 0){
			if( index<0 ){
				index = 0;
			}else if(index>=columns.size()){
				index = columns.size()-1;
			}
			
			if(columns.size() == 1){
				Log.i( TAG, "initColumnList===columns只有一个栏目" );
				mTabBarView.setVisibility(View.GONE);
			}
			
			// Under 3383 the click is skipped, so a resume does not start ImageBallotActivity or
			// DiscloseActivity again.
			if(theParentColumnId != 3383){
				Log.i( TAG, "再次加载二级栏目" );
				columnClick( columns,  index);
			}
		}
	}
	
	/** 初始化栏目tab */
	private void initColumnTab() {
		if(columns != null && columns.size() != 0){
			
			if(columns.size() == 1){
				Log.i( TAG, "initColumnTab===columns只有一个栏目" );
				mTabBarView.setVisibility(View.GONE);
			}
			
			// After the first build lastColumnID is non-zero, so thisColumnID keeps the earlier
			// selection until a tab callback runs columnClick.
			if (lastColumnID != 0) {
				thisColumnID = lastColumnID;
			}else {
				currentColumn = columns.get(0);//当前栏目
				thisColumnID = currentColumn.getColumnID();
			}
			
			// Clamps a stale index: with 2 columns and lastColumnIndex 4, thisColumnIndex becomes
			// 1.
			if( lastColumnIndex>=columns.size() ){
				
				thisColumnIndex = columns.size()-1;
				currentColumn = columns.get(thisColumnIndex);
				lastColumnID = currentColumn.getColumnID();
			}else{
				// This selects the column of lastColumnIndex, 0 unless handlerRefreash set it, and
				// records its id in lastColumnID.
				thisColumnIndex = lastColumnIndex;
				currentColumn = columns.get(thisColumnIndex);
				lastColumnID = currentColumn.getColumnID();
			}
			// 进入默认选中状态第一个栏目
			lastColumnIndex = 0;

			if(theParentColumnId == 3383){
				isFirst = true;
				mTabBarView.setTabBar(mContext, columns,
						thisColumnIndex, new ColumnCallBack() {
					public void callBack(int tag) {
						// For parent column 3383, the first callback after the tabs are built is
						// swallowed while isFirst is true, so columnClick starts no activity; the
						// progress ends here and the tabs show. Later callbacks go through.
						if(isFirst){
							Log.i( TAG, "互动首次加载二级栏目" );
							isFirst = false;
							setProgressBar(false);
						}
						else{
							columnClick( columns,  tag);
						}
						
						listView.setSelection( 0 );//回顶部
					}
				});
			}
			else{
				mTabBarView.setTabBar(mContext, columns,
						thisColumnIndex, new ColumnCallBack() {
					public void callBack(int tag) {
						Log.i( TAG, "首次加载二级栏目" );
						columnClick( columns,  tag);
						listView.setSelection( 0 );//回顶部
					}
				});
			}
		}
	}
	
	/**
	 * 栏目点击事件
	 * 
	 * @param columns
	 * @param currentPosition
	 */
	@SuppressWarnings("rawtypes")
	private void columnClick( ArrayList<Column> columns, int currentPosition) {
		if (null != columns) {
			Log.i( TAG, "NewsListActivity触发了二级栏目的点击事件" );
			// Positions 0 and 1 each start their own activity; any other position does nothing,
			// and no column state changes under this parent.
			if(theParentColumnId == 3383){
				
				switch( currentPosition ){
				case 0:
				//我的图记本栏目
					Intent IBintent = new Intent(this, ImageBallotActivity.class);
					startActivity(IBintent);
					break;
				case 1:
				//信息公示栏目
					Intent Disintent = new Intent(this, DiscloseActivity.class);
					startActivity(Disintent);
					break;
				default:
					break;
				}
				
			}
			else{
				// The previous column's ad is stopped before showAdInfoByColumnId shows the ad for
				// the new one.
				mAdverView.stopAdInfo();			
				// 点击的栏目
				currentColumn = columns.get(currentPosition);
			
		
				thisColumnID = columns.get(currentPosition).getColumnID();
				thisColumnName = columns.get(currentPosition).getColumnName();
				thisColumnTopNum = columns.get(currentPosition).getColumnTopNum();
				thisColumnIndex = currentPosition;
				// Mirrored into the application object so that pull-to-refresh and other screens
				// see the selected column.
				readApp.thisColumnID = thisColumnID;
				readApp.thisColumnName = thisColumnName;
				mAdverView.showAdInfoByColumnId(this, thisColumnID);
				Log.i( TAG, "readApp.thisColumnName===" + readApp.thisColumnName );
				
				

				// 重置
				thisLastdocID = 0;
				thisRowNumber = 0;
				
				AndroidReader.progressBarDisplay(true,readApp.thisAttName);
				// Analytics tag of parent id and tab index; for example, parent 12 with index 2
				// gives "12-2".
				String tag = theParentColumnId + "-" + thisColumnIndex;
				MobclickAgent.onEvent( mContext, "columnClick", tag );
				
				//设置栏目id
				listView.setDateByColumnId(thisColumnID);

				// 填充主界面
				setListView();
				Log.i( TAG, "点击了栏目===" + thisColumnName );
				
				// 下载数据
				//获取版本号
				getVersionByColumn(currentColumn);
				// DocsDownThread copies the id and version, so a later click does not change a
				// running download; its -2 message makes `handler` call setListView again.
				Thread thread = new Thread(new DocsDownThread(thisColumnID, columnVersion));
				thread.start();
			}
		}
	}
	
	/**
	 * 填充首页ListView
	 */
	private void setListView(ArrayList<HashMap<String, String>> columnArticalsList ){
		// Reads the list held by DataAdapterFactory without storing the argument there; the
		// argument only sets the count and paging position.
		int iListSize = 0;//子列表size
		if(columnArticalsList != null)
			iListSize = columnArticalsList.size();	
		DataAdapterFactory.setCurrentCounter(instance, iListSize);
		
		readApp.currentCounter = iListSize;
		// 列表无数据
		if (columnArticalsList == null || readApp.currentCounter<=0) {
			listView.setVisibility(View.GONE);
			progressView.setVisibility(View.VISIBLE);
		}
		else{
			// 设置当前行索引
			thisRowNumber = readApp.currentCounter - 1;
			HashMap<String, String> lastItem = columnArticalsList.get(thisRowNumber);
			// 设置最后一条新闻id
			if (null!=lastItem && lastItem.containsKey("fileId")) {
				thisLastdocID = Integer.parseInt(lastItem.get(
						"fileId").toString());
			}
		}
		// 设置listView
		listView.setCacheColorHint( Color.TRANSPARENT );
		//adapter
		ArrayList<HashMap<String, String>> dataList = DataAdapterFactory .getDataList(instance, theParentColumnId);

		Log.i( TAG, "dataList.size====" + dataList.size() );
		adapter = new NewsAdapter(this, DataAdapterFactory .getDataList(instance, theParentColumnId), theParentColumnId, theParentColumnName, thisColumnTopNum, thisColumnID);
		
		// Adds the footer only when it is absent, so repeated fills do not add it twice.
		if (listView.getFooterViewsCount() != 1) {
			listView.addFooterView(footerView);
		}
		listView.setAdapter(adapter);
		adapter.setData(DataAdapterFactory .getDataList(instance, theParentColumnId));
		adapter.notifyDataSetChanged();

		// 是否有更多数据,设置listview下移显示view
		if (isHashMore) {
			footerView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					// 下载更多数据
					getNextData();
				}
			});
			footerView.setTextView(mContext.getString(R.string.newslist_more_text));
    	}else{
    		listView.removeFooterView(footerView);
    	}
	}
	
	/**
	 * Shares the activity lock with updateColumnVersion, so their open and close pairs on
	 * columnHelper do not overlap; a stored column that is not found gives version 0, and a null
	 * column leaves columnVersion unchanged.
	 */
	public synchronized void getVersionByColumn(Column column){
		int iVersion = 0;
		if(column != null){
			columnHelper.open();
			//根据栏目
			Column columnInfo = columnHelper.select( column );
			
			if(columnInfo != null){
				iVersion = columnInfo.getColumnVersion();
				columnVersion = iVersion;
			}
			else{
				columnVersion = iVersion;
			}
			columnHelper.close();
		}
	}
	
	//更新栏目
	public synchronized void updateColumnVersion( Column column, int iVersion ){
		if(column != null ){
			columnHelper.open();
			columnHelper.updateOrCreate( column, iVersion );
			columnHelper.close();
		}
	}
	
	/**
	 * 获取父栏目栏目id与名称
	 */
	private void getParentColumnInfo() {
		// Two launch formats: an int "parentColumnId" with a name, or a string "thisAttID" parsed
		// to an int, so "25" gives 25 and a missing key gives 0; a non-numeric string makes
		// parseInt throw NumberFormatException.
		if (readApp.isColumnThree) {
			Intent intent = this.getIntent();
			Bundle bundle;
			if (intent != null) {
				bundle = intent.getExtras();
				theParentColumnId = bundle.getInt("parentColumnId", 0);
				// 栏目
				theParentColumnName = bundle.getString("parentColumnName");
			}
		} else {
			Intent intent = this.getIntent();
			if (intent != null) {
				Bundle bundle = intent.getExtras();
				theParentColumnId = (bundle.containsKey("thisAttID")) ? Integer .parseInt(bundle.getString("thisAttID")) : 0;
			}
		}
	}
	
	/**
	 * 填充首页ListView
	 */
	@SuppressWarnings("static-access")
	private void setListView(){
		
		// Reads the first 20 stored articles (offset 0) of the current column from local storage;
		// nothing is downloaded here.
		HashMap<String, Object> map = ReaderHelper.getColumnAtricalsMap(mContext, thisColumnID, 0, 20, FileUtils.getStorePlace(), theParentColumnId);
		if(null!=map){
			int version = 0;
			// The version in the stored data is written back for currentColumn; with no data, 0 is
			// stored.
			version = MapUtils.getInteger(map, "version");
			updateColumnVersion(currentColumn, version);
		}
		else{			
			updateColumnVersion(currentColumn, 0);
		}
		
		if (map != null && map.containsKey("hasMore")) {
			// The value is parsed as text, so only "true", in any letter case, turns the footer
			// on.
			isHashMore = new Boolean(String.valueOf(map
					.get("hasMore")));
		} else {
			isHashMore = false;
		}
		// 设置数据集合
		DataAdapterFactory.setDataList(instance, ReaderHelper
				.getColumnArticalsList(map), theParentColumnId);
		ArrayList<HashMap<String, String>> dataList = DataAdapterFactory
				.getDataList(instance, theParentColumnId);

		DataAdapterFactory.setCurrentCounter(instance, DataAdapterFactory
				.getDataList(instance, theParentColumnId).size());
		
		readApp.currentCounter = DataAdapterFactory.getCurrentCounter(instance);
		
		// 列表无数据
		if (dataList == null || readApp.currentCounter<=0) {
			listView.setVisibility(View.GONE);
			progressView.setVisibility(View.VISIBLE);
		}
		else{
			// 设置当前行索引
			thisRowNumber = readApp.currentCounter - 1;
			HashMap<String, String> lastItem = dataList.get(thisRowNumber);
			// 设置最后一条新闻id
			if (null!=lastItem && lastItem.containsKey("fileId")) {
				thisLastdocID = Integer.parseInt(lastItem.get(
						"fileId").toString());
			}
		}
		// 设置listView
		listView.setCacheColorHint( Color.TRANSPARENT );
		//adapter
		adapter = new NewsAdapter(this, DataAdapterFactory .getDataList(instance, theParentColumnId), theParentColumnId, theParentColumnName, thisColumnTopNum, thisColumnID);
		
		if (listView.getFooterViewsCount() != 1) {
			listView.addFooterView(footerView);
		}
		listView.setAdapter(adapter);
		adapter.setData(DataAdapterFactory .getDataList(instance, theParentColumnId));
		adapter.notifyDataSetChanged();

		// 是否有更多数据,设置listview下移显示view
		if (isHashMore) {
			footerView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					// 下载更多数据
					getNextData();
				}
			});
			footerView.setTextView(mContext.getString(R.string.newslist_more_text));
    	}else{
    		listView.removeFooterView(footerView);
    	}
	}
	
	/**
	 * 获取下一页
	 */
	private void getNextData() {
		// 设置更多数据进度view
		footerView.setTextView(mContext
				.getString(R.string.newslist_more_loading_text));
		footerView.setProgressVisibility(View.VISIBLE);
		// 显示进度条
		AndroidReader.progressBarDisplay(true,readApp.thisAttName);

		// 下载更过数据后的填充adapter
		final Handler handler = new Handler() {
			// 刷新ListView
			public void handleMessage(Message message) {
				//更多数据隐藏
				footerView.setTextView(mContext.getString(R.string.newslist_more_text));
				footerView.setProgressVisibility(View.GONE);
				// 取消进度条
				AndroidReader.progressBarDisplay(false, readApp.thisAttName);
				setProgressBar(false);
				
				// May be null when nothing was stored; hasMore is then false and the footer is
				// removed.
				HashMap<String, Object> moreMap = (HashMap<String, Object>) message.obj;
				// 更多数据存在
				if (moreMap != null && moreMap.containsKey("hasMore")) {
					isHashMore = new Boolean(String.valueOf(moreMap.get("hasMore")));
				} else {
					isHashMore = false;
				}
				// 获取已加载的数据ArrayList<HashMap<String,String>>
				ArrayList<HashMap<String, String>> currentList = DataAdapterFactory
						.getDataList(instance, theParentColumnId);
				// 更多数据数目
				int moreCounter = ReaderHelper.getColumnArticalsCount(moreMap);
				// Appends the new page: 20 rows plus 20 more gives a counter of 40, thisRowNumber
				// 39, and thisLastdocID the fileId of the page's last row.
				if(moreCounter>0){
					// 更多数据集合ArrayList<HashMap<String,String>>
					ArrayList<HashMap<String, String>> moreList = ReaderHelper.getColumnArticalsList(moreMap);
					// 填充集合
					if(moreList != null && currentList!=null){
						currentList.addAll(moreList);
						DataAdapterFactory.setDataList(instance, currentList,
								theParentColumnId);
						// 设置当前新闻数目
						DataAdapterFactory.setCurrentCounter(instance,
								currentList.size());
					}
					// 重新设置readApp的当前栏目新闻数目
					readApp.currentCounter = DataAdapterFactory
							.getCurrentCounter(instance);
					// 设置当前行索引
					thisRowNumber = readApp.currentCounter - 1;
					// 设置最后一条新闻id
					thisLastdocID = Integer.parseInt(moreList.get(moreCounter-1).get("fileId"));
				}
				// Runs even when no rows arrived, so the footer text and progress are always
				// reset.
				adapter.setData(currentList);
				adapter.notifyDataSetChanged();
				
				// 是否有更多数据,设置listview下移显示view
				if (!isHashMore) {
					listView.removeFooterView(footerView);
				}else {
					if(listView.getFooterViewsCount() != 1){
						listView.addFooterView(footerView);
					}
				}
			}
		};

		// 线程获取更多新闻列表
		new Thread() {
			// Downloads the next 20 articles after thisLastdocID and thisRowNumber into storage,
			// then reads 20 stored articles after thisLastdocID and posts them to the handler.
			public void run() {
				// 读取更多数据
				if(LoginActivity.isLogin){
					ReaderHelper.columnTextFilesDocGenerate(mContext,
							readApp.columnServer, thisColumnID, columnVersion,
							thisLastdocID, thisRowNumber, 20 , theParentColumnId, 
							LoginActivity.userName,LoginActivity.passWord, ReaderApplication.appID,ReaderApplication.CustomerId);
				}
				else{
					ReaderHelper.columnTextFilesDocGenerate(mContext,
							readApp.columnServer, thisColumnID, columnVersion,
							thisLastdocID, thisRowNumber, 20 , theParentColumnId);
				}
				
				// 更新文章
				HashMap<String, Object> map = ReaderHelper.getColumnAtricalsMap(mContext,
						thisColumnID, thisLastdocID, 20 ,
						FileUtils.getStorePlace(), theParentColumnId);
				Message message = handler.obtainMessage(0, map);
				// 发送消息
				handler.sendMessage(message);
			}
		}.start();
	}
	
	/**
	 * Downloads the parent's columns with version 0, then the first 20 articles of the first
	 * column. Its flag is 1 on success, -1 when no columns were stored, and 0 when there is no
	 * network.
	 */
	class ColumnsAndDocsDownThread implements Runnable {
		@Override
		public void run() {
			int flag = 0;
			// 下载栏目
			if (InfoHelper.checkNetWork(mContext)) {
				
				int oldVersion = 0;
				
				ReaderHelper.columnsDocGenerate(mContext,
						readApp.columnServer, ReaderApplication.siteid,theParentColumnId,oldVersion);
				columns = ReaderHelper.getColumnsByAttId(mContext, siteID, theParentColumnId);
				
				if (columns != null && columns.size() != 0) {
					
					currentColumn = columns.get(0);
					
					int columnID = currentColumn.getColumnID();
					columnVersion = 0;
					if(LoginActivity.isLogin){
						ReaderHelper.columnTextFilesDocGenerate(mContext,
								readApp.columnServer, columnID, columnVersion, 0, 0, 20, theParentColumnId,
								LoginActivity.userName,LoginActivity.passWord,ReaderApplication.appID,ReaderApplication.CustomerId);
					}
					else{
						ReaderHelper.columnTextFilesDocGenerate(mContext,
								readApp.columnServer, columnID, columnVersion, 0, 0, 20,theParentColumnId);
					}
					flag = 1;
				} else {
					flag = -1;
				}
				// Set after both downloads, whatever their result, so `handler` rebuilds the tabs
				// rather than only refilling the list.
				isDownColumns = true;
			}
			handler.sendEmptyMessage(flag);
		}
	}
	
	/**
	 * 加载完成业务
	 */
	Handler handler = new Handler() {
		// Handles ColumnsAndDocsDownThread (1, 0 or -1) and DocsDownThread (-2). -1 shows a toast;
		// otherwise the tabs are rebuilt after a column download, or the list is refilled.
		public void handleMessage(Message msg) {
			// 隐藏进度条
			AndroidReader.progressBarDisplay(false, readApp.thisAttName);
			// Cleared on every message, including DocsDownThread's, which lets onResume load
			// columns and start downloads again.
			isCreateDownLoad = false;
			
			if (msg.what != -1) {
				if (isDownColumns) {
					//加载主页
					initColumnTab();
					isDownColumns = false;
				} else {
					setListView();
					setProgressBar(false);
				}
			} else {
				setProgressBar(false);
				// 连接不可用时，消息提示
				Toast.makeText(mContext,"网络不给力，请退出重试", Toast.LENGTH_SHORT).show();
			}
		}
	};
	// 下载文章
	class DocsDownThread implements Runnable {
		/**
		 * Copied at construction so the download uses the values from when the tab was clicked.
		 */
		private int columnID;
		private int columnVersion;

		public DocsDownThread(int columnID,int columnVersion) {
			this.columnID = columnID;
			this.columnVersion = columnVersion;

		}

		@Override
		public void run() {
			// 下载栏目下的文章列表
			if (InfoHelper.checkNetWork(mContext)) {
				if(LoginActivity.isLogin){
					Log.e("KKKKKKKKKKKKKK", "登陆22222222222222222222222222222");
					ReaderHelper.columnTextFilesDocGenerate(mContext,
							readApp.columnServer, columnID, this.columnVersion, 0, 0, 20, theParentColumnId,
							LoginActivity.userName,LoginActivity.passWord,ReaderApplication.appID,ReaderApplication.CustomerId);
				}
				else{
					Log.e("KKKKKKKKKKKKKK", "非登陆22222222222222222222222222222");
					ReaderHelper.columnTextFilesDocGenerate(mContext,
							readApp.columnServer, columnID, this.columnVersion, 0, 0, 20,theParentColumnId);
				}
			}
			// 加载完成
			handler.sendEmptyMessage(-2);
		}
	}
	//控制进度条
	private void setProgressBar( boolean flag ){
		// With flag false the tab bar stays hidden when there are no columns or only one, and
		// shows when there are more.
		if(flag){
			// 进度条显示,列表隐藏
			listView.setVisibility(View.GONE);
			columnView.setVisibility(View.GONE);
			progressView.setVisibility(View.VISIBLE);
		}
		else{
			// 进度条隐藏,列表显示
			listView.setVisibility(View.VISIBLE);
			if(columns == null || columns.size() == 1){
				Log.i( TAG, "onCreate===columns只有一个栏目" );
				columnView.setVisibility(View.GONE);
			}
			else{
				columnView.setVisibility(View.VISIBLE);
			}
			
			progressView.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 201 only redraws the current rows; no data is reloaded.
		if (201 == requestCode && adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// Reset so that the first callback of a later 3383 tab build is again swallowed.
		isFirst = true;
	}
	
	protected void onStart() {
		super.onStart();
		Log.i(TAG, "onStart");
		
	}
	
	protected void onStop() {
		super.onStop();
		Log.i(TAG, "onStop");
	}
	
	@SuppressWarnings("rawtypes")
	class NewsListViewRefresh extends AsyncTask<HashMap<String, Integer>, Integer, Integer> {
		protected void onPreExecute() {
			AndroidReader.progressBarDisplay(true,readApp.thisAttName);
			super.onPreExecute();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected Integer doInBackground(HashMap<String, Integer>... params) {
			// Stays -1 when there is no network or no parameter map; otherwise it holds the
			// download's result code.
			int iDownFlag = -1;

			int iSize = params.length;
			
			if(InfoHelper.checkNetWork(mContext)){
				if (iSize > 0) {	
					int iColumnId = params[0].get("columnId");
					int iColumnVersion = params[0].get("columnVersion");
					if(LoginActivity.isLogin){
						iDownFlag = ReaderHelper.columnTextFilesDocGenerate(mContext,
								readApp.columnServer, iColumnId, iColumnVersion, 0, 0, 20, theParentColumnId,
								LoginActivity.userName,LoginActivity.passWord,ReaderApplication.appID,ReaderApplication.CustomerId);
					}
					else{
						iDownFlag = ReaderHelper.columnTextFilesDocGenerate(mContext,
								readApp.columnServer, iColumnId, iColumnVersion, 0, 0, 20, theParentColumnId);
					}
				} 
			}
			//下栏目
			int oldVersion = ReaderHelper.getColumnVersionByType(mContext, ReaderApplication.siteid, theParentColumnId);
			new UpdateColumnsByVersion(oldVersion,thisColumnIndex).update();
			columns = ReaderHelper.getColumnsByAttId(mContext, siteID, theParentColumnId);
			// The reloaded column list may be missing or no longer hold thisColumnIndex. It runs on
			// the background thread before onPostExecute.
			if(columns != null && thisColumnIndex < columns.size()){
				thisColumnTopNum = columns.get(thisColumnIndex).getColumnTopNum();
			}
			try{
				  // Waits one second before onPostExecute ends the refresh.
				  Thread.sleep(1000); 
			   }catch(Exception e){
				  e.printStackTrace();
			   }
			return iDownFlag;
		}

		@Override
		protected void onPostExecute(Integer result) {
			listView.onRefreshComplete();

			// 0 and 1 refill the list from storage; -1 only hides the progress; any other value
			// only ends the refresh animation.
			switch (result) {
			case -1:
				AndroidReader.progressBarDisplay(false, readApp.thisAttName);
				break;
			case 0:
				// 刷新列表
				AndroidReader.progressBarDisplay(false, readApp.thisAttName);
				
				setListView();
				break;
			case 1:
				AndroidReader.progressBarDisplay(false, readApp.thisAttName);
				 
				setListView();
				break;
			}
		}
	}
	
	/**
	 * Synchronous form of DownLoadColumnsByVersion that runs on the caller's thread and does not
	 * rebuild tabs.
	 */
	class UpdateColumnsByVersion{
		private int version = 0;
		private int index = 0;
		
		public UpdateColumnsByVersion( int oldVersion, int index){
			this.version = oldVersion;
			this.index = index;
		}
		
		public void update(){
			// 下载栏目
			if (InfoHelper.checkNetWork(mContext)) {
				// The column list is replaced only when columnsDocGenerate returns 0.
				int newFlag = ReaderHelper.columnsDocGenerate(mContext, readApp.columnServer, siteID, theParentColumnId, version);
				if( newFlag == 0 ){
					columns = ReaderHelper.getColumnsByAttId( mContext, siteID, theParentColumnId  );
				}
			}
		}
	}
	
	/**
	 * Checks the parent's columns against the stored version in the background; when
	 * columnsDocGenerate returns 0 it reloads them and asks handlerRefreash to rebuild the tabs at
	 * the saved index.
	 */
	class DownLoadColumnsByVersion implements Runnable{
		private int version = 0;
		private int index = 0;
		
		public DownLoadColumnsByVersion( int oldVersion, int index){
			version = oldVersion;
			this.index = index;
		}
		
		@Override
		public void run() {
			// 下载栏目
			if (InfoHelper.checkNetWork(mContext)) {
				
				int newFlag = ReaderHelper.columnsDocGenerate(mContext, readApp.columnServer, siteID, theParentColumnId, version);
				if( newFlag == 0 ){
					columns = ReaderHelper.getColumnsByAttId( mContext, siteID, theParentColumnId  );
					handlerRefreash.sendEmptyMessage( index );
				} 
			}
		}
	}
	
	/**
	 * msg.what carries the index of the column shown; the rebuilt tabs select it again.
	 */
	Handler handlerRefreash = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			//剔除原内容
			mTabBarView.clearTabBarView();
			// initColumnTab selects this index, clamping it to the last column if the new list is
			// shorter.
			lastColumnIndex = msg.what;
			initColumnTab();
		}
	};
		
}
