/*
 * Runs a form for submitting a report with an optional image or video attachment. onCreate
 * disables submit and starts ConfigDownThread, which fills readApp.disclosureServer; the handler
 * re-enables submit only once that value is non-blank. Picking an attachment goes from
 * imageChooseItem through onActivityResult and createImgVideo to ImageCreateThread, which sets the
 * shared fields strUploadFile, upLoadBitmap and showBitmap and then posts to imageCreateHandler to
 * update the thumbnail. Submitting runs submitCheck, then getMap, then FeedbackThread, which picks
 * the upload call from those shared fields and reports to handle. The back key and the title back
 * button ask for confirmation while the contact or content field holds text.
 */
package com.galvovex.fuzhouwb.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.galvovex.fuzhouwb.R;
import com.galvovex.fuzhouwb.ReaderApplication;
import com.galvovex.fuzhouwb.bean.Config;
import com.galvovex.fuzhouwb.common.AsyncImageLoader;
import com.galvovex.fuzhouwb.common.CacheUtils;
import com.galvovex.fuzhouwb.common.FileUtils;
import com.galvovex.fuzhouwb.common.ReaderHelper;
import com.galvovex.fuzhouwb.common.ResChooseUtil;
import com.galvovex.mobile.common.DialogUtils;
import com.galvovex.mobile.common.InfoHelper;
import com.galvovex.mobile.common.MediaUtils;
import com.galvovex.mobile.common.StringUtils;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/*
 * 爆料
 */
public class DiscloseActivity extends BaseActivity {	 
	/**
	 * Request codes passed to startActivityForResult and compared against requestCode in
	 * onActivityResult.
	 */
	private static final int REQUEST_CODE_GETIMAGE_BYSDCARD = 0;
	private static final int REQUEST_CODE_GETIMAGE_BYCAMERA = 1;
	private static final int REQUEST_CODE_GETVIDEO_BYSDCARD = 2;
	private static final int REQUEST_CODE_GETVIDEO_BYCAMERA = 3;
	private ImageView imgdeleteView,backImg,imgaddView,thumbnailView;
	private EditText nameEditText,numberEditText,themeEditText,contentEditText;
	private Context mContext = null;
	private ProgressDialog dialog = null;
	private Button submitBtn = null;
	private Bitmap defaultBitmap = null;
	private Bitmap bitmapDefaultVideo = null;
	/**
	 * Attachment state read by FeedbackThread: strUploadFile holds a gallery image or video path,
	 * and upLoadBitmap holds a camera bitmap. ImageCreateThread sets one and clears the other, and
	 * the delete button and the -1 message clear both.
	 */
	private Bitmap upLoadBitmap = null;
	/**
	 * Thumbnail shown by imageCreateHandler; it is written on the worker thread before the message
	 * is posted.
	 */
	private Bitmap showBitmap;
	public String strUploadFile = "";
	public String strMobileIMEI = "";
	protected String TAG = "DiscloseActivity";
	private int theParentColumnId = 0;
	private String theParentColumnName = "";
	private AsyncImageLoader asyncImageLoader = null;
	private Resources res;
	private boolean formImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.visit_baoliao, R.layout.title_back_progress);
        // Missing extras fall back to false, 0 and null respectively.
        formImage = getIntent().getBooleanExtra("formImage",false);
        theParentColumnId = getIntent().getIntExtra("theParentColumnId", 0);
        theParentColumnName = getIntent().getStringExtra("theParentColumnName");
		instance = this;
		mContext = getApplicationContext();
		readApp = (ReaderApplication) this.getApplication();
		readApp.addActivity(instance);
		// The title back button behaves like the hardware back key in onKeyDown: it confirms
		// before leaving when isTextFill is true.
		initTitleView(new DialogUtils.DialogCallBack() {
	
			@Override
			public void callBack() {
				if(isTextFill())
				{
					dialog();
				}else{
					Log.i(TAG, "点击了标题上的返回键");
					DiscloseActivity.this.finish();
				}
			}
		});
		asyncImageLoader = new AsyncImageLoader(mContext);
		initView();
		setBLBackImage();
		titleNameView.setText(getString(R.string.more_disclose));
		// Submit stays grey and unclickable, with the title progress visible, until the handler
		// sees a non-blank disclosureServer.
		submitBtn.setClickable(false);
		submitBtn.setTextColor(Color.GRAY);
		titleProgressView.setVisibility(View.VISIBLE);
		Thread thread = new Thread(new ConfigDownThread());
		thread.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	private void initView() {
		nameEditText = (EditText) findViewById(R.id.BL_ET_name);
		numberEditText = (EditText)findViewById(R.id.BL_ET_tel);
		themeEditText = (EditText)findViewById(R.id.BL_ET_theme);
		contentEditText = (EditText)findViewById(R.id.BL_ET_content);
		thumbnailView = (ImageView)findViewById(R.id.BL_img_vido);
		imgaddView = (ImageView)findViewById(R.id.BL_img_sel);
		imgdeleteView = (ImageView)findViewById(R.id.BL_img_del);
		backImg = (ImageView)findViewById(R.id.img_back_BL);
		// The value prefixes generated upload file names and is passed to both submit calls.
		strMobileIMEI = getIMEI(mContext);
		submitBtn = (Button)findViewById(R.id.BL_btn_sub);
		submitBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{	
				if (submitCheck())
				{
					// The cancelable progress dialog is dismissed by handle when FeedbackThread
					// reports a result.
					dialog = ProgressDialog.show(DiscloseActivity.this, "", getString(R.string.submiting),true,true);
					// getMap runs here on the UI thread, so the form text is captured before the
					// background thread starts.
					Thread thread = new Thread(new FeedbackThread(getMap()));
					thread.start();
				}				
			}
		});
		res = this.getResources();
		// Both placeholders are decoded once: the default image for an empty slot and a fixed
		// player image used as the thumbnail for any video.
		bitmapDefaultVideo = BitmapFactory.decodeResource(this.getResources(), R.drawable.movie_player);
		defaultBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.bl_default_img);
		imgaddView.setOnClickListener(new View.OnClickListener()
		{@Override
			public void onClick(View view)
			{
				// The item indices 0, 1 and 2 select the gallery, camera and video cases in
				// imageChooseItem.
				CharSequence[] items = {"手机相册","手机照相","手机视频"};
				imageChooseItem(items);
			}
		});
		imgdeleteView.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				thumbnailView.setImageBitmap(defaultBitmap);
				imgdeleteView.setVisibility(View.GONE);
				// the removed attachment must not be uploaded any more
				strUploadFile = "";
				upLoadBitmap = null;
			}
		});
	}
 

  	public void imageChooseItem( CharSequence[] items )
	{
  		ResChooseUtil.resourceChoose(instance, "增加素材", items, new ResChooseUtil.CallBack(){

			@Override
			public void doSomeThing(int item) {
				
				// Each case starts a picker whose result comes back to onActivityResult under the
				// matching request code.
				switch(item)
				{
				case 0:
					Intent getImgSD = new Intent(Intent.ACTION_GET_CONTENT);
					getImgSD.setType("image/*");  
					startActivityForResult(getImgSD, REQUEST_CODE_GETIMAGE_BYSDCARD);
					break;
				case 1:
					Intent getImgC = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(getImgC, REQUEST_CODE_GETIMAGE_BYCAMERA);
					break;
				case 2:
					Intent intentVideo = new Intent(Intent.ACTION_GET_CONTENT);
					intentVideo.setType("video/*");  
					Intent wrapperIntent = Intent.createChooser(intentVideo, "");
					startActivityForResult(wrapperIntent, REQUEST_CODE_GETVIDEO_BYSDCARD);
					break;
				  }
			}
  		});
  	}
  	public String fileType;
  	public  Uri uri;
  	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled result or missing data leaves the current attachment unchanged.
		if (resultCode == RESULT_OK)
		{
			if (data != null)
			{
				Uri otherUri;
				String otherAddress = "";
				switch (requestCode)
				{
				case REQUEST_CODE_GETIMAGE_BYSDCARD:	
					otherUri = data.getData();
					// The gallery URI is resolved to a file path, and its extension becomes
					// fileType. The file is attached only if MediaUtils classifies that extension
					// as "photo"; otherwise a toast asks for an image and nothing changes.
					otherAddress = getAbsoluteImagePath(otherUri);
					fileType=FileUtils.getFileFormat(otherAddress);
					if ("photo".equals(MediaUtils.getContentType(fileType)))
					{
						createImgVideo(0,otherAddress,null);
					}
					else
					{
						Toast.makeText(mContext, "请选择图片", Toast.LENGTH_SHORT).show();
					}
					break;
				case REQUEST_CODE_GETIMAGE_BYCAMERA:
					// A capture started without an output URI returns a small bitmap under the
					// "data" extra. There is no file path in that case, so fileType is fixed to
					// jpg for the upload name.
					Bitmap bitmap = (Bitmap) data.getExtras().get("data");
					if (bitmap != null)
					{
						fileType="jpg";
						createImgVideo(1,"",bitmap);
					}
					else
					{
						Toast.makeText(mContext, "请重新启动照相机", Toast.LENGTH_SHORT).show();					
					}
					break;
				case REQUEST_CODE_GETVIDEO_BYSDCARD:
					otherUri = data.getData();
					 // The video's type is not checked here. An empty path is turned into the -1
					 // error case by ImageCreateThread.
					 String otherVideoAddress = getAbsoluteVideoPath(otherUri);
					 fileType=FileUtils.getFileFormat(otherVideoAddress);
					 createImgVideo(2,otherVideoAddress,null);
					 break;
				}
			}
		}
	}
	
	/**
	 * type is 0 for a gallery image, 1 for a camera bitmap and 2 for a video. Thumbnail loading
	 * runs off the UI thread.
	 */
	public void createImgVideo(int type,String strFilePath,Bitmap bitmap)
	{
		Thread threadImgVideo = new Thread(new ImageCreateThread(type,strFilePath,bitmap));
		threadImgVideo.start();
	}
	/**
	 * Cases 0 to 2 show the thumbnail and the delete button. Case -1 drops any attachment and its thumbnail.
	 */
	Handler imageCreateHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// msg.what values come from ImageCreateThread.
			switch (msg.what)
			{
				case 0:
					imgdeleteView.setVisibility(View.VISIBLE);
					thumbnailView.setImageBitmap(showBitmap);
					break;
				case 1:
					imgdeleteView.setVisibility(View.VISIBLE);
					thumbnailView.setImageBitmap(showBitmap);
					break;
				case 2:
					imgdeleteView.setVisibility(View.VISIBLE);
					thumbnailView.setImageBitmap(showBitmap);
					break;
				case -1:
					thumbnailView.setImageBitmap(defaultBitmap);
					imgdeleteView.setVisibility(View.GONE);
					strUploadFile = "";
					upLoadBitmap = null;
					Toast.makeText(mContext, "获取图片出错，请重试", Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};
	
	/**
	 * Maps a video extension to an upload code. For example, "mp4" gives "6" and "3g2" gives "9";
	 * any other extension, image types included, gives an empty string.
	 */
	public String getUploadType(String fileType)
	{
		String flag = "";
		if (fileType.equals("m4v"))
		{
			flag = "5";

		}
		else if (fileType.equals("mp4"))
		{
			flag = "6";

		}
		else if (fileType.equals("mov"))
		{
			flag = "7";

		}
		else if (fileType.equals("3gp"))
		{
			flag = "8";

		}
		else if (fileType.equals("3g2"))
		{
			flag = "9";
		}
		return flag;
	}
	
	/**
	 * Only the contact field and the content field count. A name or a theme alone does not trigger
	 * the leave confirmation.
	 */
	private boolean isTextFill()
	{
		boolean isTextFill = false;
		if (!StringUtils.isBlank(numberEditText.getText().toString())|| !StringUtils.isBlank(contentEditText.getText().toString()))
		{
			isTextFill = true;
		}
		return isTextFill;
	}
	
	/**
	 * 提交前校验输入
	 */
	private boolean submitCheck()
	{
		boolean checkRet = true;
		if (StringUtils.isBlank(numberEditText.getText().toString()))
		{
			Toast.makeText(mContext, getString(R.string.disclose_check_number), Toast.LENGTH_SHORT).show();
			checkRet = false;
		}
		else if (StringUtils.isBlank(contentEditText.getText().toString()))
		{
			Toast.makeText(mContext, getString(R.string.disclose_check_content), Toast.LENGTH_SHORT).show();
			checkRet = false;
		}else if(!StringUtils.isBlank(numberEditText.getText().toString())){
			 String number_text = numberEditText.getEditableText().toString();
			 Pattern patternTel = Pattern.compile("^([0-9|-])+$");
			 Pattern patternEmail = Pattern.compile("^([a-z0-9A-Z]+[-|\\.]?)@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$",Pattern.CASE_INSENSITIVE);
			 Matcher matcherTel = patternTel.matcher(number_text);
			 Matcher matcherEmail = patternEmail.matcher(number_text);
			 if(matcherTel.matches()){
				 checkRet = true;
			 }else if(matcherEmail.matches())
			 {
				 checkRet = true;
			 }else 
			 {
				Toast.makeText(mContext,getString(R.string.disclose_check_number_type),Toast.LENGTH_SHORT).show();
				checkRet = false;
			}
		}
		return checkRet;
	}
	/**
	 * Builds the form parameters. The contact value goes under phoneNumber even when it passed as
	 * an email, while the email parameter is always sent empty and informType is always "1".
	 */
	private ArrayList<NameValuePair> getMap()
	{
		ArrayList<NameValuePair> msgInfo = new ArrayList<NameValuePair>();
		msgInfo.add(new BasicNameValuePair("userName", StringUtils.StringToString(nameEditText.getText().toString())));
		msgInfo.add(new BasicNameValuePair("phoneNumber", StringUtils.StringToString(numberEditText.getText().toString())));
		msgInfo.add(new BasicNameValuePair("email", StringUtils.StringToString("")));		
		msgInfo.add(new BasicNameValuePair("title", StringUtils.StringToString(themeEditText.getText().toString())));
		msgInfo.add(new BasicNameValuePair("content", StringUtils.StringToString(contentEditText.getText().toString())));
		msgInfo.add(new BasicNameValuePair("customerId", ReaderApplication.CustomerId));
		msgInfo.add(new BasicNameValuePair("siteId", String.valueOf(ReaderApplication.siteid)));
		msgInfo.add(new BasicNameValuePair("sourceDevice", mContext.getString(R.string.app_name)));
		msgInfo.add(new BasicNameValuePair("informType", "1"));
		return msgInfo;
	}
	
	/**
	 * Sends the form with the attachment chosen at run time, not when the thread was created.
	 */
	class FeedbackThread implements Runnable
	{
		ArrayList<NameValuePair> info = new ArrayList<NameValuePair>();

		public FeedbackThread(ArrayList<NameValuePair> infoMsg)
		{
			this.info = infoMsg;
		}

		@Override
		public void run()
		{
			boolean res = false;
			if ("".equals(strUploadFile) || strUploadFile == null)
			{
				// A camera bitmap is uploaded under a generated name. With no attachment at all, a
				// null bitmap and the name "0" are sent.
				if (upLoadBitmap != null)
				{
					// The name is IMEI + current millis + "." + fileType. For example, IMEI "123"
					// at millis 1000 with jpg gives "1231000.jpg".
					String fileName = strMobileIMEI + String.valueOf(System.currentTimeMillis()) + "." + fileType;
					res = ReaderHelper.subBLInfo(readApp.disclosureServer, readApp.uploadServer, info, "", upLoadBitmap, fileName, strMobileIMEI);
				}
				else
				{
					res = ReaderHelper.subBLInfo(readApp.disclosureServer, readApp.uploadServer, info, "", null, "0", strMobileIMEI);
				}
			}
			else
			{
				String fileName = strMobileIMEI + String.valueOf(System.currentTimeMillis()) + "." + fileType;
				// A gallery image or video goes through subBLInfo2 with its file path and a
				// generated name built the same way.
				res = ReaderHelper.subBLInfo2(readApp.disclosureServer, readApp.uploadServer, info, strUploadFile, null, fileName, strMobileIMEI);
			}
			
			// The result is posted as 0 for failure and 1 for success.
			if (!res)
			{
				handle.sendEmptyMessage(0);
			}
			else
			{
				handle.sendEmptyMessage(1);
			}
		}
	}
	
	Handler handle = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// dialog is created in the submit click before the submit thread starts, so it exists
			// by the time a result arrives.
			dialog.dismiss();
			// On failure the activity stays open so the user can resubmit. On success it finishes,
			// and the toast still shows because mContext is the application context.
			if (msg.what == 0)
			{
				Toast.makeText(mContext, getString(R.string.disclose_submit_error), Toast.LENGTH_SHORT).show();
			}
			else
			{
				DiscloseActivity.this.finish();
				Toast.makeText(mContext, getString(R.string.disclose_submit_success), Toast.LENGTH_SHORT).show();
			}
			
		}
	};
	
	/**
	 * The constructor stores the bitmap into the outer showBitmap at once, on the calling UI
	 * thread.
	 */
	class ImageCreateThread implements Runnable
	{
		private int type = 0;
		private String strFilePath = "";
		
		public ImageCreateThread(int type,String filePath,Bitmap bitmap)
		{
			this.type = type;
			this.strFilePath = filePath;
			showBitmap = bitmap;
		}
		@Override
		public void run()
		{
			switch (type) {
			case 0:
				// Looks up a mini thumbnail by file name. A null result posts -1, which clears the
				// attachment and shows an error toast.
				showBitmap = loadImgThumbnail(instance,mContext,FileUtils.getFileName(strFilePath),MediaStore.Images.Thumbnails.MINI_KIND);
				if (showBitmap == null)
				{
					imageCreateHandler.sendEmptyMessage(-1);
				}
				else
				{
					imageCreateHandler.sendEmptyMessage(0);
					strUploadFile = strFilePath;
					upLoadBitmap = null;
				}				
				break;
			case 1:
				// The camera bitmap is both the thumbnail and the upload payload; null marks that
				// there is no file path.
				upLoadBitmap = showBitmap;
				strUploadFile = null;
				imageCreateHandler.sendEmptyMessage(1);
				break;
			case 2:
				// An empty video path posts -1. Otherwise the fixed player image stands in as the
				// thumbnail.
				if (strFilePath.length() > 0)
				{
					strUploadFile = strFilePath;
					showBitmap = bitmapDefaultVideo;
					upLoadBitmap = null;
					imageCreateHandler.sendEmptyMessage(2);
				}
				else
				{
					imageCreateHandler.sendEmptyMessage(-1);
					
				}
				break;
			default:
				break;
			}
		}
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The repeat count check means that holding back fires only once. Returning true consumes
		// the key so the activity is not closed by default handling.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
		{
			if(this.isTextFill())
			{
				this.dialog();
			}else{
				this.finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	 	/**
	 	 * Asks the user to confirm leaving. The callback passed to dialogBuilder finishes the
	 	 * activity.
	 	 */
	 	private void dialog()
		{
			String message = getString(R.string.back_dialog_message);
			dialogBuilder(instance, getString(R.string.back_dialog_title), message, new DialogUtils.DialogCallBack()
			{
				@Override
				public void callBack()
				{
					DiscloseActivity.this.finish();
				}
			});
		}
	 	
 		public void setBLBackImage(){
 			// The background image appears only when both the image URL and the phone number are
 			// non-empty, because clicking it offers to call that number. Otherwise the view is
 			// hidden.
 			if (readApp.disclosureBackImage != null && !readApp.disclosureBackImage.equals("")&& readApp.disclosurePhone!=null&&!readApp.disclosurePhone.equals("")){
 				Log.i(TAG, "有背景图片");
 				backImg.setFocusable(true);
 				// A non-null return is applied right away below. The callback applies an image
 				// delivered later and caches it.
 				Drawable catchBackImage = asyncImageLoader.loadDrawable(-1, -1, "discloseBackImage", readApp.disclosureBackImage, new AsyncImageLoader.ImageCallback(){
 					@Override
 					public void imageLoaded(Drawable imageDrawable,  String imageUrl){
 						if (imageDrawable != null)
 						{
 							backImg.setVisibility(View.VISIBLE);
 							backImg.setBackgroundDrawable(imageDrawable);
 							CacheUtils.saveDrawable(mContext, res, -1, -1, imageUrl, imageDrawable);
 						}
 					}
 				});
 				
 				if (catchBackImage != null)
 				{
 					backImg.setVisibility(View.VISIBLE);
 					backImg.setBackgroundDrawable(catchBackImage);
 				}
 				
 				backImg.setOnClickListener(new View.OnClickListener() {
 					
 					@Override
 					public void onClick(View v) {
 						setDialog();
 					}
 				});
 			}else{
 				Log.i(TAG, "没有背景图片");
 				backImg.setVisibility(View.GONE);
 			}
 		}
 		
 		/**
 		 * Shows the phone number, and the positive button dials it with ACTION_CALL, which places
 		 * the call directly.
 		 */
 		public void setDialog()
 		{
 			AlertDialog.Builder builder = new AlertDialog.Builder(instance);
 			builder.setMessage(readApp.disclosurePhone);
 			builder.setPositiveButton("呼叫", new DialogInterface.OnClickListener(){

 				@Override
 				public void onClick(DialogInterface dialog, int which) {
 					dialog.dismiss();
 					uri = Uri.parse("tel:" + readApp.disclosurePhone);
 					Intent intent = new Intent();
 					intent.setAction(Intent.ACTION_CALL); // 设置Action动作类型
 					intent.setData(uri); // 操作Url对象
 					startActivity(intent);
 				}
 			});
 			builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
 			{
 				@Override
 				public void onClick(DialogInterface dialog, int which)
 				{
 					dialog.dismiss();
 				}
 			});
 			builder.show();
 		}

 		Handler handler = new Handler()
 		{
 			@Override
 			public void handleMessage(Message msg)
 			{
 				// msg.what is ignored. If the server is still blank, submit stays disabled and the
 				// progress indicator stays visible for the rest of the screen's life.
 				if(!StringUtils.isBlank(readApp.disclosureServer))
 				{
 					submitBtn.setClickable(true);
 					submitBtn.setTextColor(Color.BLACK);
 					titleProgressView.setVisibility(View.GONE);
 				}
 			}
 		};
 		
 		class ConfigDownThread implements Runnable
 		{
 			@Override
 			public void run()
 			{
 				// Skips the lookup when an earlier run already set the server. Otherwise it uses
 				// the stored config. Only when none is stored and the network is up does it fetch
 				// the global config and read it back.
 				if (StringUtils.isBlank(readApp.disclosureServer))
 				{
 					Config config= ReaderHelper.getGlobalInterface(mContext, FileUtils.getStorePlace());
 					if (InfoHelper.checkNetWork(mContext) && config == null )
 					{
 						ReaderHelper.globalInterfaceServerConfig(mContext, getString(R.string.app_global_address),FileUtils.getStorePlace());
 						Config configData= ReaderHelper.getGlobalInterface(mContext, FileUtils.getStorePlace());
 						if (configData != null)
 						{
 							readApp.disclosureServer = configData.getDisclosureInterface();
 						}
 					}
 					else if (config != null)
 					{
 						readApp.disclosureServer = config.getDisclosureInterface();
 					}
 				}		
 				// The message is sent on every path, so the handler always gets a chance to enable
 				// submit.
 				handler.sendEmptyMessage(-1);
 			}
 		}
 	
}
