/*
 * Runs in the background to cycle advertisements and hand each one to the UI through a Handler.
 * After an initial delay, run reads the ad configuration into readApp.adDataListShow, one
 * AdInfoBean per column. It then walks every entry, or only the one matching columnId, and
 * setAdDetials loads that entry's ad list, refreshes it by version and shows each ad with a pause
 * between them. Each ad's image comes from the cache or the network, and a ready ad is posted as
 * message 0 carrying an AdShowBean. Any failure, missing data or a cleared readApp.isAdThread
 * posts message -1, and the shared list entries carry version, count and show index from one call
 * to the next.
 */
package com.galvovex.fuzhouwb.thread;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.galvovex.fuzhouwb.R;
import com.galvovex.fuzhouwb.ReaderApplication;
import com.galvovex.fuzhouwb.bean.AdConfigBean;
import com.galvovex.fuzhouwb.bean.AdInfoBean;
import com.galvovex.fuzhouwb.bean.AdShowBean;
import com.galvovex.fuzhouwb.common.AsyncImageLoader;
import com.galvovex.fuzhouwb.common.CacheUtils;
import com.galvovex.fuzhouwb.common.FileUtils;
import com.galvovex.fuzhouwb.common.MapUtils;
import com.galvovex.fuzhouwb.common.ReaderHelper;
import com.galvovex.mobile.common.InfoHelper;
import com.galvovex.mobile.common.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class AdInfoThread extends Thread {
		private Context mContext = null;
		private Handler mHandler = null;
		private ReaderApplication readApp = null;
		/**
		 * When true, setAdDetials resumes each column's ads from the stored show index and records
		 * its progress; when false it always starts from the first ad.
		 */
		private boolean isContinuation = false;
		/**
		 * When true, only the entry whose column ID equals columnId is shown, and a -1 message
		 * follows only if no entry matches.
		 */
		private boolean isByColumnId = false;
		private int columnId = 0;
		/**
		 * Milliseconds to sleep after each ad is posted, so it sets how long one ad stays before
		 * the next is sent.
		 */
		private int iAdShowTime = 0;
		/**
		 * Milliseconds run sleeps before reading any configuration.
		 */
		private int iTime = 0;
		private AsyncImageLoader asyncImageLoader=null ;//异步加载图片
		public AdInfoThread(Context context,int iTime,int iAdShowTime,boolean isContinuation,boolean isByColumnId,int columnId,Handler handler,ReaderApplication readApp){
			super();
			this.mContext = context;  
			this.mHandler = handler;
			this.readApp = readApp;
			this.isContinuation = isContinuation;
			this.isByColumnId = isByColumnId;
			this.columnId = columnId;
			this.iAdShowTime = iAdShowTime;
			this.iTime	=	iTime;
			asyncImageLoader =	new	AsyncImageLoader(mContext) ;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public void run() 
		{
			try {
				//进程睡眠ms
				Thread.currentThread().sleep(iTime);
			
				//初始化广告（以栏目为单位），即：显示哪些栏目的广告
				ArrayList<HashMap<String, String>> dataList = ReaderHelper.getAdConfig(mContext);
				if(dataList  != null){
					int adListSize = dataList.size();
					HashMap<String, String> adMap = null;
					AdInfoBean adInfoBean = null;
					for(int i=0;i<adListSize;i++){
						adMap = dataList.get(i);
						adInfoBean = new AdInfoBean();
						adInfoBean.setiColumnId(MapUtils.getInteger(adMap, "ColumnId"));
						adInfoBean.setiAdColumnId(MapUtils.getInteger(adMap, "AdvertColumnId"));
						// Entries are inserted at position i, so later lookups by j and by index
						// rely on list positions matching dataList positions.
						readApp.adDataListShow.add(i, adInfoBean);
					}
					//如果不是详细的栏目ID，则循环整个广告
					if(!isByColumnId){
						for(int j=0;j<adListSize;j++){
							if(readApp.isAdThread){
								//获取广告的基础信息
								AdInfoBean mAdBean = readApp.adDataListShow.get(j);
								//根据广告所在的显示位置，判断显示的广告是第几个
								switch(mAdBean.getiAdCount()-mAdBean.getiAdShowIndex()){
									case 0:
										setAdDetials(j,isContinuation,mAdBean);
										break;
									case 1:
										if(mAdBean.getiAdCount() == 1){
											setAdDetials(j,isContinuation,mAdBean);
										}
										break;
									default:
										if((mAdBean.getiAdCount()-mAdBean.getiAdShowIndex())>1){
											setAdDetials(j,isContinuation,mAdBean);
										}
										break;
								}
							}else{
								// With isAdThread cleared, each remaining entry produces one -1
								// message instead of being shown.
								setAdErro();
							}
						}
						//设置广告异常
						setAdErro();
					}else{
						//根据具体的某个栏目ID，展现广告
						boolean isColumnFound = false;
						for(int j=0;j<adListSize;j++){
							if(readApp.isAdThread){
								AdInfoBean mAdBean = readApp.adDataListShow.get(j);
								if(columnId == mAdBean.getiColumnId()){
									isColumnFound = true;
									switch(mAdBean.getiAdCount()-mAdBean.getiAdShowIndex()){
										case 0:
											setAdDetials(j,isContinuation,mAdBean);
											break;
										case 1:
											if(mAdBean.getiAdCount() == 1){
												setAdDetials(j,isContinuation,mAdBean);
											}
											break;
										default:
											if((mAdBean.getiAdCount()-mAdBean.getiAdShowIndex())>1){
												setAdDetials(j,isContinuation,mAdBean);
											}
											break;
									}
								}
							}
						}
						//该栏目没有广告
						if(!isColumnFound){
							setAdErro();
						}
						return;
					}
				}else{
					setAdErro();
				}
			}catch(Exception ex){
				// Any exception, including an interrupt during a sleep, ends the run after a
				// single -1 message.
				setAdErro();
			}
		}
		
		/**
		 * 获取广告的详细信息
		 * @param index 广告索引
		 * @param isCon 是否为连续滚动
		 * @param mBean 广告
		 */
		private void setAdDetials(int index,boolean isCon,AdInfoBean mBean){
			try {
				// This first read stores the entry's version and count from local data, and
				// downAdDetailsByVersion then sends that version to the server.
				ArrayList<AdConfigBean> adDetails = getAdDetailsMsg(index,mBean.getiAdColumnId(),mBean.getiColumnId());
				AdInfoBean mNewAdBean = readApp.adDataListShow.get(index);
				int iDownFlag = downAdDetailsByVersion(mNewAdBean.getiAdColumnId(),mNewAdBean.getiColumnId(),mNewAdBean.getiAdVersion());
				// A result of 0 from the update call triggers a second read so the list and entry
				// reflect what it stored; any other value, including -1 for no network or a
				// cleared flag, keeps the first read.
				if(iDownFlag == 0){
					adDetails = getAdDetailsMsg(index,mNewAdBean.getiAdColumnId(),mNewAdBean.getiColumnId());
					mNewAdBean = readApp.adDataListShow.get(index);
				}
				if(adDetails != null){
					int adDetialsSize = adDetails.size();
					int iShowIndex = 0;
					AdConfigBean beanDetails = null;
					if(isCon){
						// Resumes at the saved index and writes every index reached back into the
						// shared entry, so a later pass starts where this one stopped; an index at
						// or past the list size shows nothing.
						iShowIndex = mNewAdBean.getiAdShowIndex();
						for(int s= iShowIndex;s<adDetialsSize;s++){
							if(readApp.isAdThread){
								beanDetails = adDetails.get(s);
								mNewAdBean.setiAdShowIndex(s);
								readApp.adDataListShow.set(index, mNewAdBean);
								setAdDetialsShow(mNewAdBean,beanDetails);
								// The sleep comes after each post, so each ad stays for
								// iAdShowTime ms; an interrupt here goes to the catch below.
								Thread.currentThread().sleep(iAdShowTime);
							}else{
								setAdErro();
							}
						}
					}else{
						// Always walks the whole list from 0 and leaves the stored show index
						// untouched.
						for(int s= 0;s<adDetialsSize;s++){
							if(readApp.isAdThread){
								beanDetails = adDetails.get(s);
								setAdDetialsShow(mNewAdBean,beanDetails);
								Thread.currentThread().sleep(iAdShowTime);
							}else{
								setAdErro();
							}
						}
					}
				}
			}catch(Exception ex){
				setAdErro();
			}
		}
		
		/**
		 * 获取广告的详细列表
		 * @param index 广告索引
		 * @param nAdColumnId 广告栏目ID
		 * @param nColumnId 对应的栏目目录ID
		 * @return 广告详细信息列表
		 */
		private ArrayList<AdConfigBean> getAdDetailsMsg(int index,int nAdColumnId,int nColumnId){
			// Returns null when the stored map or its article list is missing; in that case the
			// entry's version and count are reset to 0, so the next update call is made with
			// version 0.
			ArrayList<AdConfigBean> mAdDetailsData = null;
			AdConfigBean mConfigBean = null;
			AdInfoBean mBean = readApp.adDataListShow.get(index);
			HashMap<String, Object> map = ReaderHelper.getColumnAtricalsMap(mContext, nAdColumnId,0,5,FileUtils.getStorePlace(),nColumnId);
			if(map != null){
				int iAdVersion = MapUtils.getInteger(map, "version");
				mBean.setiAdVersion(iAdVersion);
				ArrayList<HashMap<String, String>> dataList = ReaderHelper.getColumnArticalsList(map);
				if(dataList != null){
					mAdDetailsData = new ArrayList<AdConfigBean>();
					int dataListSize = dataList.size();
					// The count stored here is what run compares with the show index on a later
					// pass.
					mBean.setiAdCount(dataListSize);
					HashMap<String, String> mapdata = null;
					for(int k=0;k<dataListSize;k++){
						mConfigBean = new AdConfigBean();
						mapdata = dataList.get(k);
						mConfigBean.setiAdFileId(MapUtils.getInteger(mapdata, "fileId"));
						mConfigBean.setStrAdAttAbstract(MapUtils.getString(mapdata, "attAbstract"));
						mConfigBean.setStrAdContentUrl(MapUtils.getString(mapdata, "contentUrl"));
						mConfigBean.setStrAdImageUrl(MapUtils.getString(mapdata, "imageUrl"));
						mConfigBean.setStrAdPublishtime(MapUtils.getString(mapdata, "publishtime"));
						mConfigBean.setStrAdShareUrl(MapUtils.getString(mapdata, "shareUrl"));
						mConfigBean.setStrAdTitle(MapUtils.getString(mapdata, "title"));
						mConfigBean.setStrAdVideoUrl(MapUtils.getString(mapdata, "videoUrl"));
						mConfigBean.setStrPhoneImageUrl(MapUtils.getString(mapdata, "phoneImageUrl"));
						mConfigBean.setStrAdContentVersion(MapUtils.getString(mapdata, "version"));
						mAdDetailsData.add(k, mConfigBean);
					}
				}else{
					mBean.setiAdVersion(0);
					mBean.setiAdCount(0);
				}
			}else{
				mBean.setiAdVersion(0);
				mBean.setiAdCount(0);
			}
			// The changed bean is written back at the same index, so the shared list holds the
			// current version and count.
			readApp.adDataListShow.set(index, mBean);
			return mAdDetailsData;
		}
		
		/**
		 * 根据版本号更新广告的详细信息
		 * @param nAdColumnId 广告栏目ID
		 * @param nColumnId 对应的栏目目录ID
		 * @param iVersion 版本号
		 * @return 更新结果标志，未更新时为-1
		 */
		private int downAdDetailsByVersion(int nAdColumnId,int nColumnId,int iVersion){
			// Starts at -1, so no network or a cleared isAdThread both return it without making
			// any request.
			int iFlag = -1;
			if(InfoHelper.checkNetWork(mContext)){
				//直接调用增量更新数据的方法
				if(readApp.isAdThread){
					iFlag = ReaderHelper.columnTextFilesDocGenerate(mContext, readApp.columnServer, nAdColumnId, iVersion, 0,0,5,nColumnId);
				}
			}
			return iFlag;
		}
		
		/**
		 * 获取广告的图片的Drawable
		 * @param nAdColumnId 广告的栏目ID
		 * @param nColumnId 对应广告的栏目目录ID
		 * @param imgUrl 广告图标URL
		 * @param imgName 广告图标名称
		 * @return 广告图片，获取失败时为null
		 */
		private Drawable getAdDetailsImg(int nAdColumnId,int nColumnId,String imgUrl,String imgName){
			Drawable mAdDrawable = null;
			//第一步判断广告的URL和名称是否有值,如果都有值，则进行下一步判断
			if(StringUtils.isBlank(imgUrl) == false && StringUtils.isBlank(imgName) == false){
				//如果当前处于可用的状态，则首先在缓存中获取指定的图片
				if(readApp.isAdThread){
					mAdDrawable = CacheUtils.getDrawable(mContext, nAdColumnId, nColumnId, imgName);
				}
				// On a cache miss the image is loaded from the network and saved under the same
				// column IDs and name, so later calls find it in the cache.
				if(mAdDrawable == null){
					//当前处于可用的状态，且缓存中无此图片，则从网络加载图片
					if(readApp.isAdThread){
						mAdDrawable = loadImage(imgUrl);
						if(mAdDrawable != null){
							CacheUtils.saveDrawable(mContext, mContext.getResources(), nAdColumnId, nColumnId, imgName, mAdDrawable);
						}
					}
				}
			}
			return mAdDrawable;
		}
		
		/**
		 * 加载图片
		 * @param imageUrl 图片的网络地址
		 * @return 加载的图片，失败时为null
		 */
		private Drawable loadImage(String imageUrl){
			// Any exception or Error while opening or decoding is swallowed and yields null, and
			// the finally block closes the stream either way; with no network no request is made.
			Drawable mDrawable = null;
			InputStream in = null;
			if(InfoHelper.checkNetWork(mContext)){
				try {
					URL url = new URL(imageUrl);
					in = url.openStream();
					if(in != null){
						mDrawable = Drawable.createFromStream(in, "src");
					}
				} catch (Exception ex) {
					ex.getMessage();
				}catch (Error e) {
				}finally {
					if(in != null){
						try {
							in.close();
						} catch (IOException e) {
						}
					}
				}
			}
			return mDrawable;
		}
		
		/**
		 * 设置广告的详细信息并发送消息
		 * @param mBean 广告的基础信息即:AdInfoBean
		 * @param bean 广告的详细信息即：AdConfigBean
		 */
		private void setAdDetialsShow(AdInfoBean mBean,AdConfigBean bean){
			//第一步：首先获取广告的URL和广告的图片名称
			String strImgUrl = bean.getStrAdImageUrl();
			//第二步：设置获取的URL的最后参数
			if(StringUtils.isBlank(strImgUrl) == false){
				// Size and resolution are appended as extra query parameters with '&'. The full
				// URL is then used both to fetch the image and as its cache name, so a different
				// screenResolution gives a different cache entry.
				strImgUrl += "&size="+mContext.getString(R.string.adImageSize)+"&resolution="+readApp.screenResolution;
			}
			//第三步：获取缓存的图片
			Drawable cacheDrawable = getAdDetailsImg(mBean.getiAdColumnId(),mBean.getiColumnId(),strImgUrl,strImgUrl);
			//如果缓存的图片存在，并且是生成缓存状态，则进行下一步，否则发送异常消息
			if(cacheDrawable != null && readApp.isAdThread){
				//如果广告加载成功，则进行展现广告的操作
				AdShowBean mAdShowBean = new AdShowBean();
				mAdShowBean.setmAdInfoBean(mBean);
				mAdShowBean.setmAdConfigBean(bean);
				mAdShowBean.setmAdDrawable(cacheDrawable);
				// Message what 0 carries the AdShowBean as obj; a missing image or a cleared flag
				// sends -1 instead.
				Message msg = mHandler.obtainMessage(0, mAdShowBean);
				mHandler.sendMessage(msg);
			}else{
				setAdErro();
			}
		}
		
		/**
		 * 发送异常的消息
		 */
		private void setAdErro(){
			// Message -1 carries no object and is sent for every failure and at the end of an
			// all-columns pass.
			Message msg = mHandler.obtainMessage(-1);
			mHandler.sendMessage(msg);
		}
	}
