/*
 * Shows the covers of one parent column in a CoverFlow gallery. onCreate shows only a centred
 * ProgressBar, parses the parent column id and starts a worker thread. The thread refreshes column
 * data from the server when the network check passes, then reads the list through DbCrudServer
 * either way and signals the handler. On success the handler swaps in the gallery layout and its
 * listeners; otherwise it shows a toast. The list and the id are static fields shared by the
 * thread, the handler and the listeners.
 */
package com.galvovex.fuzhouwb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.dpsstore.DbCrudServer;
import com.galvovex.fuzhouwb.R;
import com.galvovex.fuzhouwb.ReaderApplication;
import com.galvovex.fuzhouwb.adapter.CoverFlowAdapter;
import com.galvovex.fuzhouwb.bean.ColumnPdf;
import com.galvovex.fuzhouwb.common.ReaderHelper;
import com.galvovex.fuzhouwb.view.CoverFlow;
import com.galvovex.mobile.common.InfoHelper;

import java.util.ArrayList;

public class CoverFlowActivity extends BaseActivity
{
	private String TAG="CoverFlowActivity";
	private CoverFlow galleryFlow;
	private int widthLayout;
	private TextView mTextView;
	public static int theParentColumnId = 0;
	/**
	 * Written by the worker thread before it signals the handler; the adapter and both listeners
	 * index into it by gallery position.
	 */
	public static ArrayList<ColumnPdf> columnpdfList = null;  //当前父类目的pdflist
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// 进度
		ProgressBar bar = new ProgressBar(this);
		FrameLayout layout = new FrameLayout(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.CENTER);
		layout.addView(bar, params);
		
		setContentView(layout);
		
		mContext=CoverFlowActivity.this;
		
		widthLayout = ((ReaderApplication) getApplication()).screenWidth; 
		
		//得到父类目传来的参数
		theParentColumnId = Integer.parseInt(getIntent().getExtras().getString("thisAttID"));
		// theParentColumnId is static, so the value parsed from the string extra "thisAttID" is
		// the one PdfColumnsDownThread sends to the server; Integer.parseInt throws on non-numeric
		// text.
		Log.i(TAG,"CoverFlowActivity===theParentColumnId===="+theParentColumnId);
		
		//更新本地数据库 和  加载主界面
		Thread thread = new Thread(new PdfColumnsDownThread());
		thread.start();
		
	}
	
	// 更新本地数据库
	class PdfColumnsDownThread implements Runnable
	{
		@Override
		public void run()
		{
			// 从服务端下载列表数据1. 获取到原刊点点数据服务器地址
			if(InfoHelper.checkNetWork(mContext))
			{
				
				ReaderApplication readApp = (ReaderApplication) getApplication();
				ReaderHelper.ColumnsOriginalJsonGenerate(mContext, readApp.originalstyleServer,theParentColumnId);				
			}
			
			// Read whether or not the network check passed, so any list DbCrudServer already holds
			// can still fill the gallery.
			columnpdfList = DbCrudServer.getInstance(mContext).getColumnpdfList();//获取数据库中的所有原刊点点
			
			DbCrudServer.getInstance(mContext).getAllIssueData();
			
			// A null or empty list leads to message -1 and a toast, and the progress bar then
			// stays as the content.
			if (columnpdfList == null || columnpdfList.size() == 0)
			{
				handler.sendEmptyMessage(-1);
			}
			else
			{
				//更新界面
				handler.sendEmptyMessage(1);
			}
		}
	}

	Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case 1:
				{
					// Replaces the progress layout; the gallery and text views can only be found
					// after this setContentView.
					setContentView(R.layout.layout_gallery);
					galleryFlow = (CoverFlow) findViewById(R.id.Gallery);
					mTextView = (TextView) findViewById(R.id.ColumnName);
					galleryFlow.setAdapter(new CoverFlowAdapter(mContext,columnpdfList,widthLayout,galleryFlow));
					setOnItemListener();
					break;
				}
					
				case -1:
				{
					//报纸列表为空的情况下
					Toast.makeText(mContext, "网络不给力，请退出重试", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}
	};
	
	private void setOnItemListener()
	{
		galleryFlow.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id)
			{
				Intent intent = new Intent();
				// Passes the clicked entry's journalID and its gallery position to ShelfActivity;
				// this activity is not finished, so it stays on the back stack.
				intent.putExtra("journalID", columnpdfList.get(position).journalID);
				intent.putExtra("position", position);
				intent.setClass(CoverFlowActivity.this, ShelfActivity.class);
				startActivity(intent);
			}
		});
		galleryFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id)
			{
				// Shows the selected cover's journalName in the title text.
				mTextView.setText(columnpdfList.get(position).journalName);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
	}
}
