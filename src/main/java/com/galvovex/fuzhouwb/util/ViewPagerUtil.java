/*
 * Builds the data for the headline carousel. The constructor resolves the hosting activity, the
 * public image server prefix and a size and resolution query suffix. initHeadline then walks the
 * supplied article maps and collects up to five title-to-image pairs. Images come from
 * AsyncImageLoader: a drawable handed back at once goes into the result, while a download that
 * finishes later is stored through CacheUtils by the callback. Indices of articles placed in the
 * result are appended to removeList, so callers can tell which entries went into the headline.
 */
package com.galvovex.fuzhouwb.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;

import com.galvovex.fuzhouwb.R;
import com.galvovex.fuzhouwb.ReaderApplication;
import com.galvovex.fuzhouwb.common.AsyncImageLoader;
import com.galvovex.fuzhouwb.common.CacheUtils;
import com.galvovex.fuzhouwb.common.MapUtils;
import com.galvovex.mobile.common.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ViewPagerUtil
{
	Activity activity;
	/**上下文对象*/
	Context mContext;
	private static final String TAG = "ViewPagerUtil";
	private ArrayList<HashMap<String, String>> dataList = null;	
	private LayoutInflater inflater = null;
	private String imageTopSize = "&size=";
	private AsyncImageLoader asyncImageLoader = null;
	/**对象存储共用资源**/
	private String pubServer = null;
	/**当前父级栏目ID*/
	private int thisParentColumnId = 0;
	/**当前父级栏目名*/
	private String thisParentColumnName = "";
	private ReaderApplication readApp = null;
	/**下载成功的头条文章索引队列*/
	public ArrayList<Integer> removeList = new ArrayList<Integer>();
	private Resources res = null;
	public ViewPagerUtil(Activity con,ArrayList<HashMap<String, String>> dList,int iParentId,String iParentName)
	{
		//嵌套时使用父Activity
		this.activity=con.getParent()==null?con:con.getParent();
		this.mContext = con;
		inflater = LayoutInflater.from(mContext);
		dataList = dList;
		asyncImageLoader = new AsyncImageLoader(mContext);
		readApp=(ReaderApplication) this.activity.getApplication();
		pubServer=readApp.pubServer;
		this.thisParentColumnId = iParentId;
		this.thisParentColumnName=iParentName;
		// The suffix becomes "&size=" plus the NewsListTopImageSize string plus "&resolution="
		// plus the app's screen resolution, and it is appended to every headline image URL.
		imageTopSize +=con.getString(R.string.NewsListTopImageSize)+"&resolution="+readApp.screenResolution;
		res = con.getResources();
	}

	public  Map<String,Drawable> initHeadline(){

		Map<String,Drawable>  titleImage =new HashMap<String,Drawable>();
		int size= 0;
		if(dataList!= null && (size = dataList.size()) > 0){
			// The cap counts distinct titles in the map, so an article whose title repeats an
			// earlier one overwrites that entry and does not raise the count.
			for(int i=0; i < size && titleImage.size() < 5; i++){
				HashMap<String, String> thisMap = dataList.get(i);
				final int fileID = MapUtils.getInteger(thisMap, "fileId");
				String imageName = MapUtils.getString(thisMap, "imageUrl");
				if(StringUtils.isBlank(imageName)) continue;
				String title = MapUtils.getString(thisMap, "title");

				String imageUrl = imageName;
				// Relative names get the public server prefix, so "/pic/a.jpg" becomes pubServer +
				// "/pic/a.jpg"; any name containing "http" is used as it stands.
				if(imageName.indexOf("http")<0){
					imageUrl=pubServer+imageName;
				}
				if(!StringUtils.isBlank(imageUrl)){
					imageUrl+=imageTopSize;
				}
				Log.i(TAG, "imageUrl--->"+imageUrl);
				Drawable cacheDrawable = asyncImageLoader.loadDrawable(thisParentColumnId , fileID
						, imageUrl, imageUrl
						, new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
                        if(imageDrawable != null){
                            //保存图像到数据库
                            CacheUtils.saveDrawable(mContext,res,thisParentColumnId,fileID, imageUrl, imageDrawable);
                        }
					}
				});
				Log.i(TAG, "cacheDrawable---"+cacheDrawable+"---title---"+title);


				// Only a drawable returned by this call counts. removeList keeps growing across
				// calls because nothing here clears it, and the HashMap keeps no order matching
				// dataList.
				if(cacheDrawable != null && title != null){
					titleImage.put(title, cacheDrawable);
					removeList.add(i);
				}
			}
		}
		return titleImage;
	}
}
