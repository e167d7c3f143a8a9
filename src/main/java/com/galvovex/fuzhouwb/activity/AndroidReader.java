/*
 * Main tabbed screen of the reader: it reads a list of tab items from an XML resource, builds one
 * TabHost tab per item plus a trailing tab for ProgressActivity, and adds a matching row of
 * RadioButtons whose clicks switch tabs and publish the chosen item to ReaderApplication. The
 * title bar is inflated from a configured layout and holds a weather WebView, which an AsyncTask
 * fills after fetching weather for a city code. The selected tab index is saved to the "readerMsg"
 * preferences in onPause and onStop and read back in onCreate and onResume. Static title-bar
 * fields let other classes change the title bar through the static setters once onCreate has run.
 * A launch intent flagged "isTuiS" can also forward straight to NewsContentViewActivity.
 */
package com.galvovex.fuzhouwb.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.fuzhouwb.R;
import com.galvovex.fuzhouwb.ReaderApplication;
import com.galvovex.fuzhouwb.adapter.DataAdapterFactory;
import com.galvovex.fuzhouwb.common.ConfigHelper;
import com.galvovex.fuzhouwb.common.FileUtils;
import com.galvovex.fuzhouwb.common.ReaderHelper;
import com.galvovex.fuzhouwb.common.SharedPreferencesUtils;
import com.galvovex.fuzhouwb.common.XmlParseUtils;
import com.galvovex.fuzhouwb.thread.VerCheckThread;
import com.galvovex.fuzhouwb.util.WebViewUtil;
import com.galvovex.fuzhouwb.weather.DataService;
import com.galvovex.fuzhouwb.weather.LocationUtil;
import com.galvovex.fuzhouwb.weather.WeatherDetailActivity;
import com.galvovex.mobile.common.InfoHelper;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AndroidReader extends TabActivity {
	
	private static final String TAG = "AndroidReader";
	
	/**
	 * Set to this activity in initView; handed to VerCheckThread and DataAdapterFactory.
	 */
	private Activity instance = null;
	/**
	 * Application context from initView, so it stays null until initView has run.
	 */
	private Context mContext = null;
	private RadioGroup radioGroup = null;
	private TabHost mTabHost = null;
	
	private SharedPreferences sharedPreferences = null;
	
	/**
	 * Static views assigned in initTitleView, so any static caller that uses them needs an
	 * instance to have passed onCreate first.
	 */
	public static LinearLayout titleBarView = null;
	public static TextView titleText = null;
	public static View titleProgressView = null;
	public static ImageView logoImageView = null;
	
	public static ImageView titleRefreshBtn = null;
	
	public static Button btnBackColumn = null;
	
	private static FrameLayout refreshBottom;
	private static LinearLayout deleteOptionsLayout;
	public static LinearLayout getDeleteOptionsLayout() {
		return deleteOptionsLayout;
	}

	public static FrameLayout getRefreshBottom() {
		return refreshBottom;
	}

	/**
	 * Weather page and its detail button; the button gets its click listener only in the weather
	 * task's onPostExecute.
	 */
	public static WebView weatherWebView = null;
	public static Button weatherinfo = null;
	private DataService dataService;
	Location location = null;
	private AsyncTask<Void, Void, Void> weatherTask;

	//实现参数持久化
	private int currentTab = 0;
	/**
	 * Id of the current tab's item, mirrored into readApp.thisAttID whenever the tab changes or
	 * the activity resumes.
	 */
	private int currentAttID = 0;
	private String currentTitle = "";
	
	private ArrayList<HashMap<String,String>> itemsList = null;
	private ReaderApplication readApp = null;
	
	private RadioButton initSelected = null;
	
	/**
	 * Parsed from the app_tab_bar string; it picks the ConfigHelper style map, and the value 1
	 * turns on per-tab icon swapping in radioButtonInit and radioButtonClicked.
	 */
	private int tabConfig = 1;
	
	//天气预报默认打开的网页地址
	public static String strWeatherHtml = "file:///data/data/com.galvovex.fuzhouwb/files/FounderReader/localWeatherTemplate/weatherFiles/phone_small.html";
	/**
	 * Filled by the weather task with the value DataService returns, or replaced by the "city"
	 * extra from WeatherDetailActivity; sent back to that activity as "city".
	 */
	private String cityName;
	/**
	 * Static; used as both the title and the share abstract when a push message is opened.
	 */
	public static String title;
	
	private boolean isTuiS = false;
	private Map<String,Object> tuiSData = new HashMap<String,Object>();
	/**
	 * Static push URL; the text after its first "=" becomes the opened file id.
	 */
	public static String tuiSURL = "";
	
   @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.i(TAG, "onCreate");
		
		//去掉默认的头部标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// The no-title request above must come before this call, because Android rejects window
		// features requested after content is set.
		setContentView(R.layout.main);
		
		//---------判断是否是推送消息进入主页面--------------
		
		isTuiS = getIntent().getBooleanExtra("isTuiS", false);
		Log.i(TAG, "AndroidReader===isTuiS===" + isTuiS);
	
		// A non-numeric app_tab_bar value makes parseInt throw and onCreate fail.
		tabConfig = Integer.parseInt(this.getString(R.string.app_tab_bar));
		
		//应用 Application
		readApp = (ReaderApplication)getApplication();
		readApp.addActivity(this);
		
		// Must run before initTitleView and the list loading below, which both use mContext.
		initView();
		initTitleView();
		
		sharedPreferences = this.getSharedPreferences("readerMsg", Activity.MODE_PRIVATE); 
		
		
		// Falls back to tab 0 on first launch, when nothing has been saved yet.
		currentTab = sharedPreferences.getInt("currentTab", 0);
		
		//判断是否加载第三级目录
		if(readApp.isColumnThree){
			// Each item is a map with the keys id, title, icon, iconselect, name and activity, as
			// read below.
			itemsList = XmlParseUtils.getList(mContext, R.xml.list_toolbar_group, "item");
		} else {
			itemsList = XmlParseUtils.getList(mContext, R.xml.list_toolbar, "item");	
		}
		
		// The saved index must be below itemsList.size(); for example a stored 5 with only 4 items
		// throws here.
		currentAttID = Integer.parseInt(itemsList.get(currentTab).get("id").toString());
		// The title key holds a string resource name, resolved to its id through InfoHelper and
		// then to text.
		currentTitle = getString(InfoHelper.getStringID(mContext, itemsList.get(currentTab).get("title").toString()));
		
		readApp.thisAttID = currentAttID;
		readApp.thisAttName = currentTitle;
		
		// Tabs are built before radio buttons so that tab i and radio child i describe the same
		// item.
		initTabHost();
		initRadioGroup();
		
		mTabHost.setCurrentTab(currentTab);
		// Relies on initRadioGroup adding exactly one button per item in list order.
		initSelected = (RadioButton)radioGroup.getChildAt(currentTab);
		initSelected.setChecked(true);	
		
		if(titleText != null){
			titleText.setText(currentTitle);
		}
		
		// The tab titled "更多" has no refresh button.
		if ("更多".equals(currentTitle)) {
			if (titleRefreshBtn!=null) titleRefreshBtn.setVisibility(View.GONE);
		}
		
		// 首次启动检测网络
		ReaderHelper.netWorkCheck(mContext);
		
		//版本检测
		new VerCheckThread(instance, mContext, sharedPreferences).start();
	
		
		//---若为推送打开，并且tuiSData存在内容则直接跳转到详情页面---
		if(isTuiS && tuiSURL != null && !tuiSURL.equals("") && tuiSData != null){
			
			Log.i(TAG, "AndroidReader===tuiSData===" + tuiSData);
			
			// For a URL ending "?id=123" this yields "123"; with no "=" indexOf returns -1 and
			// substring(0) keeps the whole URL.
			String theNewsID = tuiSURL.substring(tuiSURL.indexOf("=")+1);
			
			Bundle bundle = new Bundle();
			bundle.putString("fileId", theNewsID);
			bundle.putString("imageUrl", "");
			bundle.putString("columnId", readApp.thisColumnID + "");
			// The content screen is told it holds a single item at position 0.
			bundle.putInt("totalCounter", 1);
			bundle.putInt("currentID", 0);
			bundle.putInt("thisParentColumnId", 0);
			bundle.putString("thisParentColumnName", "");
			bundle.putString("theTitle", AndroidReader.title);
			bundle.putString("theAbstract", AndroidReader.title); //转发内容 默认取标题
			bundle.putString("theShareUrl", "");
			bundle.putString("theContentUrl", AndroidReader.tuiSURL);
			bundle.putBoolean("isCollect", false);
			bundle.putBoolean("isTuiS", true);
			
			Intent intent = new Intent();
			intent.putExtras(bundle);
			intent.setClass(AndroidReader.this, NewsContentViewActivity.class);
			startActivity(intent);
			
		}
	}
	
   @Override
   protected void onPause() {
	   super.onPause();
	   Log.i(TAG, "onPause");
	   // The same three values are saved again in onStop; only currentTab is read back in this
	   // class.
	   MobclickAgent.onPause(this);
		
		//持久参数
		HashMap<String,Object> map = new HashMap<String,Object>();
		map.put("currentTab",currentTab);
		map.put("currentAttID",currentAttID);
		map.put("currentAttName",currentTitle);
		SharedPreferencesUtils.sharedPreferencesSave(sharedPreferences, map);
	}
   
	@Override
	protected void onResume() {
		super.onResume();
		
		Log.i(TAG, "onResume");
		MobclickAgent.onResume(this);
		
		// Reads back the tab saved in onPause; currentAttID is not reloaded, so its in-memory
		// value is pushed to readApp below.
		currentTab = sharedPreferences.getInt("currentTab", 0);
		
		mTabHost.setCurrentTab(currentTab);
		initSelected = (RadioButton)radioGroup.getChildAt(currentTab);
		initSelected.setChecked(true);
		
		readApp.thisAttID = currentAttID;
		readApp.thisAttName = currentTitle;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		Log.i(TAG, "onStart");
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		Log.i(TAG, "onRestart");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		Log.i(TAG, "onStop");
		
		//持久参数
		HashMap<String,Object> map = new HashMap<String,Object>();
		map.put("currentTab",currentTab);
		map.put("currentAttID",currentAttID);
		map.put("currentAttName",currentTitle);
		SharedPreferencesUtils.sharedPreferencesSave(sharedPreferences, map);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		Log.i(TAG, "onDestroy");
	}
	
	private void initView(){
		instance = this;
		mContext = getApplicationContext();
		
		mTabHost = this.getTabHost();
		radioGroup = (RadioGroup) this.findViewById(R.id.main_tab);
	}
	
	private void initTitleView(){
		
		//标题栏的布局加载
		titleBarView = (LinearLayout)findViewById(R.id.title_bar);
		
		// The layout name comes from the app_title_bar string, is resolved to an id by InfoHelper,
		// and is given title_bar's own width and height.
		titleBarView.addView(makeView(InfoHelper.getLayoutID(mContext, this.getString(R.string.app_title_bar))), 
				new LinearLayout.LayoutParams(titleBarView.getLayoutParams().width,titleBarView.getLayoutParams().height));
		
		
		titleRefreshBtn= (ImageView)titleBarView.findViewById(R.id.title_bar_refresh);
		titleProgressView = titleBarView.findViewById(R.id.title_bar_progress_view);
		
		//加载天气预报的WebView
		weatherWebView = (WebView)titleBarView.findViewById(R.id.weatherWebView);
		WebSettings webSettings = weatherWebView.getSettings();
		//重写webview分辨率适配
		WebSettings.ZoomDensity zoomDensity = WebViewUtil.getWebViewZoomDensity(mContext);
		webSettings.setDefaultZoom(zoomDensity);
		
		//设置背景为透明
		weatherWebView.setBackgroundColor(Color.TRANSPARENT);
		weatherWebView.setHorizontalScrollBarEnabled(false);
		weatherWebView.setVerticalScrollBarEnabled(false);
		weatherWebView.setInitialScale(100);//初始缩放比例
		webSettings.setLoadWithOverviewMode(true);//根据内容缩放
		webSettings.setUseWideViewPort(true);
		webSettings.setJavaScriptEnabled(true);//设置webview支持javascript
		webSettings.setTextSize(WebSettings.TextSize.LARGER);
		
		weatherinfo = (Button)titleBarView.findViewById(R.id.weatherinfo);

		dataService = new DataService();
		// onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker, so
		// the network fetch stays off the UI thread while the WebView and button are only touched
		// on it.
		weatherTask = new AsyncTask<Void, Void, Void>() {
			 @Override  
			  protected void onPreExecute() {  
				location = LocationUtil.getLocation(AndroidReader.this);
			}  

			@Override
			protected Void doInBackground(Void... params) { 
				String cityCode = "";
				// A non-empty ReaderApplication.cityCode wins; otherwise the cityCodeDefault
				// resource is used.
				if (!"".equals(ReaderApplication.cityCode)) {
					cityCode = ReaderApplication.cityCode;
				} else {
					cityCode = mContext.getString(R.string.cityCodeDefault);
				}
				Log.i(TAG, "cityCode:--------------->" + cityCode);
				cityName = dataService.getNetWeatherInfo(cityCode);
				Log.i(TAG, "cityName:--------------->" + cityName);
				return null;
			}

		
			@Override
			protected void onPostExecute(Void result) {  
				// Called before loadUrl so whatever it extracts is in place when the page is
				// requested.
				ReaderHelper.Unzip(mContext,FileUtils.getStorePlace(),1);
	            weatherWebView.loadUrl(strWeatherHtml);//天气预报
	            
	            //气象详情
	            weatherinfo.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v){
						Intent whdetail =new Intent();
						Bundle data =new Bundle();	
						data.putString("city",cityName);
						whdetail.putExtras(data);				
						whdetail.setClass(AndroidReader.this,
								WeatherDetailActivity.class);;
						// Request code 100; onActivityResult switches only on the result code, so
						// the request code is not checked.
						startActivityForResult(whdetail, 100);
					}	                	
	            });
			}
		};
		weatherTask.execute();
		
		// 获取城市列表版本信息并与本地数据比较，不同则重新获取
		Thread cityListThread = new Thread() {
			public void run() {
				//判断本地城市列表文件版本是否为最新
				if(!dataService.isHeadVersion()) {
					Log.i(TAG, "get new city list");
					dataService.getCityListFromNet();
					dataService.getCityListVersion();
				}
			}
		};
		cityListThread.start();
		
		
		titleText = (TextView)titleBarView.findViewById(R.id.title_bar_text);
		logoImageView = (ImageView)titleBarView.findViewById(R.id.title_bar_image);
		// In three-level column mode the logo starts visible and the back button hidden;
		// btnBackColumn is assigned only in this mode.
		if(readApp.isColumnThree){
			logoImageView.setVisibility(View.VISIBLE);
			btnBackColumn = (Button)titleBarView.findViewById(R.id.btn_back_columns);
			btnBackColumn.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult");
		
		// Only RESULT_OK is handled, and then data must carry a "city" extra.
		switch (resultCode) {
			case RESULT_OK:
				cityName = data.getExtras().getString("city");
				Log.i(TAG, "onActivityResult---cityName:--->" + cityName);
				new Thread() {  
					public void run() {  
						try {  
							// Waits two seconds off the UI thread, then posts the refresh through
							// runOnUiThread because the WebView may only be touched on the UI
							// thread.
							Thread.currentThread().sleep(2000);  
						} catch (InterruptedException e) {  
							e.printStackTrace();  
						}  
						// 更新界面上的天气显示  
						runOnUiThread(new Runnable() {  
							@Override  
							public void run() { 
								refreshWeatherInfo();
							}  
						});  
					}  
				}.start();  
				break;
		default:
			break;
		}
	}
	 
	private void refreshWeatherInfo() {
		Log.i(TAG, "refreshWeatherInfo");
		weatherWebView.reload();
		Toast.makeText(this, "当前已是最新天气",Toast.LENGTH_LONG).show();
	}
	
	/**
	 * A negative attID gives a bare intent for the class; otherwise the id travels as the string
	 * extra "thisAttID", and CLEAR_TOP is added in three-level column mode.
	 */
	private Intent getIntent(int attID,Class<?> clazz) {
		Intent firstIntent;
		if (attID < 0) {
			firstIntent = new Intent();
			firstIntent.setClass(this,clazz);
		}else {
			firstIntent = new Intent();

			Bundle myBundle = new Bundle();

			myBundle.putString("thisAttID", String.valueOf(attID));

			firstIntent.putExtras(myBundle);
			firstIntent.setClass(this,clazz);
			if (readApp.isColumnThree) {
				firstIntent
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
		}
		return firstIntent;
	}
	
	/**
	 * 初始化TabHost
	 */
	private void initTabHost(){
		String title;
		
		// Each item's activity class is loaded by name; a bad id or class name is caught and
		// printed and that item gets no tab.
		for(int i=0;i<itemsList.size();i++){
			title = getString(InfoHelper.getStringID(mContext, 
					itemsList.get(i).get("title").toString()));
			
			int resID = InfoHelper.getResID(mContext, itemsList.get(i).get("icon"));
			
			try {
				mTabHost.addTab(buildTabSpec(itemsList.get(i).get("name"), title, resID, 
						getIntent(Integer.parseInt(itemsList.get(i).get("id").toString()), 
								Class.forName(itemsList.get(i).get("activity")))
						));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		//新添加的详情tabhost，没有图标，用来替换ContentView
		mTabHost.addTab(buildTabSpecNotIcon("0", "progress", getIntent(-1,ProgressActivity.class)));

		
	}
	
	/**
	 * 创建RadioBnutton
	 */
	private void initRadioGroup() {
		// One Intent shared by the vote and disclose clicks; each click overwrites its class name
		// before starting it.
		final Intent intent = new Intent();
		
		WindowManager manage = this.getWindowManager();
		Display display = manage.getDefaultDisplay();
		int screenWidth = display.getWidth();
		
		final int itemsSize = itemsList.size();
		
		for ( int i = 0; i < itemsSize; ++i) {
			
			final int theIndex = i;
			
			final int theID = Integer.parseInt(itemsList.get(i).get("id"));
			
			final String title = itemsList.get(i).get("title").toString();
			
			
			final String name =itemsList.get(i).get("name").toString();
			Log.i(TAG, "点击的name===" + name);
			final String className = itemsList.get(i).get("activity").toString();
			final String icon = itemsList.get(i).get("icon").toString();
			final String iconSelected = itemsList.get(i).get("iconselect").toString();
			
			//动态加载图标餐单文本
			String theTitle = getString(InfoHelper.getStringID(mContext, title));
			//新建radioButton
			final RadioButton radioButton = (RadioButton)getLayoutInflater().inflate(((Integer)ConfigHelper.getConfigMap(tabConfig).get("itemLayoutXml")).intValue(), null);
			//设置RadioButton属性
			radioButton.setTag(i);
			radioButton.setText(theTitle);
			radioButton.setBackgroundResource(((Integer)ConfigHelper.getConfigMap(tabConfig).get("itemDrawableXml")).intValue());
			
			// Spreads buttons across the screen with integer division, e.g. 720 px over 5 items
			// gives a minimum width of 144.
			radioButton.setMinWidth(screenWidth/itemsSize);
			
			//动态加载图标
			radioButtonInit(radioButton, theIndex, icon, iconSelected);
			//回调函数
			RadioButton.OnClickListener radioListener = new RadioButton.OnClickListener() {
				
				public void onClick(View view) {
					//用名字判断是否点击投票或爆料页面，这两项直接打开对应页面
					if(name.equals("vote")) {
						Log.i(TAG, "点击了投票");
						intent.setClassName(mContext, className);
						startActivity(intent);
					}else if(name.equals("disclose")){
						Log.i(TAG, "点击了爆料");
						intent.setClassName(mContext, className);
						startActivity(intent);
					} else {
						if(readApp.isColumnThree){
							// Jumps to the progress tab first, then to the chosen tab below.
							mTabHost.setCurrentTab(itemsList.size());
							logoImageView.setVisibility(View.VISIBLE);
							btnBackColumn = (Button)titleBarView.findViewById(R.id.btn_back_columns);
							btnBackColumn.setVisibility(View.GONE);
						}
						//符合参数的修改
						currentTab = theIndex;
						currentAttID = theID;
						currentTitle = getString(InfoHelper.getStringID(mContext, title));
						
						readApp.thisAttID = theID;
						readApp.thisAttName = currentTitle;
						//加载该栏目的当前的新闻数量
						readApp.currentCounter = DataAdapterFactory.getDataList(instance, readApp.thisAttID).size();
						
						// Must follow the currentTab assignment, since radioButtonClicked compares
						// each index with currentTab.
						radioButtonClicked(radioButton, itemsSize, theIndex);
						//处理后切换
						mTabHost.setCurrentTab(currentTab);
						
						if(titleText != null){
							titleText.setText(currentTitle);
						}
						
						if (titleRefreshBtn != null) {
							// Uses INVISIBLE here, where onCreate uses GONE.
							titleRefreshBtn.setVisibility("更多".equals(currentTitle) ? View.INVISIBLE : View.VISIBLE);
						}
						
					}
				}
			};
			
			radioButton.setOnClickListener(radioListener);
			radioGroup.addView(radioButton);
		}
	}
	
	/**
	 * With tabConfig 1 the button at currentTab gets the itemIconOn background and its iconselect
	 * image, and the others get itemIconOff and their plain icon; with other configs only the
	 * selected button gets itemIconOn, and every button shows its plain icon.
	 */
	private void radioButtonInit(RadioButton radioButton,int theIndex ,
			String icon,String iconSelected){
		if(tabConfig == 1){
			if (theIndex==currentTab) {
				radioButton.setBackgroundResource(((Integer)ConfigHelper.getConfigMap(tabConfig).get("itemIconOn")).intValue());
				radioButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(InfoHelper.getResID(mContext, iconSelected)), null, null);
			} else {
				radioButton.setBackgroundResource(((Integer)ConfigHelper.getConfigMap(tabConfig).get("itemIconOff")).intValue());
				radioButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(InfoHelper.getResID(mContext, icon)), null, null);
			}
		}else{
			if (theIndex==currentTab) {
				radioButton.setBackgroundResource(((Integer)ConfigHelper.getConfigMap(tabConfig).get("itemIconOn")).intValue());
			}
			radioButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(InfoHelper.getResID(mContext, icon)), null, null);
		}
	}
	
	/**
	 * With tabConfig 1 the clicked button is marked on and every other index is reset to off; with
	 * other configs only the button checked at startup or resume gets its itemDrawableXml
	 * background back.
	 */
	private void radioButtonClicked(RadioButton radioButton,int itemsSize,int theIndex){
		if(tabConfig == 1){
			radioButton.setBackgroundResource(((Integer)ConfigHelper.getConfigMap(tabConfig).get("itemIconOn")).intValue());
			radioButton.setCompoundDrawablesWithIntrinsicBounds(null, 
					getResources().getDrawable(InfoHelper.getResID(mContext, itemsList.get(theIndex).get("iconselect"))), 
					null, null);
			
			for (int i = 0; i < itemsSize; i++) {
				if(i!=currentTab){
					RadioButton member = (RadioButton)radioGroup.getChildAt(i);
					member.setBackgroundResource(((Integer)ConfigHelper.getConfigMap(tabConfig).get("itemIconOff")).intValue());
					member.setCompoundDrawablesWithIntrinsicBounds(null, 
							getResources().getDrawable(InfoHelper.getResID(mContext, itemsList.get(i).get("icon"))), 
							null, null);
				}
			}
		}else{
			initSelected.setBackgroundResource(((Integer)ConfigHelper.getConfigMap(tabConfig).get("itemDrawableXml")).intValue());
		}
	}
	
	/**
	 * The tab's content is the given Intent, so TabActivity starts that activity inside the tab.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, String str,	int resIcon, Intent content) {
		return mTabHost.newTabSpec(tag).setIndicator(str,getResources().getDrawable(resIcon)).setContent(content);
	}
	
	private TabHost.TabSpec buildTabSpecNotIcon(String tag, String str,Intent content) {
		return mTabHost.newTabSpec(tag).setIndicator(str).setContent(content);
	}
	
	public static void progressBarDisplay(boolean isDisplay,String title){
	}
	
	/**
	 * Uses the static views, so it needs onCreate to have run in three-level column mode, where
	 * btnBackColumn is assigned; it shows the logo and hides the back button.
	 */
	public static void setColumnSecond(String strName){
		btnBackColumn.setVisibility(View.GONE);
		logoImageView.setVisibility(View.VISIBLE);
		titleText.setText(strName);
	}
	
	/**
	 * The reverse of setColumnSecond: it hides the logo and shows the back button.
	 */
	public static void setColumnThreed(String strName){
		titleText.setText(strName);
		logoImageView.setVisibility(View.GONE);
		btnBackColumn.setVisibility(View.VISIBLE);
	}

	/**
	 * Inflates without a parent; initTitleView attaches the result to the title bar with explicit
	 * layout params.
	 */
	private View makeView(int layoutID){
	    return View.inflate(this, layoutID, null);
	}

}
