/*
 * Checks for a newer app version and offers to download and open it. run, on its own thread,
 * fetches the app configuration when the network is up, reads the installed package info, then
 * always posts -1 to handler. handleMessage compares the two versions and shows a confirm dialog
 * when a newer one exists and external storage is mounted. The dialog's callback calls
 * targetAPKGet, which downloads to tempFileName on another thread and opens the file on success.
 */
package com.galvovex.fuzhouwb.thread;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.galvovex.fuzhouwb.R;
import com.galvovex.fuzhouwb.ReaderApplication;
import com.galvovex.fuzhouwb.bean.AppConfig;
import com.galvovex.fuzhouwb.common.FileUtils;
import com.galvovex.fuzhouwb.common.ReaderHelper;
import com.galvovex.fuzhouwb.common.VerUpdateHelper;
import com.galvovex.mobile.common.DialogUtils;
import com.galvovex.mobile.common.InfoHelper;
import com.galvovex.mobile.common.StringUtils;

import java.io.File;

public class VerCheckThread extends Thread {

	private Context mContext = null;

	private ProgressDialog dialog = null; // 进度条

	private String lastestVersion = null; // 最新版本号
	private String lastestVersionUrl = null; // 最新版本下载地址

	private PackageInfo packInfo = null; // 当前包信息

	/**
	 * Built in the constructor from the external storage directory, a separator and the name in
	 * R.string.app_update_temp_file; the download writes to this path and the installer opens the
	 * same path.
	 */
	private String tempFileName = "";

	private ReaderApplication readApp = null;

	private Activity instance = null;

	public VerCheckThread(Activity instance, Context context, SharedPreferences loginMsg) {
		mContext = context;
		this.instance = instance;
		this.dialog = new ProgressDialog(instance);

		StringBuffer tempSB = new StringBuffer();
		tempSB.append(Environment.getExternalStorageDirectory()).append(File.separator).append(context.getString(R.string.app_update_temp_file));
		tempFileName = tempSB.toString();
		readApp = (ReaderApplication) this.instance.getApplication();
	}

	@Override
	public void run() {
		if (InfoHelper.checkNetWork(mContext)) {
			AppConfig appConfig = ReaderHelper.getAppConfigFile(mContext, readApp.configServer, ReaderApplication.appID,FileUtils.getStorePlace());
			if (appConfig != null) {
				lastestVersion = appConfig.getLastestVersion();
				lastestVersionUrl = appConfig.getLastestVersionUrl();
			}
			// 获取当前包的信息
			packInfo = VerUpdateHelper.getVersionCur(mContext);
		}
		// Posted even when the network is down, so the comparison always runs, with null version
		// data in that case.
		handler.sendEmptyMessage(-1);
	}

	/**
	 * 说明：更新升级处理对话框
	 */
	Handler handler = new Handler() {
		// The handler is created while this object is constructed, so this runs on the
		// constructing thread's looper, not on run's thread. A null or non-numeric lastestVersion,
		// as with no network, leaves thelastestVersion at 0 before the comparison.
		public void handleMessage(Message msg) {
			int thelastestVersion = 0;
			try {
				thelastestVersion = Integer.parseInt(lastestVersion);
			} catch (Exception ex) {
			}
			if (VerUpdateHelper.isHighVersionExists(thelastestVersion,packInfo)) {
				// Without mounted storage the user only gets a toast, because the download target
				// is on external storage.
				if(InfoHelper.isSDMounted()){
					DialogUtils.dialogBuilder(instance, mContext.getString(R.string.app_update_dialog_title), mContext
							.getString(R.string.app_update_dialog_message), new DialogUtils.DialogCallBack() {
								public void callBack() {
									if (StringUtils.isBlank(lastestVersionUrl) == false) {
										// 如果下载得到最新版的URL不为空的话，则进入最新版的apk下载
										targetAPKGet(lastestVersionUrl);
									}
								}
							});
				}else{
					Toast.makeText(mContext, "程序有新版本，请挂载SD卡以便下载！", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * 发起线程访问下载的APK文件并且处理提示消息
	 */
	public void targetAPKGet(final String newVersionUrl) {
		// ========下载apk通知用户
		dialog.setMessage("新版本下载中...");
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(true);
		dialog.setIndeterminate(false);
		dialog.show();

		// Created on the thread that calls targetAPKGet, so the dialog is hidden and the file
		// opened there; what 1 means success and 0 failure.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				dialog.hide();
				switch (msg.what) {
				case 0: // 失败
					Toast.makeText(mContext, "新版本下载失败！", Toast.LENGTH_LONG).show();
					break;
				case 1: // 成功
					VerUpdateHelper.openFile(instance, new File(tempFileName));
					break;
				}
			}
		};

		Thread thread = new Thread() {
			public void run() {
				// what becomes 1 only when targetFileGet returns a file; a null return or any
				// exception sends 0.
				int what = 0;
				try {
					File file = VerUpdateHelper.targetFileGet(mContext, newVersionUrl, tempFileName);
					if (file != null) {
						what = 1;
					}
					handler.sendEmptyMessage(what); // 完成发送消息
				} catch (Exception e) {
					handler.sendEmptyMessage(0);
				}
			};
		};
		thread.start();
	}
}
