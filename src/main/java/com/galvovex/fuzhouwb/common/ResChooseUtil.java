/*
 * Shows a titled list dialog over an Activity; when the user taps an entry it closes the dialog
 * first and then passes the tapped index to the caller's CallBack.
 */
package com.galvovex.fuzhouwb.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * 选择素材来源的对话框。
 */
public class ResChooseUtil {

	public interface CallBack {
		void doSomeThing(int item);
	}

	/** 列出items，点中第几项就以其序号回调 */
	public static void resourceChoose(Activity instance, String title, CharSequence[] items, final CallBack callBack) {
		new AlertDialog.Builder(instance).setTitle(title).setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				callBack.doSomeThing(which);
			}
		}).show();
	}
}
