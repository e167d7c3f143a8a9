/*
 * On each start, resets the shared progress and, on a new thread, walks the items of
 * list_toolbar.xml in order. For each item it has ReaderHelper generate that parent's column list,
 * reads the columns back and requests the first page of every column, then updates progress.
 * stopSelf runs when the loop finishes.
 */
package com.galvovex.fuzhouwb.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.galvovex.fuzhouwb.R;
import com.galvovex.fuzhouwb.ReaderApplication;
import com.galvovex.fuzhouwb.activity.LoginActivity;
import com.galvovex.fuzhouwb.bean.Column;
import com.galvovex.fuzhouwb.common.ReaderHelper;
import com.galvovex.fuzhouwb.common.XmlParseUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 离线下载：list_toolbar.xml 中每个标签（父栏目）的栏目列表和每个栏目的第一页稿件。
 * 进度存于 ReaderApplication.OfflineDownProgress（开始时0，完成时100），下载完后服务自行停止。
 */
public class OfflineDownloadService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		ReaderApplication.OfflineDownProgress = 0;
		new Thread(new Runnable() {
			public void run() {
				download();
				stopSelf();
			}
		}).start();
		// The system does not restart the service if the process is killed during a download.
		return START_NOT_STICKY;
	}

	private void download() {
		ReaderApplication readApp = (ReaderApplication) getApplication();
		int siteId = ReaderApplication.siteid;
		ArrayList<HashMap<String, String>> tabs = XmlParseUtils.getList(this, R.xml.list_toolbar, "item");
		for (int i = 0; i < tabs.size(); i++) {
			// Each item needs a numeric id attribute; a missing or non-numeric id throws
			// NumberFormatException and ends the download thread.
			int parentId = Integer.parseInt(tabs.get(i).get("id"));
			ReaderHelper.columnsDocGenerate(this, readApp.columnServer, siteId, parentId, 0);
			ArrayList<Column> columns = ReaderHelper.getColumnsByAttId(this, siteId, parentId);
			for (int j = 0; columns != null && j < columns.size(); j++) {
				int columnId = columns.get(j).getColumnID();
				// Requests from a logged-in user also carry the user's credentials and the app and
				// customer ids.
				if (LoginActivity.isLogin) {
					ReaderHelper.columnTextFilesDocGenerate(this, readApp.columnServer, columnId, 0, 0, 0, 20,
							parentId, LoginActivity.userName, LoginActivity.passWord, ReaderApplication.appID,
							ReaderApplication.CustomerId);
				} else {
					ReaderHelper.columnTextFilesDocGenerate(this, readApp.columnServer, columnId, 0, 0, 0, 20,
							parentId);
				}
			}
			// Capped at 99 until the last line, so 100 only ever means finished. Example: 3 items
			// give 33, 66, 99, then 100.
			ReaderApplication.OfflineDownProgress = (i + 1) * 99 / tabs.size();
		}
		ReaderApplication.OfflineDownProgress = 100;
	}
}
