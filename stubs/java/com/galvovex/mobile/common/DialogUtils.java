package com.galvovex.mobile.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Stand-in for the maker's library class com.galvovex.mobile.common.DialogUtils (not served by any
 * registry): a confirm dialog whose OK button runs the callback. Called members only.
 */
public class DialogUtils {

	public interface DialogCallBack {
		void callBack();
	}

	/** 确定 runs callBack, 取消 only closes the dialog. */
	public static AlertDialog dialogBuilder(Activity instance, String title, String message, final DialogCallBack callBack) {
		AlertDialog dialog = new AlertDialog.Builder(instance).setTitle(title).setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						d.dismiss();
						if (callBack != null) {
							callBack.callBack();
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						d.dismiss();
					}
				}).create();
		dialog.show();
		return dialog;
	}
}
