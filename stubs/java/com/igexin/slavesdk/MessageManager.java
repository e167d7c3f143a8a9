package com.igexin.slavesdk;

import android.content.Context;

/**
 * Plain no-op stand-in for the Getui push SDK (com.igexin.slavesdk.MessageManager); the push
 * service is not rebuilt. Called members only.
 */
public class MessageManager {

	private static final MessageManager INSTANCE = new MessageManager();

	public static MessageManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context) {
	}
}
