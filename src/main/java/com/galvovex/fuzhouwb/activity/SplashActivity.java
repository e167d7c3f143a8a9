/*
 * Runs the launch screen: it shows server-configured splash pictures, GIFs and videos in turn
 * while a second thread refreshes server and app configuration, then opens AndroidReader.
 * ScreenChangeRunnable walks the splash pages off the UI thread. It posts each page to backHandler
 * and polls volatile flags every SLEEP_TIME ms until the handler's timer, the video's completion
 * listener or the skip button marks the page done. SplashThread downloads configuration and column
 * data, then waits until the splash flags are set and the activity is not paused before starting
 * AndroidReader and finishing. onPause and onResume keep the video position and the paused state
 * that these threads read.
 */
package com.galvovex.fuzhouwb.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.sharesdk.framework.AbstractWeibo;

import com.galvovex.fuzhouwb.R;
import com.galvovex.fuzhouwb.ReaderApplication;
import com.galvovex.fuzhouwb.bean.AppConfig;
import com.galvovex.fuzhouwb.bean.Column;
import com.galvovex.fuzhouwb.bean.Config;
import com.galvovex.fuzhouwb.bean.SplashPage;
import com.galvovex.fuzhouwb.common.FileUtils;
import com.galvovex.fuzhouwb.common.ReaderHelper;
import com.galvovex.fuzhouwb.common.SplashUtils;
import com.galvovex.fuzhouwb.common.XmlParseUtils;
import com.galvovex.fuzhouwb.gifview.GifView;
import com.galvovex.fuzhouwb.view.VideoView;
import com.galvovex.mobile.common.InfoHelper;
import com.galvovex.mobile.common.StringUtils;
import com.igexin.slavesdk.MessageManager;
import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends BaseActivity {

	private static final String TAG = "SplashActivity";
	/**
	 * Poll interval in milliseconds for every wait loop in both background threads.
	 */
	private static final long SLEEP_TIME = 50L;
	
	/**
	 * PICTURE and VIDEO are compared with SplashPage.getPageType(); the BACK_ values are the
	 * message codes that backHandler switches on.
	 */
	private final int PICTURE = 1, VIDEO = 2, BACK_JPG_PNG = 5, BACK_GIF = 6, BACK_VIDEO = 7;
	private GifView gifView;
	private VideoView videoView;
	private ImageView imageView;
	//base变量
	private static int position = -1;
	/**
	 * Loaded from preferences in onCreate, falling back to the first toolbar item when it is 0;
	 * SplashThread fetches the column tree only when it is above zero.
	 */
	private int currentAttID = 0;
	//标志变量
	private volatile boolean isClickSkipButton, isScreenChangeOver = false, isShowVideoOver = false, isShowImageOver = false;
	private volatile int videoDuration;
	/**
	 * True between onPause and onResume; SplashThread does not leave its wait while it is set, so
	 * AndroidReader is not started from a paused splash screen.
	 */
	private volatile boolean isCutOut = false;
	private ProgressBar progressBar;
	private Button skipButton;
	public static boolean firstOpenApp = true;
	//推送标志，传给AndroidReader
	private boolean isTuiS = false;

	/**
	 * Runs on its own thread started in onCreate and shows pages one at a time: it hands each page
	 * to backHandler and blocks until that page's done flag is set.
	 */
	private class ScreenChangeRunnable implements Runnable{
		public void run(){
			// The base address comes from the splash.server system property when it is set, and
			// the app id is added as a query parameter.
			String splashUrl = System.getProperty("splash.server", "http://203.0.113.13:8082") + "/appconfig_if/getAppCustomization?appId=" + SplashActivity.this.getString(R.string.app_Id);
			// Pages are parsed from the server response before the download. STORE_PLACE_AUTO is
			// used for parsing, downloading and the file checks below.
			ArrayList<SplashPage> splashPages = SplashUtils.parseSplashPage(mContext, FileUtils.STORE_PLACE_AUTO, splashUrl);
			// Downloads happen only with a network; without one, pages whose files are already
			// stored can still be shown.
			if(InfoHelper.checkNetWork(mContext)){
				SplashUtils.downSplashFiles(mContext, FileUtils.STORE_PLACE_AUTO, splashPages);
			}
			if(splashPages != null && splashPages.size() > 0){
				pageLoop:for(SplashPage splashPage : splashPages) {
					String fileName = splashPage.getFileName();
					// A page whose file is not stored locally, for example because its download
					// failed, is skipped without posting anything.
					if(!SplashUtils.isFileExist(mContext, fileName, FileUtils.STORE_PLACE_AUTO)){
						Log.d(TAG,"for循环continue");
						continue;
					}
					// splashPage was already used above, so storePlace ends up as
					// STORE_PLACE_AUTO, the same place the existence check used.
					int storePlace = FileUtils.STORE_PLACE_PHONE;
					if(splashPage != null){
						storePlace = FileUtils.STORE_PLACE_AUTO;
						fileName = splashPage.getFileName();
					}
					Bitmap image = null;
					Drawable drawableImage;
					byte[] fileBuffer;
					String filePath = "";
					int order = splashPage.getDisplayOrder();
					int pageSize = splashPages.size();
					Log.i(TAG, "order--->"+order+"---pageSize--->"+pageSize);
					long pageDelay = 0; //停留时间
					Message msg = new Message();
					switch (splashPage.getPageType()) {
					case PICTURE:
						// Residence time is parsed as a whole number and carried in arg1; the
						// handler uses it as a Timer delay in milliseconds, so "3000" keeps the
						// page up about three seconds, plus up to one 50 ms poll.
						pageDelay = Integer.parseInt(splashPage.getResidenceTime());
						msg.arg1 = (int) pageDelay;
						// Cleared before the message goes out, so the handler's timer cannot
						// fire before they are.
						isShowImageOver = false;
						isShowVideoOver = false;
						// Only .gif, .png and .jpg picture files post a message. A page with any
						// other extension is skipped.
						if(fileName.endsWith(".gif")){
							Log.i(TAG, "showGif...");
							fileBuffer = SplashUtils.getFileByteArray(mContext, fileName, storePlace);
							msg.what = BACK_GIF;
							msg.obj = fileBuffer;
							backHandler.sendMessage(msg); //显示图片
						}else if(fileName.endsWith(".png") || fileName.endsWith(".jpg")){
							Log.i(TAG, "showImage...");
							image = SplashUtils.getFilePicBitmap(mContext, fileName, storePlace);
							drawableImage = new BitmapDrawable(image);
							msg.what = BACK_JPG_PNG;
							msg.obj = drawableImage;
							backHandler.sendMessage(msg); //显示图片
						}else{
							continue pageLoop;
						}
						// Blocks this thread until the handler's timer sets isShowImageOver; a
						// skip click returns at once, because the skip listener has already set
						// the end flags.
						while(!isShowImageOver) {
							try {
								Thread.sleep(SLEEP_TIME);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							//如果用户点击，则退出启动图片
							if(isClickSkipButton){
								return;
							}
						}
						break;
					case VIDEO:
						// Both flags are reset before posting so a value left from the previous
						// page cannot end this one early.
						isShowImageOver = false;
						isShowVideoOver = false;
						Log.i(TAG, "showVideo...");
						filePath = SplashUtils.getFilePath(mContext, fileName, storePlace);
						msg.what = BACK_VIDEO;
						msg.obj = filePath;
						backHandler.sendMessage(msg); //播放视频
						// Ends when the video's completion listener or the skip button sets
						// isShowVideoOver.
						while(!isShowVideoOver) {
							try {
								Thread.sleep(SLEEP_TIME);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							//如果用户点击，则退出启动视频
							if(isClickSkipButton){
								return;
							}
						}
						break;
					default:
						break;
					}
				}
				// Reached after the last page, or straight away when there are no pages; setting
				// all three flags lets SplashThread stop waiting.
				isScreenChangeOver = true;
				isShowImageOver = true;
				isShowVideoOver = true;
			}else{
				isScreenChangeOver = true;
				isShowImageOver = true;
				isShowVideoOver = true;
			}
		}
	}
	
	/**
	 * Refreshes configuration in fixed steps, each using results of the one before: the global
	 * config supplies configServer, and the app config then supplies siteid and the ad and
	 * template addresses that later downloads need.
	 */
	private class SplashThread extends Thread {

		@Override
		public void run() {
			// Any exception ends the download steps early; the finally block still runs, so the
			// app moves on whether or not the downloads succeeded.
			try {
				//下载报纸列表
				if (InfoHelper.checkNetWork(mContext)) {
					// 一、全局配置文件
					ReaderHelper.globalInterfaceServerConfig(mContext,
							getString(R.string.app_global_address),
							FileUtils.getStorePlace());
					Config config = ReaderHelper.getGlobalInterface(
							mContext, FileUtils.getStorePlace());
					// With no config, the readApp addresses keep the values that onCreate loaded
					// from the stored file.
					if (config != null) {
						// 获取各接口地址
						readApp.pubServer = getString(R.string.app_global_address);
						readApp.columnServer = config.getCmsInterface();
						readApp.commentServer = config.getCommentInterface();
						readApp.disclosureServer = config
								.getDisclosureInterface();
						readApp.voteServer = config.getVoteInterface();
						readApp.uploadServer = config.getUploadInterface();
						readApp.fileServer = config.getFileServerInterface();
						readApp.configServer = config.getConfingInterface();
						readApp.weatherServer = config
								.getWeatherServerInterface();
						Log.i(TAG,"readApp.weatherServer==="+readApp.weatherServer);
						readApp.originalstyleServer = config
								.getOriginalstyleServerInterface();
						readApp.registServer = config
								.getRegistServerInterface();

						// 设置报纸类型ID，取自string.xml
						ReaderApplication.appID = getString(R.string.app_Id);
					}

					// 二、下载APP配置文件
					ReaderHelper.downAppConfigFile(mContext,
							readApp.configServer, ReaderApplication.appID,
							FileUtils.getStorePlace());
					AppConfig appConfig = ReaderHelper.getAppConfigFile(
							mContext, readApp.configServer,
							ReaderApplication.appID,
							FileUtils.getStorePlace());
					if (appConfig != null) {
						ReaderApplication.siteid = appConfig.getSiteId();
						readApp.siteName = appConfig.getSiteName();
						ReaderApplication.CustomerId = appConfig
								.getCustomerId();
						readApp.contentTemplate = appConfig
								.getContentTemplateAddress();
						System.out.println("内容模板：" + readApp.contentTemplate);
						readApp.weatherTemplate = appConfig
								.getWeatherTemplateAddress();
						System.out.println("天气模板:" + readApp.weatherTemplate);
						readApp.adConfigServer = appConfig.getAdConfigAddress();
						readApp.webSiteLinks = appConfig.getWebsiteLinks();
						readApp.weatherForeast = appConfig.getWeatherForeast();
					
						// 投诉：背景图片和投诉电话
						readApp.disclosureBackImage = appConfig.getDisclosureBackImage();
						readApp.disclosurePhone = appConfig.getDisclosurePhone();
						Log.i(TAG,"readApp.disclosureBackImage==="+readApp.disclosureBackImage);
						Log.i(TAG,"readApp.disclosurePhone==="+readApp.disclosurePhone);
					}
					// 三、下载广告配置文件
					if (!StringUtils.isBlank(readApp.adConfigServer)) {
						ReaderHelper.downAdConfigFile(mContext,readApp.adConfigServer,
							FileUtils.getStorePlace());
					}
					// 四、初始化模板
					ReaderHelper.initNewsTemplate(mContext,
							FileUtils.getStorePlace());
					// 五、下载天气模板
					if (!StringUtils.isBlank(readApp.weatherTemplate)) {
						// appID must be a numeric string here, since it is parsed as an int.
						ReaderHelper.downClientTemplateByVersion(mContext,
								Integer.parseInt(ReaderApplication.appID),
								ReaderApplication.siteid, FileUtils.getStorePlace(),
								readApp.weatherTemplate,
								1);
					}
					// 六、下载报纸文件
					if (currentAttID > 0)  {
						// 获取和解析新闻目录树
						ArrayList<Column> cachedColumns = ReaderHelper.getColumnsByAttId(mContext, 
								ReaderApplication.siteid, currentAttID);
						// Stays 0 when no columns are cached for this column id; otherwise the
						// stored version is passed to columnsDocGenerate.
						int lastVersion = 0;
						if (cachedColumns != null && cachedColumns.size() > 0) {
							lastVersion = ReaderHelper.getColumnVersionByType(mContext,
									ReaderApplication.siteid, currentAttID);
						}
						ReaderHelper.columnsDocGenerate(mContext, readApp.columnServer, ReaderApplication.siteid,
								currentAttID, lastVersion);
					}
				}
			} catch (Exception e) {
			} finally {
				// Waits for the splash pages to finish or be skipped and for the activity to be in
				// the foreground; pausing after the last page keeps isCutOut true, so the thread
				// waits until onResume clears it.
				while (!(isScreenChangeOver && isShowVideoOver && isShowImageOver && !isCutOut)) {
					try {
						Thread.sleep(SLEEP_TIME);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				Intent intent = new Intent();
				intent.setClass(SplashActivity.this, AndroidReader.class); //跳转
				// Passes on the push flag read from the launching intent.
				intent.putExtra("isTuiS", isTuiS);
				SplashActivity.this.startActivity(intent);
				SplashActivity.this.finish();
			}
		}
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled
	 * there and may touch the views.
	 */
	private Handler backHandler =  new Handler() {
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			// Every page shown makes the skip button visible; the click listener is attached only
			// the first time.
			skipScreenChange();
			Drawable drawableImage;
			if(msg.what == BACK_JPG_PNG || msg.what == BACK_GIF){//图片与Gif都执行
				long pageDelay = msg.arg1;
				Log.d(TAG, "图片显示时间pageDelay = " + pageDelay);
				// One Timer per picture page: it fires once after arg1 ms, sets the done flags
				// that the page loop polls, and cancels itself so its thread ends.
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						isShowVideoOver = true;
						isShowImageOver = true;
						timer.cancel();
					}
				}, pageDelay);
			}
			switch (msg.what) {
			case BACK_JPG_PNG:
				gifView.setVisibility(View.GONE);
				videoView.setVisibility(View.GONE);
				imageView.setVisibility(View.VISIBLE);
				drawableImage = (Drawable)msg.obj;
				imageView.setBackgroundDrawable(drawableImage);
				break;
			case BACK_GIF:
				gifView.setVisibility(View.VISIBLE);
				imageView.setVisibility(View.GONE);
				videoView.setVisibility(View.GONE);
				gifView.setGifImageType(GifView.GifImageType.COVER);
				// Screen size stored by onCreate before the page thread started.
				gifView.setShowDimension(readApp.screenWidth, readApp.screenHeight);
				gifView.setGifImage((byte[])msg.obj);
				break;
			case BACK_VIDEO:
				imageView.setVisibility(View.GONE);
				gifView.setVisibility(View.GONE);
				videoView.setVisibility(View.VISIBLE);
				videoView.setLayoutParams(new FrameLayout.LayoutParams(readApp.screenWidth, readApp.screenHeight));
				videoView.destroyDrawingCache();
				File video = new File(msg.obj.toString());
				videoView.setVideoPath(video.getAbsolutePath());
				Log.i(TAG, "videoView.setVideoPath(filePath):--->");
				videoView.start();
				Log.i(TAG, "videoView.start():--->");
				// Completion marks the page done, which lets the page loop move on; the duration
				// is only logged.
				videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						//播放器播放完毕时调用
						isShowVideoOver = true;
						isShowImageOver = true;
					    videoDuration = videoView.getDuration();
					    Log.i(TAG, "isShowVideoOver:--->"+isShowVideoOver);
					    Log.i(TAG, "videoDuration:--->"+videoDuration);
					}
				});
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Shows the skip button and installs its listener; the visibility check stops later pages from
	 * installing it again.
	 */
	private void skipScreenChange(){
		if(skipButton.getVisibility() != View.VISIBLE){
			skipButton.setVisibility(View.VISIBLE);
    		skipButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					imageView.setVisibility(View.GONE);
					gifView.setVisibility(View.GONE);
					videoView.setVisibility(View.GONE);
					skipButton.setVisibility(View.GONE);
					// Setting every flag releases both waiting threads: the page loop returns on
					// isClickSkipButton, and SplashThread leaves its wait unless the activity is
					// paused.
					isShowVideoOver = true;
					isScreenChangeOver = true;
					isShowImageOver = true;
					isClickSkipButton = true;
				}
			});
		}
	}
	
	/**
	 * Order matters: the screen size and views are set before the page thread starts because
	 * backHandler reads them, and currentAttID and the cached config are resolved before
	 * SplashThread runs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate---------");

		// 全屏显示
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.splash);
		
		//初始化
		instance = this;
		//初始化ShareSDK
		AbstractWeibo.initSDK(this);
		
		mContext = this;
		
		readerMsg = getSharedPreferences("readerMsg", MODE_PRIVATE);
		currentAttID = readerMsg.getInt("currentAttID", 0);
		readApp = (ReaderApplication) this.getApplication();
		readApp.addActivity(this);

		//初始化推送SDK
		MessageManager.getInstance().initialize(getApplicationContext());
		
		isTuiS = this.getIntent().getBooleanExtra("isTuiS",false);
		Log.i(TAG, "SplashActivity===isTuiS==="+isTuiS);
		
		// 获取分辨率
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int width = dm.widthPixels;
		int height = dm.heightPixels;

		StringBuffer strB = new StringBuffer();
		strB.append(width).append("*").append(height);
		readApp.screenResolution = strB.toString();

		readApp.screenHeight = height;
		readApp.screenWidth = width;

		//启动页面
		gifView = (GifView) findViewById(R.id.gif);
		imageView = (ImageView) findViewById(R.id.image);
		videoView = (VideoView) findViewById(R.id.videoView);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		skipButton = (Button) findViewById(R.id.skip_bt);
		//新建一个线程切换启动页面
		Thread screenChange = new Thread(new ScreenChangeRunnable());
		// Priority 8 (MAX_PRIORITY 10 minus 2), above the default of 5.
		screenChange.setPriority(Thread.MAX_PRIORITY - 2);
		screenChange.start();
		
		// umeng升级
		MobclickAgent.update(this);
		MobclickAgent.onError(this);

		//拆成3列
		readApp.isColumnThree = mContext.getString(R.string.is_app_columns_three).equals("1");
		
		//初始化栏目id
		if (currentAttID == 0) {
			// Needs list_toolbar to hold at least one item with a numeric id; the first item
			// becomes the default column.
			ArrayList<HashMap<String, String>> itemsList = XmlParseUtils.getList(mContext, R.xml.list_toolbar, "item");
			HashMap<String, String> itemMap = itemsList.get(0);
			currentAttID = Integer.parseInt(itemMap.get("id"));
		} 

		// Reads the config already stored on the device so readApp has addresses even with no
		// network; SplashThread later overwrites them with fresh values.
		Config config = ReaderHelper.getGlobalInterface(mContext, FileUtils.getStorePlace());
		if (config != null) {
			// 获取各接口地址
			readApp.pubServer = getString(R.string.app_global_address);
			Log.i(TAG,"新闻后台服务器地址readApp.pubServer===="+readApp.pubServer);
			readApp.columnServer = config.getCmsInterface();
			Log.i(TAG,"新闻稿件接口readApp.columnServer==="+readApp.columnServer);
			readApp.commentServer = config.getCommentInterface();
			Log.i(TAG,"评论接口readApp.commentServer==="+readApp.commentServer);
			readApp.disclosureServer = config.getDisclosureInterface();
			Log.i(TAG,"报料接口readApp.disclosureServer==="+readApp.disclosureServer);
			readApp.voteServer = config.getVoteInterface();
			readApp.uploadServer = config.getUploadInterface();
			readApp.fileServer = config.getFileServerInterface();
			readApp.configServer = config.getConfingInterface();
			readApp.weatherServer = config.getWeatherServerInterface();
			readApp.originalstyleServer = config.getOriginalstyleServerInterface();
			readApp.registServer = config.getRegistServerInterface();

			//设置客户端类型ID
			ReaderApplication.appID = getString(R.string.app_Id);
		}

		AppConfig appConfig=ReaderHelper.getAppConfigFile(mContext,readApp.configServer,ReaderApplication.appID,
				FileUtils.getStorePlace());
		if (appConfig != null) {
			ReaderApplication.siteid = appConfig.getSiteId();
			readApp.siteName = appConfig.getSiteName();
			ReaderApplication.CustomerId = appConfig.getCustomerId();
			readApp.contentTemplate = appConfig.getContentTemplateAddress();
			readApp.weatherTemplate = appConfig.getWeatherTemplateAddress();
			readApp.webSiteLinks = appConfig.getWebsiteLinks();
			readApp.weatherForeast = appConfig.getWeatherForeast();
		}

		//SplashThread的重点在于下载栏目文件
		new SplashThread().start();

		//启动后台服务
		Intent intent = new Intent();
		// The background service is started by its action name, not by class.
		intent.setAction("com.galvovex.fuzhouwb.service.EmptyService");
		startService(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG, "onStart---------");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume---------");
		MobclickAgent.onResume(this);
		isCutOut = false;
		// position starts at -1 and is static, so only a resume that follows a pause with playback
		// past 0 ms seeks and restarts the video.
		if(position > 0){
			videoView.seekTo(position);
			videoView.start();
			Log.i(TAG, "onResume的位置position = " + position);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause---------");
		MobclickAgent.onPause(this);
		// Holds SplashThread's navigation until onResume clears it.
		isCutOut = true;
		videoView.pause();
		// Saved in a static field so it outlives this activity instance.
		position = videoView.getCurrentPosition();
		Log.i(TAG, "onPause的位置position = " + position);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "onStop---------");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy---------");
		videoView.destroyDrawingCache();
	}
}
