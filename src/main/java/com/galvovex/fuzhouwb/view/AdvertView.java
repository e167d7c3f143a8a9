/*
 * Shows one rotating advert image inside a linear layout. Timing and selection flags come from XML
 * attributes or from setAdMsg, and showAdInfo or showAdInfoByColumnId passes them to a new
 * AdInfoThread, which reports back through mHandler. Message 0 carries an AdShowBean that
 * setAdItem displays, and message -1 hides the view. Tapping the image opens AdContentViewActivity
 * through the activity stored by the show call. stopAdInfo clears the application-wide isAdThread
 * flag and interrupts the thread.
 */
package com.galvovex.fuzhouwb.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galvovex.fuzhouwb.R;
import com.galvovex.fuzhouwb.ReaderApplication;
import com.galvovex.fuzhouwb.activity.AdContentViewActivity;
import com.galvovex.fuzhouwb.bean.AdConfigBean;
import com.galvovex.fuzhouwb.bean.AdInfoBean;
import com.galvovex.fuzhouwb.bean.AdShowBean;
import com.galvovex.fuzhouwb.thread.AdInfoThread;

public class AdvertView extends LinearLayout {
	
	private AdvertView instance = null;
	private Context mContext = null;
	private ReaderApplication readApp = null;
	
	private int iAdShowTime = 0;			//广告轮播时间
	private int iAdTime = 0;				//点击返回时间
	private boolean isAdByColumnId = false;  //是否根据点击的文章的columnId来显示广告
	private boolean isContinuation = true;
	
	private AdInfoThread mAdInfoThread = null;
	private View adItemView = null;
	
	public Activity mActivity = null; 
	
	/**
	 * When the view is built from code, the timings stay 0 until setAdMsg is called.
	 */
	public AdvertView(Context context) {
		super(context);
		initAdInfo(context);
	}
	
	public AdvertView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAdInfo(context);
		getAdMsg(context, attrs);
	}
	
	/**
	 * 功能：初始化数据
	 * @param context
	 */
	private void initAdInfo(Context context){
		
		instance = this;
		mContext = context;
		
		readApp = (ReaderApplication) context.getApplicationContext();
		
		LayoutInflater inflater = LayoutInflater.from(mContext); 
		// With a non-null root, inflate attaches the layout to this view and returns this view, so
		// adItemView.findViewById searches the advert's own children.
		adItemView = inflater.inflate(R.layout.newslist_ad_item, instance);
	}
	
	/**
	 * 功能：设置属性
	 * @param time
	 * @param adShowTime
	 */
	protected void setAdMsg(int time, int adShowTime, boolean isColumnId, boolean continuation){
		// These values only reach a thread started afterwards, because showAdInfo passes them into
		// AdInfoThread's constructor.
		iAdTime = time;
		iAdShowTime = adShowTime;
		isAdByColumnId = isColumnId;
		isContinuation = continuation;
	}
	
	/**
	 * 功能：获取自定义属性值
	 * @param con
	 * @param attrs
	 */
	private void getAdMsg(Context con, AttributeSet attrs){
		TypedArray adArray = con.obtainStyledAttributes(attrs,R.styleable.Advert);

		// Attribute indices 0 to 3 are read by position. Missing time attributes fall back to
		// string resources parsed with Integer.parseInt, which throws if those strings are not
		// numeric.
		iAdTime = adArray.getInt(0, Integer.parseInt(con.getString(R.string.advertTime)));
		iAdShowTime = adArray.getInt(1, Integer.parseInt(con.getString(R.string.advertShowTime)));
		isAdByColumnId = adArray.getBoolean(2, false);
		isContinuation = adArray.getBoolean(3, true);
		adArray.recycle();
	}
	
	/**
	 * 功能：显示广告线程
	 */
	public void showAdInfo( Activity act ){
		mActivity = act;
		readApp.isAdThread = true;
		
		// Column id -1 is passed when no column applies. Each call starts a new thread and
		// replaces mAdInfoThread, so stopAdInfo only reaches the latest one.
		mAdInfoThread = new AdInfoThread(mContext, iAdTime, iAdShowTime, isContinuation, isAdByColumnId, -1, mHandler, readApp);
		mAdInfoThread.start();
	}
	
	/**
	 * 功能：根据ColumnId选择广告线程
	 * @param act
	 * @param cId
	 */
	public void showAdInfoByColumnId( Activity act, int cId ){
		mActivity = act;
		readApp.isAdThread = true;
		
		mAdInfoThread = new AdInfoThread(mContext, iAdTime, iAdShowTime, isContinuation, isAdByColumnId, cId, mHandler, readApp);
		mAdInfoThread.start();
	}
	
	/**
	 * 功能：停止广告线程
	 */
	public void stopAdInfo(){
		try {
			readApp.isAdThread = false;
			// The flag is cleared before the null check, so it goes off even if no thread was ever
			// started.
			if (mAdInfoThread != null) {
					mAdInfoThread.interrupt();
			}
		} catch (Exception e) {
			e.getStackTrace();
		}
	}
	
	/**
	 * 功能：获取结果
	 * @param bean
	 */
	public void setAdItem(AdShowBean bean){
		
		//1：获取数据
		final Drawable imgDrawable = bean.getmAdDrawable();
		final AdInfoBean mInfoBean = bean.getmAdInfoBean();
		final AdConfigBean mConfigBean = bean.getmAdConfigBean();
		
		//2：显示数据
		if (imgDrawable != null) {
				
			// With an image present the view is shown; the else branch hides the whole advert
			// instead of leaving an empty frame.
			instance.setVisibility(View.VISIBLE);
			ImageView mImageView = (ImageView) adItemView.findViewById(R.id.img_ad_pic);
			mImageView.setImageDrawable(imgDrawable);
			//添加点击事件
			mImageView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//跳转Activity
					Intent intent = new Intent();
					intent.setClass(mContext, AdContentViewActivity.class);
					//封装数据
					Bundle mBundle = new Bundle();
					
					mBundle.putInt("columnId", mInfoBean.getiColumnId());
					mBundle.putInt("adColumnId", mInfoBean.getiAdColumnId());
					mBundle.putInt("adFileId", mConfigBean.getiAdFileId());
					
					mBundle.putString("adTitle", mConfigBean.getStrAdTitle());
					mBundle.putString("adAbstract", mConfigBean.getStrAdAttAbstract());
					mBundle.putString("adPublishtime", mConfigBean.getStrAdPublishtime());
					mBundle.putString("adImageUrl", mConfigBean.getStrAdImageUrl());
								
					mBundle.putString("ContentUrl", mConfigBean.getStrAdContentUrl());
					mBundle.putString("adShareUrl", mConfigBean.getStrAdShareUrl());
					mBundle.putString("adPhoneImageUrl", mConfigBean.getStrPhoneImageUrl());
								
					mBundle.putString("adContentVersion", mConfigBean.getStrAdContentVersion());
					
					intent.putExtras(mBundle);
					
					// mActivity must have been set by one of the show methods before a tap, and
					// request code 203 lets that activity recognise the returning result.
					mActivity.startActivityForResult( intent, 203 );
				}
			}
			);
		}else{
			instance.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 功能：更新UI
	 */
	Handler mHandler = new Handler(){
		
		public void handleMessage(Message msg) {
			// The handler is created together with the view, so it runs on the thread that
			// constructed it and lets the worker thread update the UI. Codes other than 0 and -1
			// are ignored.
			switch( msg.what ){
			case 0:
				AdShowBean mAdShowBean = (AdShowBean) msg.obj;
				setAdItem( mAdShowBean );			
				break;
			case -1:
				instance.setVisibility(View.GONE);
				break;
			}
		}
	};
}
