/*
 * A started service with no work; onBind returns null, so no client can bind to it.
 */
package com.galvovex.fuzhouwb.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 启动页按action启动的后台服务：只保持应用进程在后台运行，不做任何工作
 */
public class EmptyService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
