/*
 * Shows the sub-columns of a parent column as a tab bar. For the selected column it shows either a
 * pull-to-refresh image grid or a video list, filled from articles that ReaderHelper downloads and
 * then reads back from local storage. Worker threads call the download helpers and post to
 * Handlers on the main thread. Those Handlers rebuild the tabs (handler, handlerRefreash) or the
 * lists (initData, which calls initImageGrid or initListView). The paging cursor fields
 * thisLastdocID and thisRowNumber record the last loaded item, so "more" requests continue from
 * it. Choosing the last column opens an upload screen instead of loading articles.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galvovex.fuzhouwb.R;
import com.galvovex.fuzhouwb.ReaderApplication;
import com.galvovex.fuzhouwb.adapter.DataAdapterFactory;
import com.galvovex.fuzhouwb.adapter.ImageAdapter;
import com.galvovex.fuzhouwb.adapter.VideoAdapter;
import com.galvovex.fuzhouwb.bean.Column;
import com.galvovex.fuzhouwb.common.FileUtils;
import com.galvovex.fuzhouwb.common.MapUtils;
import com.galvovex.fuzhouwb.common.ReaderHelper;
import com.galvovex.fuzhouwb.provider.ColumnHelper;
import com.galvovex.fuzhouwb.view.FooterView;
import com.galvovex.fuzhouwb.view.ListViewOfNews;
import com.galvovex.fuzhouwb.view.ListViewOfNews.OnListViewRefreshListener;
import com.galvovex.fuzhouwb.view.PullToRefreshBase.OnRefreshListener;
import com.galvovex.fuzhouwb.view.PullToRefreshGridView;
import com.galvovex.fuzhouwb.view.TabBarView;
import com.galvovex.mobile.common.DialogUtils.DialogCallBack;
import com.galvovex.mobile.common.InfoHelper;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 图片栏目列表
 */
public class ImageGridActivity extends BaseActivity {
	/* 图片栏目列表 */
	private GridView imageGrid;
	private int lastColumnID = 0;
	private int lastColumnIndex = 0;
	/**
	 * Position of the selected tab in columns. It is kept across resumes and handed to
	 * DownLoadColumnsByVersion, so a column refresh can restore the selection.
	 */
	private int thisColumnIndex = 0;
	/**
	 * Id of the column whose articles are shown. It is read by the worker threads when they run,
	 * not when they are created.
	 */
	private int thisColumnID = 0;
	private String columnName = "";
	private LinearLayout lineaGridImage = null;
	private LinearLayout lineaListVideo = null;
	private View progressView = null;
	/* 下拉刷新图片列表 */
	private PullToRefreshGridView refreshImageGrid = null;
	private ListViewOfNews  videoListView = null;
	private ImageAdapter imageAdapter = null;
	private VideoAdapter videoAdapter = null;
	/* 栏目数据 */
	private ArrayList<Column> columns = null;
	/** 是否已经有栏目数据 */
	private boolean isDownColumns = false;
	/** 栏目操作 */
	private ColumnHelper columnHelper = null;
	/** 当前栏目 */
	private Column currentColumn = null;
	/** 栏目版本 */
	private int columnVersion = 0;
	/** 该栏目最后条目Id */
	private int thisLastdocID = 0;
	/** 该栏目当前行号 */
	private int thisRowNumber = 0;
	/** 是否显示更多 */
	private boolean isHashMore = false;
	/**
	 * Set true by the main handler after a download message and set false by columnClick. The list
	 * builders clear an empty view only while it is true, so an empty cache does not blank the old
	 * list before the download finishes.
	 */
	private boolean isNoticalInfo = false;
	/** 更多加载 */
	private FooterView footerView = null;
	/** 是否有网络加载进度 */
	private int isFlagOfImage = 0;
	/**
	 * True from the moment initColumnAndNewsData starts the first full download until the main
	 * handler receives its message. While it is true, onResume and the refresh actions start no
	 * second ColumnsAndDocsDownThread.
	 */
	private boolean isCreateDownLoad = false;

	/**
	 * Parent column id from the launching intent. It keys every ReaderHelper query and the
	 * DataAdapterFactory lists, so both lists share one data slot per parent.
	 */
	private int theParentColumnId = 0;
	private String theParentColumnName = "";
	
	protected String TAG = "ImageGridActivity";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initParams must run before the other steps, because getParentColumnInfo reads readApp
		// and setProgressBar touches the views it looks up.
		super.onCreate(savedInstanceState); 
			setContentView(R.layout.main_image);
		initParams();
		getParentColumnInfo();
		setProgressBar(true, 1);
		initColumnAndNewsData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		Log.i(TAG, "ImageGridActivity===siteID==="+ReaderApplication.siteid);
		Log.i(TAG, "ImageGridActivity===theParentColumnId==="+theParentColumnId);
		// Columns are reread from local storage on resume. If any exist, they are refreshed
		// in the background using the stored version while column 0 is shown from cache.
		// onCreate's download thread sets columns and its handler builds the tabs; while it runs,
		// this resume leaves both to it
		if (!isCreateDownLoad) {
			columns = ReaderHelper.getColumnsByAttId(mContext,
					ReaderApplication.siteid, theParentColumnId);
		}
		if (columns != null && columns.size() > 0 && !isCreateDownLoad) {
			int oldVersion = ReaderHelper.getColumnVersionByType(mContext,
					ReaderApplication.siteid, theParentColumnId);
			Thread threadColumns = new Thread(new DownLoadColumnsByVersion(
					oldVersion, thisColumnIndex));
			threadColumns.start();
			initColumnList(thisColumnIndex);
		} else {
			mTabBarView.clearTabBarView();
			setProgressBar(true, 1);
			if (imageAdapter!= null) {
				imageAdapter.setClear();
				imageAdapter.notifyDataSetChanged();
			}
			if (videoAdapter != null) {
				videoAdapter.setClear();
				videoAdapter.notifyDataSetChanged();
			}
			if (footerView != null) {
				videoListView.removeFooterView(footerView);
			}
			// Otherwise the tabs and both lists are cleared, and a full download
			// starts, unless the onCreate download is still running.
			AndroidReader.progressBarDisplay(true, readApp.thisAttName);
			if (InfoHelper.checkNetWork(mContext)) {
				if (!isCreateDownLoad) {
					Thread thread = new Thread(new ColumnsAndDocsDownThread());
					thread.start();
				}
			} else {
				setProgressBar(false, 1);
				AndroidReader.progressBarDisplay(false, readApp.thisAttName);
				Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
			}
		}
		// With no columns loaded, the title refresh button starts a full download, unless one is
		// already running. Otherwise it reloads the current tab through columnClick, which resets
		// paging to the first page.
		AndroidReader.titleRefreshBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int columnCount = 0;
				if (InfoHelper.checkNetWork(mContext)) {
					if (columns != null) {
						columnCount = columns.size();
					}
					if (columnCount == 0) {
						if (!isCreateDownLoad) {
							Thread thread = new Thread(new ColumnsAndDocsDownThread());
							thread.start();
						}
					} else {
						setProgressBar(true, 1);
						columnClick(columns,thisColumnIndex);
					}
					
				}else {
					Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
				}
			}
		});
		// The back button is wired only in the three-level column mode, where this screen sits
		// inside readApp's activity group.
		if (readApp.isColumnThree) {
			AndroidReader.btnBackColumn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {		
					setBackView();
					
				}
			});
		}
		
		// The map is built when the pull happens, so the task downloads the column and version
		// current at that moment, not those at resume time.
		videoListView.setonRefreshListener(new OnListViewRefreshListener() {
			@Override
			public void onRefresh() {
				HashMap<String, Integer> currentColumnData = new HashMap<String, Integer>();
				currentColumnData.put("columnId", readApp.thisColumnID);
				currentColumnData.put("columnVersion", columnVersion);
				NewsListViewRefresh mListViewRefresh = new NewsListViewRefresh();
				mListViewRefresh.execute(currentColumnData);
			}
		});
		

		
	}

	/**
	 * 暂停时
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}


	/**
	 * Looks up every view and helper that the rest of the class uses, so it must run before any
	 * method that touches the lists or the spinner.
	 */
	private void initParams() {
		instance = this;
		mContext = this;
		readerMsg = getSharedPreferences("readerMsg", MODE_PRIVATE);
		readApp = (ReaderApplication) getApplication();
		readApp.addActivity(instance);
		lineaGridImage = (LinearLayout) findViewById(R.id.Linear_grid_images);
		lineaListVideo = (LinearLayout) findViewById(R.id.Linear_list_video);
		// When the hasAttach resource is empty, imageGrid is a separate layout view. Otherwise
		// imageGrid is the refreshable view inside refreshImageGrid, so the adapter lands on the
		// pull-to-refresh grid itself.
		if ("".equals(mContext.getString(R.string.hasAttach))) {
			imageGrid = (GridView) findViewById(R.id.main_image_gridview_before);
			refreshImageGrid = (PullToRefreshGridView) findViewById(R.id.main_image_gridview);
			refreshImageGrid.initColumnDateInfo(readerMsg, mContext);
			refreshImageGrid.setVisibility(View.VISIBLE);			
			// Does the same as the title refresh button. Without a network it releases the pull
			// header itself. With a network the release comes later: columnClick starts
			// NewsDocsDownThread, and the main handler calls onRefreshComplete after initData.
			refreshImageGrid.setOnRefreshListener(new OnRefreshListener() {
				@Override
				public void onRefresh() {
					int columnCount = 0;
					if (InfoHelper.checkNetWork(mContext)) {
						if (columns != null) {
							columnCount = columns.size();
						}
						if (columnCount == 0) {
							if (!isCreateDownLoad) {
								Thread thread = new Thread(new ColumnsAndDocsDownThread());
								thread.start();
							}
						} else {
							setProgressBar(true, 1);
							columnClick(columns,thisColumnIndex);
						}
						
					}else {
						refreshImageGrid.onRefreshComplete();
						Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
					}				
				}
			});
		} else {
			refreshImageGrid = (PullToRefreshGridView) findViewById(R.id.main_image_gridview);
			refreshImageGrid.initColumnDateInfo(readerMsg, mContext);
			lineaGridImage.setVisibility(View.VISIBLE);
			refreshImageGrid.setVisibility(View.VISIBLE);
			imageGrid = refreshImageGrid.getRefreshableView();
			refreshImageGrid.setOnRefreshListener(new OnRefreshListener() {
				@Override
				public void onRefresh() {
					int columnCount = 0;
					if (InfoHelper.checkNetWork(mContext)) {
						if (columns != null) {
							columnCount = columns.size();
						}
						if (columnCount == 0) {
							if (!isCreateDownLoad) {
								Thread thread = new Thread(new ColumnsAndDocsDownThread());
								thread.start();
							}
						} else {
							setProgressBar(true, 1);
							columnClick(columns,thisColumnIndex);
						}
						
					}else {
						refreshImageGrid.onRefreshComplete();
						Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		videoListView = (ListViewOfNews) findViewById(R.id.main_votelist);
		videoListView.initColumnDateInfo(readerMsg, mContext);
		mTabBarView = (TabBarView) findViewById(R.id.main_column);//水平栏目树线性布局
		progressView = findViewById(R.id.progressinner);
		columnHelper = new ColumnHelper(mContext);
		// One footer instance is reused for the whole activity. initListView and getMoreVideo add
		// and remove it as hasMore changes.
		footerView = new FooterView(mContext);
		footerView.setTextView("更多视频");
		footerView.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		footerView.setBackgroundResource(R.drawable.list_selector);
		
	}

	/**
	 * In three-level mode, the parent id arrives as an int extra. Otherwise it arrives as the
	 * String extra thisAttID and is parsed, so a non-numeric value throws NumberFormatException.
	 * Without the key the id stays 0.
	 */
	private void getParentColumnInfo() {
		if (readApp.isColumnThree) {
			final Intent intent = getIntent();
			if (intent != null) {
				final Bundle bundle = intent.getExtras();
				theParentColumnId = bundle.getInt("parentColumnId", 0);
				theParentColumnName = bundle.getString("parentColumnName");
			}			
		} else {
			final Intent intent = getIntent();
			if (intent != null) {
				final Bundle bundle = intent.getExtras();
				theParentColumnId = bundle.containsKey("thisAttID")?Integer
						.parseInt(bundle.getString("thisAttID")):0;
			}	
		}
	}

	/**
	 * Uses locally stored columns when any exist. Otherwise it flags the first download and
	 * fetches everything, while the progress bar in the host screen is shown.
	 */
	private void initColumnAndNewsData() {
		columns = ReaderHelper.getColumnsByAttId(mContext,
				ReaderApplication.siteid, theParentColumnId);
		if (columns == null || columns.size() == 0) {
			AndroidReader.progressBarDisplay(true, readApp.thisAttName);
			isCreateDownLoad = true;
			Thread thread = new Thread(new ColumnsAndDocsDownThread());
			thread.start();
		} else {
			initColumnTab();
		}
	}
	
	// 子线程检查 栏目数据
	class ColumnsAndDocsDownThread implements Runnable {
		@Override
		public void run() {
			int flag = 0;
			if (InfoHelper.checkNetWork(mContext)) {
				int oldVersion = 0;
				ReaderHelper.columnsDocGenerate(mContext, readApp.columnServer, 
						ReaderApplication.siteid, theParentColumnId, oldVersion);
				columns = ReaderHelper.getColumnsByAttId(mContext,
						ReaderApplication.siteid, theParentColumnId);
				if (columns != null && columns.size() != 0) {
					thisColumnIndex = 0;
					currentColumn = columns.get(0);
					thisColumnID = currentColumn.getColumnID(); 
					columnName = currentColumn.getColumnName();
					columnVersion = 0;
					// Logged-in users pass their credentials and app ids with the same paging
					// arguments: start document 0, row 0, 20 items.
					if (LoginActivity.isLogin) {
						ReaderHelper.columnTextFilesDocGenerate(mContext,
								readApp.columnServer, thisColumnID, columnVersion,
								0, 0, 20, theParentColumnId, LoginActivity.userName, 
								LoginActivity.passWord, ReaderApplication.appID, ReaderApplication.CustomerId);
					}else {							
						ReaderHelper.columnTextFilesDocGenerate(mContext,
								readApp.columnServer, thisColumnID, columnVersion,
								0, 0, 20, theParentColumnId);
					}	
					flag = 1;
				} else {
					flag = -1;
				}
				isDownColumns = true;
			}
			handler.sendEmptyMessage(flag);
		}
	}



	/**
	 * Created in a field initializer on the main thread, so its messages run on the UI thread. For
	 * example, message 1 after a column download with isDownColumns set leads to initColumnTab.
	 * Message -1 shows the failure toast and releases the grid's pull header.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			AndroidReader.progressBarDisplay(false, readApp.thisAttName);
			isCreateDownLoad = false;
			if (msg.what != -1) {
				isNoticalInfo = true;
				if (isDownColumns) {
					initColumnTab();
				} else {
					initData();
					if (refreshImageGrid != null) {
						refreshImageGrid.onRefreshComplete();
					}
				}
			} else {
				setProgressBar(false, 1);
				refreshImageGrid.onRefreshComplete();
				Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
			}
			
		}
	};
	
	
	/**
	 * Builds the tab bar from columns and picks the starting tab. A tab click reaches columnClick
	 * through the callback. With one column the bar is hidden, but the column itself is still
	 * used.
	 */
	private void initColumnTab() {
		lastColumnIndex = 0;
		if (columns != null && columns.size() != 0) {
			if (columns.size() == 1) {
				Log.i(TAG, "initColumnTab===columns只有一个栏目");
				mTabBarView.setVisibility(View.GONE);
			}
			if (lastColumnID != 0) {
				thisColumnID = lastColumnID;
			} else {
				thisColumnID = columns.get(0).getColumnID();
			}
			// A nonzero lastColumnIndex is clamped into range: a negative value selects the first
			// column, and a value at or past the end selects the last column.
			if (lastColumnIndex != 0) {
				if (lastColumnIndex < 0) {
					thisColumnIndex = 0;
					thisColumnID = columns.get(0).getColumnID();
				} else if (lastColumnIndex >= columns.size()) {
					thisColumnIndex = columns.size() - 1;
					thisColumnID = columns.get(thisColumnIndex).getColumnID();
				} else {
					thisColumnID = lastColumnID;
					thisColumnIndex = lastColumnIndex;
				}
			} else {
				thisColumnIndex = 0;
				thisColumnID = columns.get(0).getColumnID();
			}
			
			mTabBarView.setTabBar(mContext, columns, thisColumnIndex, new ColumnCallBack() {
				
				@Override
				public void callBack(int index) {
					columnClick(columns,index);
					
				}
			});
		} 
	}
	
	/**
	 * Makes the chosen column current, both here and in readApp. It resets the paging cursor and
	 * the version, then loads the column. The cached articles are shown at once through initData.
	 * NewsDocsDownThread then fetches fresh ones, and the handler redraws them.
	 */
	private void columnClick(final ArrayList<Column> columns, final int index){
		Log.i(TAG, "触发了二级栏目的点击事件");
		currentColumn = columns.get(index);
		thisColumnID = columns.get(index).getColumnID();
		columnName = columns.get(index).getColumnName();
		thisColumnIndex = index;
		readApp.thisColumnID = thisColumnID;
		readApp.thisColumnName = columnName;
		isNoticalInfo = false;
		thisRowNumber = 0;
		thisLastdocID = 0;
		columnVersion = 0;
		AndroidReader.progressBarDisplay(true, readApp.thisAttName);
		Log.i(TAG, "ImageGridActivity===thisColumnID==="+thisColumnID);
		Log.i(TAG, "ImageGridActivity===columns.size()==="+columns.size());
		// The last entry is treated as the upload entry. For example, with 4 columns, index 3
		// opens DiscloseActivity with the parent id and name. With a single column, index 0 is
		// also the last one, so it opens the upload screen.
		if (index == (columns.size()-1)) {
			Log.i(TAG, "点击了我要上传");
			final Intent intent = new Intent(this, DiscloseActivity.class);
			intent.putExtra("theParentColumnId", theParentColumnId);
			intent.putExtra("theParentColumnName", theParentColumnName);//添加父栏目名字
			intent.putExtra("formImage", true);
			startActivity(intent);
		} else {
			initData();
			// initData has just stored the cached map's version through updateColumnVersion. This
			// call reads that version back into columnVersion for the download request.
			getVersionByColumn(currentColumn);
			Thread thread = new Thread(new NewsDocsDownThread());
			thread.start();
		}

	}

	/**
	 * The column name decides the layout. Image columns go to the grid and all other columns to
	 * the video list, each first told which column's refresh date to show.
	 */
	private void initData() {
		if (ReaderHelper.isImageColumn(this, columnName)) {
			refreshImageGrid.setDateByColumnId(thisColumnID);
			initImageGrid();
		} else {
			videoListView.setDateByColumnId(thisColumnID);
			initListView();
		}
	}

	/**
	 * Reads up to 20 cached articles from the start of the column. It stores their version, sets
	 * the paging cursor to the last item, and hands the list to the shared DataAdapterFactory
	 * slot.
	 */
	private void initImageGrid() {
		HashMap<String, Object> imageMap = ReaderHelper
				.getColumnAtricalsMap(mContext, thisColumnID, 0, 20, 
						FileUtils.getStorePlace(), theParentColumnId);
		//获取栏目图片列表
		if (imageMap != null && imageMap.size() > 0) {
			int newImageVersion = MapUtils.getInteger(imageMap, "version");
			updateColumnVersion(currentColumn, newImageVersion);
		} else {
			updateColumnVersion(currentColumn, 0);
		}
		if ((imageMap != null) && imageMap.containsKey("hasMore")) {
			// hasMore may be stored as any type. Its string form is parsed, so anything other than
			// "true" (ignoring case) means no more pages.
			isHashMore = new Boolean(String.valueOf(imageMap.get("hasMore")));
		} else {
			isHashMore = false;
		}
		ArrayList<HashMap<String, String>> imagesList = ReaderHelper.getColumnArticalsList(imageMap);
		DataAdapterFactory.setDataList(instance, imagesList, theParentColumnId);
		DataAdapterFactory.setCurrentCounter(instance, DataAdapterFactory.getDataList(instance, theParentColumnId).size());
		readApp.currentCounter = DataAdapterFactory.getCurrentCounter(instance);
		
		// Worked example: 20 cached items with hasMore true. thisRowNumber becomes 19 and
		// thisLastdocID becomes that item's fileId. The sentinel from setImageMore is appended,
		// giving 21 rows and a counter of 21.
		if (imagesList != null && readApp.currentCounter > 0) {			
			thisRowNumber = readApp.currentCounter - 1;
			HashMap<String, String> lastItem = DataAdapterFactory.getDataList(instance, theParentColumnId)
													.get(thisRowNumber);
			if (lastItem != null && lastItem.containsKey("fileId")) {
				thisLastdocID = MapUtils.getInteger(lastItem, "fileId");
			}
			if (isHashMore) {
				HashMap<String, String> moreImage = setImageMore();
				ArrayList<HashMap<String, String>> imageList = DataAdapterFactory.getDataList(instance, theParentColumnId);
				imageList.add(moreImage);
				int imageCount = DataAdapterFactory.getCurrentCounter(instance);
				DataAdapterFactory.setDataList(instance, imageList, theParentColumnId);
				DataAdapterFactory.setCurrentCounter(instance, imageCount + 1);
			}
			setProgressBar(false, 1);
			// The adapter is created only once. Later loads swap its data, so the grid keeps its
			// adapter and scroll state.
			if (imageAdapter == null) {
				imageAdapter = new ImageAdapter(instance, mContext,
						DataAdapterFactory.getDataList(instance, theParentColumnId), 
						imageGrid, theParentColumnId, thisColumnID);// 显示图片
				imageGrid.setAdapter(imageAdapter);
				imageGrid.setCacheColorHint(Color.TRANSPARENT);
				refreshImageGrid.initRefreshDate();
			} else {
				imageAdapter.setData(DataAdapterFactory.getDataList(instance, theParentColumnId));
				imageAdapter.notifyDataSetChanged();
			}
			imageGrid.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parentView, View view,
						int position, long id) {
					HashMap<String,String> item = new HashMap<String,String>();
					ArrayList<HashMap<String,String>> dataList = 
					DataAdapterFactory.getDataList(instance, theParentColumnId);
					// A position outside the data list leaves item as an empty map without fileId,
					// so the click does nothing.
					if (dataList != null && position < dataList.size()) {
						item = dataList.get(position);
					}
					if (item != null && item.containsKey("fileId")) {
						String itemFileId = MapUtils.getString(item, "fileId");
						String itemTitle = MapUtils.getString(item, "title");
						String shareUrl = MapUtils.getString(item, "shareUrl");
						
						// The sentinel row added by setImageMore is recognised by its fileId and
						// title. Clicking it loads the next page instead of opening the viewer.
						if ("#3003#".endsWith(itemFileId) && "更多图片".endsWith(itemTitle)) {
							getMoreImageInfo(thisLastdocID, thisRowNumber);
						} else {
							if (InfoHelper.checkNetWork(mContext)) {
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putString("shareUrl", shareUrl);//添加分享链接
								bundle.putInt("position", position);
								bundle.putBoolean("isCollect", false);
								bundle.putBoolean("isMore", isHashMore);
								bundle.putString("fileId", itemFileId);
								bundle.putInt("theParentColumnId", theParentColumnId);
								bundle.putString("theParentColumnName", theParentColumnName);
								bundle.putString("columnId", "&columnId="+thisColumnID);
								intent.putExtras(bundle);
								intent.setClass(mContext, ImageViewActivity.class);
								// In three-level mode the viewer is started from the parent
								// activity with request code 203, so any result returns to the
								// parent, not to this activity.
								if (readApp.isColumnThree) {
									intent.setClass(instance.getParent(), ImageViewActivity.class);
									instance.getParent().startActivityForResult(intent, 203);
								} else {
									Log.i(TAG, "shareUrl="+shareUrl+",itemFileId="+itemFileId+",theParentColumnId="
											+theParentColumnId+",theParentColumnName="+theParentColumnName
											+",thisColumnID="+thisColumnID+",position="+position);
									intent.setClass(mContext, ImageViewActivity.class);
									instance.startActivity(intent);
								}	
							} else {
								makeLongText(mContext,"网络连接失败！");
							}
						}
					}
				}
			});
		} else {
			// An empty result clears the grid only after a download message has been handled. See
			// isNoticalInfo.
			if (isNoticalInfo && readApp.currentCounter == 0) {
				if (imageAdapter != null) {
					imageAdapter.setClear();
					imageAdapter.notifyDataSetChanged();
				}
			} 
			
		}
	}
	
	/**
	 * The worker thread fetches the page after the current cursor fields, read when it runs, and
	 * then reads the stored articles from thisLastdocID. The handler swaps the trailing sentinel
	 * for the new items.
	 */
	private void getMoreImageInfo(final int lastFileId, final int lastRowNumber) {
		final Handler moreHandler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(final Message message) {
				HashMap<String, Object> moreMap = (HashMap<String, Object>)message.obj;
				if ((moreMap != null) && moreMap.containsKey("hasMore")) {
					isHashMore = new Boolean(String.valueOf(moreMap.get("hasMore")));
				} else {
					isHashMore = false;
				}
				int moreCounter = ReaderHelper.getColumnArticalsCount(moreMap);
				if (moreCounter > 0) {
					ArrayList<HashMap<String, String>> currentList = 
						DataAdapterFactory.getDataList(instance, theParentColumnId);
					int currenCount = DataAdapterFactory.getCurrentCounter(instance);
					if (currentList != null && currenCount > 0) {
						// Removes the sentinel, which is the last row at index counter minus one,
						// before the new page is appended.
						currentList.remove(currenCount - 1);
					}
					ArrayList<HashMap<String, String>> moreList =
							ReaderHelper.getColumnArticalsList(moreMap);
					if (moreList != null && currentList != null && currenCount > 0) {
						currentList.addAll(moreList);
					}
					if (currentList != null) {
						// Example: 21 rows, including the sentinel, with counter 21. Removing
						// index 20 and adding 20 new items gives 40 rows. thisRowNumber becomes 39
						// and the cursor takes that row's fileId. A new sentinel makes 41 rows,
						// and the counter is set to 41.
						thisRowNumber = currentList.size() - 1;
						thisLastdocID = MapUtils.getInteger(currentList.get(thisRowNumber), "fileId");
						if (isHashMore) {
							HashMap<String, String> moreImage = setImageMore();
							currentList.add(moreImage);
						}
						DataAdapterFactory.setDataList(instance, currentList, theParentColumnId);
						DataAdapterFactory.setCurrentCounter(instance, thisRowNumber + 2);
						readApp.currentCounter = DataAdapterFactory.getCurrentCounter(instance);
						imageAdapter.setData(DataAdapterFactory.getDataList(instance, theParentColumnId));
						imageAdapter.notifyDataSetChanged();
				 	}
				} 
			}
		};
		new Thread() {
			public void run() {
				if (LoginActivity.isLogin) {
					ReaderHelper.columnTextFilesDocGenerate(mContext,
							readApp.columnServer, thisColumnID, columnVersion, 
							thisLastdocID, thisRowNumber, 20, theParentColumnId,
							LoginActivity.userName, LoginActivity.passWord, ReaderApplication.appID, ReaderApplication.CustomerId);
				}else {							
					ReaderHelper.columnTextFilesDocGenerate(mContext,
							readApp.columnServer, thisColumnID, columnVersion,
							thisLastdocID, thisRowNumber, 20, theParentColumnId);
				}				
				HashMap<String, Object> map = ReaderHelper
						.getColumnAtricalsMap(mContext, thisColumnID,
								thisLastdocID, 20, FileUtils.getStorePlace(), theParentColumnId);
				Message message = moreHandler.obtainMessage(0, map);
				moreHandler.sendMessage(message);
			}
		}.start();
	}
	
	/**
	 * 初始化列表
	 */
	private void initListView() {
		// Works like initImageGrid, but the counter comes from the map's article count, and a new
		// VideoAdapter is built on every call.
		HashMap<String, Object> videoMap = ReaderHelper
				.getColumnAtricalsMap(mContext, thisColumnID, 0, 20, 
						FileUtils.getStorePlace(), theParentColumnId);
		if (videoMap != null && videoMap.size() > 0) {
			int newVideoVersion = MapUtils.getInteger(videoMap, "version");
			updateColumnVersion(currentColumn, newVideoVersion);
		} else {
			updateColumnVersion(currentColumn, 0);
		}
		if ((videoMap != null) && videoMap.containsKey("hasMore")) {
			isHashMore = new Boolean(String.valueOf(videoMap.get("hasMore")));
		} else {
			isHashMore = false;
		}
		DataAdapterFactory.setDataList(instance, ReaderHelper.getColumnArticalsList(videoMap), theParentColumnId);
		DataAdapterFactory.setCurrentCounter(instance, ReaderHelper.getColumnArticalsCount(videoMap));
		readApp.currentCounter = DataAdapterFactory.getCurrentCounter(instance);
		if (readApp.currentCounter > 0) {	
			thisRowNumber = readApp.currentCounter - 1;
			thisLastdocID = MapUtils.getInteger(DataAdapterFactory.getDataList(instance, theParentColumnId)
										.get(thisRowNumber), "fileId");
			setProgressBar(false, 2);
			videoListView.setCacheColorHint(Color.TRANSPARENT);
			videoAdapter = new VideoAdapter(this, DataAdapterFactory.getDataList(instance, theParentColumnId),
					videoListView, theParentColumnId, theParentColumnName, thisColumnID);
			// The footer is added before setAdapter, because a ListView on older Android versions
			// accepts footers only before an adapter is set.
			if (videoListView.getFooterViewsCount() != 1) {
				videoListView.addFooterView(footerView);
			}
			videoListView.setAdapter(videoAdapter);
			videoAdapter.setData(DataAdapterFactory.getDataList(instance, theParentColumnId));
			videoAdapter.notifyDataSetChanged();
			// The footer stays and loads the next page only while hasMore is true. Otherwise it is
			// removed, so the list ends at the last item.
			if (isHashMore) {
				footerView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						getMoreVideo();
					}
				});
			} else {
				videoListView.removeFooterView(footerView);
			}

		} else {
			// As with the grid, the list and footer are cleared only after a download message has
			// been handled.
			if (isNoticalInfo && readApp.currentCounter == 0) {
				if (videoAdapter != null) {
					videoAdapter.setClear();
					videoAdapter.notifyDataSetChanged();
				}
				videoListView.removeFooterView(footerView);
			}
		}
	}


	/**
	 * Shows the footer's loading state and fetches the page after thisLastdocID and thisRowNumber.
	 * It then appends that page to the shared list and moves the cursor to the last new item.
	 */
	private void getMoreVideo() {
		footerView.setTextView("更多视频获取中..");
		footerView.setProgressVisibility(View.VISIBLE);
		AndroidReader.progressBarDisplay(true, readApp.thisAttName);
		// 获得数据后更新界面,更新adapter,更改footer
		final Handler  moreVideoHhandler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(final Message message) {
				footerView.setTextView("更多视频");
				footerView.setProgressVisibility(View.GONE);
				AndroidReader.progressBarDisplay(false, readApp.thisAttName);
				HashMap<String, Object> moreMap = (HashMap<String, Object>)message.obj;
				// Unlike the image path, a missing hasMore key keeps the previous value rather
				// than resetting it to false.
				if ((moreMap != null) && moreMap.containsKey("hasMore")) {
					isHashMore = new Boolean(String.valueOf(moreMap.get("hasMore")));
				} 
				ArrayList<HashMap<String, String>> currentList = 
					DataAdapterFactory.getDataList(instance, theParentColumnId);
				int moreCounter = ReaderHelper.getColumnArticalsCount(moreMap);
				if (moreCounter > 0) {
					ArrayList<HashMap<String, String>> moreList =
					ReaderHelper.getColumnArticalsList(moreMap);
					if (moreList != null && currentList != null) {
						currentList.addAll(moreList);
						DataAdapterFactory.setDataList(instance, currentList, theParentColumnId);
						DataAdapterFactory.setCurrentCounter(instance, currentList.size());
					}
					readApp.currentCounter = DataAdapterFactory.getCurrentCounter(instance);
					// Example: 20 rows plus 20 new ones gives a counter of 40, thisRowNumber 39,
					// and thisLastdocID parsed from the last new item's fileId.
					thisRowNumber = readApp.currentCounter - 1;
					thisLastdocID = Integer.parseInt(moreList.get(moreCounter - 1).get("fileId"));
				}
				videoAdapter.setData(currentList);
				videoAdapter.notifyDataSetChanged();
				if (isHashMore) {
					if (videoListView.getFooterViewsCount() != 1) {
						videoListView.addFooterView(footerView);
					}
				} else {
					videoListView.removeFooterView(footerView);
				}
			}
		};
		new Thread() {
			public void run() {
				ReaderHelper.columnTextFilesDocGenerate(mContext, readApp.columnServer, 
						thisColumnID, columnVersion, thisLastdocID, thisRowNumber, 
						20, theParentColumnId);
				HashMap<String, Object> map = ReaderHelper.getColumnAtricalsMap(mContext, 
						thisColumnID, thisLastdocID, 20, 
						FileUtils.getStorePlace(), theParentColumnId);
				Message message = moreVideoHhandler.obtainMessage(0, map);
				moreVideoHhandler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * 视频结束播放
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Request code 202 comes back after a video has played. The adapter is redrawn so its rows
		// reflect any change.
		if (202 == requestCode) {
			if (videoAdapter != null) {
				videoAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Pull-to-refresh task for the video list. It downloads the first page with the stored version
	 * and returns the helper's flag, or -1 when there is no network or no parameters were passed.
	 */
	class NewsListViewRefresh extends AsyncTask<HashMap<String, Integer>, Integer, Integer> {		
		@Override
		protected void onPreExecute() {  			
			AndroidReader.progressBarDisplay(true, readApp.thisAttName);
			super.onPreExecute(); 
		}
		@Override
		protected Integer doInBackground(HashMap<String, Integer>... params) {
			int iDownFlag = -1;
			int iSize = params.length;
			if (InfoHelper.checkNetWork(mContext)&&(iSize > 0)) {
				int iColumnId = params[0].get("columnId");
				int iColumnVersion = params[0].get("columnVersion");
				if (LoginActivity.isLogin) {
					iDownFlag = ReaderHelper.columnTextFilesDocGenerate(mContext, readApp.columnServer,
							iColumnId, iColumnVersion,
							0, 0, 20, theParentColumnId, LoginActivity.userName, 
							LoginActivity.passWord, ReaderApplication.appID, ReaderApplication.CustomerId);
				}else {							
					iDownFlag = ReaderHelper.columnTextFilesDocGenerate(mContext, readApp.columnServer,
							iColumnId, iColumnVersion,
							0, 0, 20, theParentColumnId);
				}		
			} 
			try {
				// The one-second sleep keeps the refresh header visible for at least that long,
				// even when the download returns at once.
				Thread.sleep(1000);
			} catch (Exception e) {   e.printStackTrace(); }
			return iDownFlag;  
		}
		@Override
		protected void onPostExecute(Integer result) {
			videoListView.onRefreshComplete();
			// Results 0 and 1 rebuild the list from storage. Any other result only hides the
			// progress bar, and the header has already been released above.
			switch (result) { 
	        case -1:
	        	AndroidReader.progressBarDisplay(false, readApp.thisAttName);
	        	break;
	        case 0:
	        	AndroidReader.progressBarDisplay(false, readApp.thisAttName);
	        	initListView();
	        	break;
	        case 1:
	        	AndroidReader.progressBarDisplay(false, readApp.thisAttName);
	        	initListView();
	        	break;
	        } 
		}
	}

	/**
	 * 按键事件
	 * 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first press of Back, not a repeat, shows the exit dialog. Confirming it calls
		// finishAll on readApp. Returning true consumes the key, so the activity is not popped
		// directly.
		boolean resetValue = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			dialogBuilder(instance, getString(R.string.exit_dialog_title),
					getString(R.string.exit_dialog_message), 
					new DialogCallBack() {
						@Override
						public void callBack() {
							readApp.finishAll();	
						}
					});
			resetValue = true;
		} else {
			// 不处理则调用父类处理其他键盘事件
			resetValue = super.onKeyDown(keyCode, event);
		}
		return resetValue;
	}

	/**
	 * 处理网络更新进度显示
	 * 
	 * @param showProgress
	 */
	private void setProgressBar(boolean showProgress, int flag) {
		// Flag 1 means the image grid and any other value means the video list. On show, all list
		// views are hidden behind progressView; on hide, only the views for the flagged kind come
		// back.
		if (showProgress) {//显示进度条，隐藏列表内容
			lineaGridImage.setVisibility(View.GONE);
			refreshImageGrid.setVisibility(View.GONE);
			imageGrid.setVisibility(View.GONE);
			lineaListVideo.setVisibility(View.GONE);
			videoListView.setVisibility(View.GONE);
			isFlagOfImage = flag;
			progressView.setVisibility(View.VISIBLE);
		} else {//隐藏进度条 
			progressView.setVisibility(View.GONE);
			if (flag == 1) {
				lineaGridImage.setVisibility(View.VISIBLE);
				refreshImageGrid.setVisibility(View.VISIBLE);
				imageGrid.setVisibility(View.VISIBLE);
				lineaListVideo.setVisibility(View.GONE);
				videoListView.setVisibility(View.GONE);
				isFlagOfImage = 0;
			} else {
				lineaGridImage.setVisibility(View.GONE);
				refreshImageGrid.setVisibility(View.GONE);
				imageGrid.setVisibility(View.GONE);
				lineaListVideo.setVisibility(View.VISIBLE);
				videoListView.setVisibility(View.VISIBLE);
				isFlagOfImage = 0;
			}
		}
	} 

	/**
	 * 根据栏目Id和标题获取版本信息
	 * 
	 */
	public void getVersionByColumn(Column column) {
		if (column != null) {
			columnHelper.open();
			Column columnInfo = columnHelper.select(column);
			if (columnInfo != null) {
				columnVersion = columnInfo.getColumnVersion();
			} else {
				columnVersion = 0;
			}
			columnHelper.close();
		}
	}

	/**
	 * 更新栏目版本号
	 * 
	 */
	public void updateColumnVersion(Column column, int iVersion) {
		if (column != null) {
			columnHelper.open();
			columnHelper.updateOrCreate(column, iVersion);
			columnHelper.close();
		}
	}

	/**
	 * Builds the sentinel row that ends the grid when more pages exist. It fills every key the
	 * item views read. imageUrl holds a drawable resource id as text, not a URL.
	 */
	public HashMap<String, String> setImageMore() {
		HashMap<String, String> moreImage = new HashMap<String, String>();
		moreImage.put("fileId", "#3003#");
		moreImage.put("title", "更多图片");
		moreImage.put("attAbstract", "更多图片");
		moreImage.put("publishtime", "");
		moreImage.put("imageUrl", String.valueOf(R.drawable.default_more));
		moreImage.put("videoUrl", "");
		moreImage.put("contentUrl", "");
		moreImage.put("shareUrl", "");
		return moreImage;
	}
	
	/**
	 * Pops the activity group's view stack. For example, with 3 views it shows the view at index 1
	 * and removes index 2. When no earlier view exists, it starts NewsColumnSecondActivity inside
	 * the group with CLEAR_TOP and shows its decor view.
	 */
	public void setBackView() {
		int groupCount = readApp.getGroupCount();
		View view = readApp.getViewByIndex(groupCount -2);
		if (view != null) {
			readApp.removeViewById(groupCount - 1);
			AndroidReader.setColumnSecond(readApp.thisAttName);
			readApp.mActivityGroup.setContentView(view);
		} else {
			Intent intent = new Intent();
			
			intent.setClass(instance, NewsColumnSecondActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Window w = readApp.mActivityGroup.getLocalActivityManager()
					.startActivity("NewsColumnSecondActivity", intent);
			View mView = w.getDecorView();		
			readApp.mActivityGroup.setContentView(mView);	
				
		}
          
	}
	
	/**
	 * Asks for columns newer than the stored version. Only when the helper returns 0 does it
	 * reread columns and post the previous tab index to handlerRefreash.
	 */
	class DownLoadColumnsByVersion implements Runnable {
		private int version = 0;
		private int index = 0;
		
		public DownLoadColumnsByVersion(int oldVersion,int index) {
			this.version = oldVersion;
			this.index = index;
		}

		@Override
		public void run() { 
			if (InfoHelper.checkNetWork(mContext)) {
				int flag = ReaderHelper.columnsDocGenerate(mContext,
						readApp.columnServer, ReaderApplication.siteid,
						theParentColumnId, version);
				if (flag == 0) {
					columns = ReaderHelper.getColumnsByAttId(mContext,
							ReaderApplication.siteid, theParentColumnId);	
					handlerRefreash.sendEmptyMessage(index);
				}
			}
		}
	}
	
	/**
	 * Rebuilds the tab bar after a column refresh. An index past the end falls back to 0; for
	 * example, index 5 with 3 columns becomes 0.
	 */
	Handler handlerRefreash = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mTabBarView.clearTabBarView();
			thisColumnIndex = msg.what;
			if (thisColumnIndex >= columns.size()) {
				thisColumnIndex = 0; 
			}
			initColumnTab();
		}
	};
	
	/**
	 * Loads the first column at once, using the cached column list, while DownLoadColumnsByVersion
	 * may still be refreshing it.
	 */
	private void initColumnList(final int index) {
		if (columns != null && columns.size() != 0) {
			if (columns.size() == 1) {
				Log.i(TAG, "initColumnTab===columns只有一个栏目");
				mTabBarView.setVisibility(View.GONE);
			}
			columnClick(columns, 0);
		}
	}
	
	/**
	 * Downloads the first page of the current column with columnVersion. It clears isDownColumns
	 * so that the main handler redraws the lists rather than the tabs. It always sends 0, two
	 * seconds later, so the failure branch of the handler never runs from here.
	 */
	class NewsDocsDownThread implements Runnable {
		@Override
		public void run() {
			int flag = 0;
			if (InfoHelper.checkNetWork(mContext)) {				
				if (LoginActivity.isLogin) {
					Log.e("KKKKKKKKKKKKKK", "登陆22222222222222222222222222222");
					ReaderHelper.columnTextFilesDocGenerate(mContext,
							readApp.columnServer, thisColumnID, columnVersion,
							0, 0, 20, theParentColumnId, LoginActivity.userName, 
							LoginActivity.passWord, ReaderApplication.appID, ReaderApplication.CustomerId);
				}else {
					Log.e("KKKKKKKKKKKKKK", "非登陆22222222222222222222222222222");
					ReaderHelper.columnTextFilesDocGenerate(mContext,
							readApp.columnServer, thisColumnID, columnVersion,
							0, 0, 20, theParentColumnId);
				}	
			}
			isDownColumns = false;
			handler.sendEmptyMessageDelayed(flag, 2000);
		}
	}
}
