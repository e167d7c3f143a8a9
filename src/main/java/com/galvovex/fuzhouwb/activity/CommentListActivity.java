/*
 * Shows the comments of one news item in a list, loaded ten at a time. onCreate runs initView,
 * getData, initData and initEvent in that order: the views and adapter must exist before the first
 * page arrives, and the listeners use the extras read by getData. For each page, a worker thread
 * calls ReaderHelper.CommentDocGenerate and then signals a Handler. The handler reads the page
 * with ReaderHelper.getComments on the UI thread and updates the adapter, the "暂无评论" header and
 * the "更多评论" footer. The back and comment actions leave this screen, and isFromImage decides which
 * screen opens next and which extras it gets.
 */
package com.galvovex.fuzhouwb.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.galvovex.fuzhouwb.R;
import com.galvovex.fuzhouwb.ReaderApplication;
import com.galvovex.fuzhouwb.adapter.CommentAdapter;
import com.galvovex.fuzhouwb.bean.Comment;
import com.galvovex.fuzhouwb.common.MapUtils;
import com.galvovex.fuzhouwb.common.ReaderHelper;
import com.galvovex.fuzhouwb.view.FooterView;
import com.galvovex.mobile.common.InfoHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class CommentListActivity extends BaseActivity {
	
	private Button commentBackBtn = null;// 评论列表返回主页按钮
	private ImageButton commentBtn=null;//评论按钮
	private ListView comment_list = null;// 评论列表loadListView
	private CommentAdapter mCommentAdapter;//评论列表数据适配器
	ArrayList<Comment> commentList = null; // 评论内容list
	
	/**
	 * Set from the map's "hasMore" entry on each page; it decides whether the footer stays in the
	 * list so that another page can be requested.
	 */
	private boolean hashMore = false;    //是否有更多评论
	private int commentCount = 0;     //评论总个数
	/**
	 * Id of the last item in commentList, sent to CommentDocGenerate and getComments as the
	 * starting point of the next page; it stays 0 until a page with comments arrives.
	 */
	private int lastCommentID = 0;    //최초10건의 마지막 comment id(다음10건요구시 사용)
	/**
	 * Index of the last item in commentList, that is its size minus one; sent with the next-page
	 * request.
	 */
	private int lastRowNumber = 0;  //최초10건의 마지막 rownum값(다음10건요구시 사용)
	private int currentCommentCount = 0; //변경전comments총수(리스트표시변경시 사용)
	/**
	 * Clickable list footer that calls getNextData; it is removed from the ListView once no more
	 * comments remain.
	 */
	private FooterView footerView = null;//최하족의 갱신 만들기와list_footer
	/**
	 * List header, shown only when the first page is empty or the network check fails; otherwise
	 * it is removed.
	 */
	private FooterView headerview = null;//列表无数据时，提示用户当前无评论
	private String columnId;           //커람아이디
	private boolean isMore;             //全部新闻/评论
	private int thecommentCount = 0;
	private int theNewsID;
	private String theNewsTitle;
	private String theShareUrl;
	private int position=0;
	private int currentID;
	private int colectID;
	private boolean isCollect=false;
	private Context mContext;
	private InputMethodManager inputMgr=null;
	private boolean isBollet;
	boolean isCommentStatus=false;
	/**
	 * Read from the extras with a default of false; it selects the target screen and the extras
	 * for both the back and comment actions.
	 */
	private boolean isFromImage=false;
	protected LinearLayout linear_layout;
	private int theParentColumnId = 0;        //当前新闻的父类目id
	private String theParentColumnName = "";  //当前新闻的父类目name
	protected String TAG="CommentListActivity";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-title feature is requested before super.onCreate and setContentView, because
		// window features must be set before any content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_list);
		initView();
		getData();
		initData();
		initEvent();
	}
	/**
	 * 控件初始化
	 */
	private void initView(){
		instance = this;
        mContext=this;
        readApp = (ReaderApplication) this.getApplication();
        readApp.addActivity(instance);
		commentBackBtn = (Button)findViewById(R.id.view_btn_left);
		commentBtn=(ImageButton)findViewById(R.id.view_btn_commentlist);
		mCommentAdapter = new CommentAdapter(mContext);
		headerview = new FooterView(mContext);
		headerview.setTextView("暂无评论");
		headerview.setGravity(android.view.Gravity.CENTER);
		headerview.setBackgroundResource(R.drawable.list_selector);
		headerview.setVisibility(View.GONE);
		footerView = new FooterView(mContext);
		footerView.setTextView("更多评论");
		footerView.setGravity(android.view.Gravity.CENTER);
		footerView.setBackgroundResource(R.drawable.list_selector);
		footerView.setVisibility(View.GONE);
		comment_list = (ListView) findViewById(R.id.comment_list);
		// Header and footer are added before setAdapter, since older ListView versions do not
		// allow adding them after an adapter is set.
		comment_list.addHeaderView(headerview);
		comment_list.addFooterView(footerView);
		comment_list.setAdapter(mCommentAdapter);
		inputMgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Starts empty, so commentList is not null before the first page arrives.
		commentList = new ArrayList<Comment>();
	}
	/**
	 * 接收intent数据
	 */
	public void getData(){
		// Every field below comes from these extras, and getExtras() is used directly, so the
		// starting intent must carry a bundle.
		Bundle bundle = this.getIntent().getExtras();
		isBollet=bundle.getBoolean("isBollet");
		System.out.println("CommentListActivity--"+isBollet);
		columnId = bundle.getString("columnId");
		isMore = bundle.getBoolean("isMore");
		position=bundle.getInt("position");
		thecommentCount = bundle.getInt("commentCount");
		theNewsID = bundle.getInt("newsid");
		theNewsTitle = bundle.getString("newsTitle");
		theShareUrl = bundle.getString("shareUrl");
		currentID = bundle.getInt("currentID");
		colectID = bundle.getInt("colectID");
		isCollect = bundle.getBoolean("isCollect");
		theParentColumnId = bundle.getInt("theParentColumnId");
		theParentColumnName = bundle.getString("theParentColumnName");
		isFromImage=bundle.getBoolean("isFromImage",false);
	}
	
	/**
	 * 초기화 데터 얻기
	 */
	private void initData(){
		// 用于在ui线程更新UI（初始化数据）
		Handler inithandler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				// what is 1 when the network check passed and the page was generated, and -1
				// otherwise.
				if (msg.what == 1) {
					// First page: start id 0 and a page size of 10, matching the zeros passed to
					// CommentDocGenerate.
					HashMap<String, Object> mCommentData = ReaderHelper.getComments(mContext,theNewsID, 0,10);
					if (mCommentData.containsKey("comments")) {
						commentList = (ArrayList<Comment>) mCommentData.get("comments");
					} 
					commentCount = MapUtils.getInteger(mCommentData, "totalCount");
					if (mCommentData != null && mCommentData.containsKey("hasMore")) {
						// new Boolean(String) is true only for the text "true", ignoring case, so
						// any other value here leaves hashMore false.
						hashMore = new Boolean(String.valueOf(mCommentData.get("hasMore")));
					}
					if (commentList == null || commentList.size() == 0) {// 当前无评论
						headerview.setVisibility(View.VISIBLE);
						if (comment_list.getFooterViewsCount() > 0) {
							comment_list.removeFooterView(footerView);
						}
					} else {// 有评论
						if (comment_list.getHeaderViewsCount() > 0) {
							comment_list.removeHeaderView(headerview);
						}
						currentCommentCount = commentList.size();// 获得当前信息条数
						mCommentAdapter.setData(commentList);
						mCommentAdapter.notifyDataSetChanged();
						// With 10 comments loaded, lastRowNumber becomes 9 and lastCommentID takes
						// the id of commentList.get(9).
						lastRowNumber = currentCommentCount - 1;// 获得最后一行下标
						lastCommentID = commentList.get(lastRowNumber).getCommentId();
						if (hashMore) {
							footerView.setVisibility(View.VISIBLE);
							// Re-adds the footer only when it is not already attached, so the list
							// never holds two copies.
							if(comment_list.getFooterViewsCount()!=1){
								comment_list.addFooterView(footerView);
							}
						} else {
							if (comment_list.getFooterViewsCount() > 0) {
								comment_list.removeFooterView(footerView);
							}
						}
					}
				} else {
					// No network: show the empty-list header, drop the footer so that no further
					// page can be requested, and report the error.
					headerview.setVisibility(View.VISIBLE);
					if (comment_list.getFooterViewsCount() > 0) {
						comment_list.removeFooterView(footerView);
					}
					Toast.makeText(mContext,R.string.network_error, Toast.LENGTH_LONG).show();
				}
			}
		};
		new Thread() {
			public void run() {
				if (InfoHelper.checkNetWork(mContext)) {
					// The first request passes 0 for both the last comment id and the row number.
					ReaderHelper.CommentDocGenerate(mContext,
							readApp.commentServer,  theNewsID, 0,0,10,1);
						inithandler.sendEmptyMessage(1);
				} else {
					inithandler.sendEmptyMessage(-1);
				}
			}
		}.start();
	}
	/**
	 * 下タップ一覧の下更新（次の10件のデータを取得する）
	 */
	private void getNextData() {
		// The footer shows a loading state while the worker thread runs; the handler clears the
		// progress indicator when the page arrives.
		footerView.setTextView("数据获取中..");
		footerView.setProgressVisibility(View.VISIBLE);
		// ui线程更新
		final Handler nexthandler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					footerView.setProgressVisibility(View.GONE);
					// The next page starts after lastCommentID, which the previous page set.
					HashMap<String, Object> mCommentMoreData = ReaderHelper.getComments(mContext, theNewsID, lastCommentID, 10);
					ArrayList<Comment> commentMoreList=null;
					if (mCommentMoreData.containsKey("comments")) {
						commentMoreList = (ArrayList<Comment>) mCommentMoreData.get("comments");
					} 
					commentCount = MapUtils.getInteger(mCommentMoreData, "totalCount");
					if (mCommentMoreData != null && mCommentMoreData.containsKey("hasMore")) {
						hashMore = new Boolean(String.valueOf(mCommentMoreData.get("hasMore")));
					}
					//无新数据时移除footer，否则更新listview数据
					if (commentMoreList == null || commentMoreList.size() == 0) {
						if (comment_list.getFooterViewsCount() > 0) {
							comment_list.removeFooterView(footerView);
						}
					}else{
						// Appends rather than replaces, so the adapter keeps every page loaded so
						// far; the counters then move to the new end. For example, 10 loaded plus
						// 10 new gives lastRowNumber 19.
						commentList.addAll(commentMoreList);//新评论数据加入情报本文
						mCommentAdapter.setData(commentList);
						mCommentAdapter.notifyDataSetChanged();
						currentCommentCount = commentList.size();
						footerView.setProgressVisibility(View.INVISIBLE);
						lastRowNumber = currentCommentCount - 1;// 获得最后一行下标
						lastCommentID = commentList.get(lastRowNumber).getCommentId();
						if (hashMore) {
							footerView.setVisibility(View.VISIBLE);
							footerView.setTextView("更多评论");
						}else {
							if (comment_list.getFooterViewsCount() > 0) {
								comment_list.removeFooterView(footerView);
							}
						}
					}
				}
			}
		};
		new Thread() {
			public void run() {
				// Sends the position of the current last comment; the handler receives 1 once this
				// call returns.
				ReaderHelper.CommentDocGenerate(mContext,
						readApp.commentServer,  theNewsID, lastCommentID,lastRowNumber,10,1);
					nexthandler.sendEmptyMessage(1);
			};
		}.start();
	}

/**
 *  事件处理
 */
	private void initEvent(){
		// 返回
		commentBackBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// From the image viewer, go back to ImageViewActivity with the news id as the
				// string extra "fileId". Otherwise go to NewsContentViewActivity, whose
				// parent-column extras use the keys "thisParentColumnId" and
				// "thisParentColumnName".
				if(isFromImage){
					Intent intent =new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("shareUrl",theShareUrl);
					bundle.putInt("position",position);
					bundle.putBoolean("isCollect",false);
					bundle.putBoolean("isMore",isMore);
					bundle.putString("fileId",theNewsID+"");
					bundle.putInt("theParentColumnId", theParentColumnId);
					bundle.putString("theParentColumnName", theParentColumnName);
					bundle.putString("columnId",columnId );
					intent.putExtras(bundle);
					intent.setClass(mContext, ImageViewActivity.class);
					instance.startActivity(intent);
					// finish() follows startActivity, so this screen does not stay on the back
					// stack.
					finish();
				}else{
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putBoolean("isBollet",isBollet);
					bundle.putInt("newsid", theNewsID);
					bundle.putInt("currentID", currentID);
					bundle.putInt("colectID", colectID);
					bundle.putInt("thisParentColumnId", theParentColumnId);
					bundle.putString("thisParentColumnName", theParentColumnName);
					bundle.putBoolean("isCollect", isCollect);
					intent.putExtras(bundle);
					intent.setClass(mContext, NewsContentViewActivity.class);
					CommentListActivity.this.startActivity(intent);
					finish();
				}
			}
		});
		
		// 点击更多
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getNextData();
			}
		});
		//发表评论
		commentBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both branches open CommentCommitActivity with "isTopCommentBtn" set to true;
				// only the image branch also passes "isFromImage", "isMore" and "columnId".
				if(isFromImage){
					Intent intent=new Intent();
					Bundle bundle=new Bundle();
					bundle.putString("shareUrl",theShareUrl);
					bundle.putInt("position",position);
					bundle.putString("newsTitle",theNewsTitle);
					bundle.putBoolean("isCollect",false);
					bundle.putBoolean("isMore",isMore);
					bundle.putInt("newsid",theNewsID);
					bundle.putInt("theParentColumnId", theParentColumnId);
					bundle.putString("theParentColumnName", theParentColumnName);
					bundle.putString("columnId",columnId );
					bundle.putBoolean("isTopCommentBtn", true);
					bundle.putBoolean("isFromImage",true);
					intent.putExtras(bundle);
					intent.setClass(mContext, CommentCommitActivity.class);
					startActivity(intent);
					finish();
				}else{
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putBoolean("isBollet",isBollet);
				bundle.putInt("newsid", theNewsID);
				bundle.putString("newsTitle", theNewsTitle);
				bundle.putString("shareUrl",theShareUrl);
				bundle.putInt("currentID", currentID);
				bundle.putInt("colectID", colectID);
				bundle.putBoolean("isCollect", isCollect);
				bundle.putBoolean("isTopCommentBtn", true);
				bundle.putInt("theParentColumnId", theParentColumnId);
				bundle.putString("theParentColumnName", theParentColumnName);
				intent.putExtras(bundle);
				intent.setClass(mContext, CommentCommitActivity.class);
				startActivity(intent);
				finish();
				}
			}
		});
	}
	/**
	 * 表示Android设备上的事件 返回按键, 监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held back key is handled, because repeats have a nonzero
		// repeat count.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// While isCommentStatus is set, a back press only clears it and is consumed here.
			if(isCommentStatus){
				isCommentStatus=false;	
				return true;
			}
			// Same navigation as the back button listener, chosen by isFromImage.
			if(isFromImage){
				Intent intent =new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("shareUrl",theShareUrl);
				bundle.putInt("position",position);
				bundle.putBoolean("isCollect",false);
				bundle.putBoolean("isMore",isMore);
				bundle.putString("fileId",theNewsID+"");
				bundle.putInt("theParentColumnId", theParentColumnId);
				bundle.putString("theParentColumnName", theParentColumnName);
				bundle.putString("columnId",columnId );
				intent.putExtras(bundle);
				intent.setClass(mContext, ImageViewActivity.class);
				instance.startActivity(intent);
				finish();
			}
			else{
			Intent commentIntent=new Intent();
			commentIntent.setClass(mContext, NewsContentViewActivity.class);
			Bundle commentBundle=new Bundle();
			commentBundle.putBoolean("isBollet",isBollet);
			commentBundle.putInt("newsid", theNewsID);
			commentBundle.putInt("currentID", currentID);
			commentBundle.putInt("colectID", colectID);
			commentBundle.putBoolean("isCollect", isCollect);
			commentBundle.putInt("thisParentColumnId", theParentColumnId);
			commentBundle.putString("thisParentColumnName", theParentColumnName);
			commentIntent.putExtras(commentBundle);
			startActivity(commentIntent);
			finish();
			}  
		}
		// Reached for every key except the consumed isCommentStatus case, including after the
		// navigation above.
		return super.onKeyDown(keyCode, event);
	}
}
