/*
 * Handles push broadcasts. It ignores any intent without the expected action code and a payload,
 * decodes the payload as UTF-8 JSON, stores its title and url in static fields of AndroidReader,
 * and then launches SplashActivity marked as a push start.
 */
package com.galvovex.fuzhouwb.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galvovex.fuzhouwb.activity.AndroidReader;
import com.galvovex.fuzhouwb.activity.SplashActivity;

import org.json.JSONObject;

/**
 * 推送的新闻：推送服务以广播送达透传消息（extras 中 action 为 GET_MSG_DATA，payload 为消息内容
 * {"title":标题,"url":稿件内容地址}）。记下推送稿件的标题和地址，以推送方式（isTuiS）从闪屏启动，
 * AndroidReader 随后打开该稿件。
 */
public class PushMessageReceiver extends BroadcastReceiver {

	/** 透传消息 */
	private static final int GET_MSG_DATA = 10001;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle == null || bundle.getInt("action") != GET_MSG_DATA || bundle.getByteArray("payload") == null) {
			return;
		}
		try {
			// A payload that is not valid JSON is dropped silently and nothing is launched;
			// missing keys become empty strings through optString.
			JSONObject message = new JSONObject(new String(bundle.getByteArray("payload"), "UTF-8"));
			AndroidReader.title = message.optString("title");
			AndroidReader.tuiSURL = message.optString("url");
		} catch (Exception e) {
			return;
		}
		Intent splash = new Intent(context, SplashActivity.class);
		splash.putExtra("isTuiS", true);
		// Needed because a receiver's context is not an Activity.
		splash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(splash);
	}
}
