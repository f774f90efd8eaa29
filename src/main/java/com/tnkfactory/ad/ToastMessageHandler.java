/*
 * Shows a long toast whose text comes from a message's data bundle, and ignores any message whose
 * what differs from HANDLE_TOAST_MESSAGE.
 */
package com.tnkfactory.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * Toast message를 통해서 에러나 알림 메시지를 표시한다.
 *
 */
class ToastMessageHandler extends Handler {

	public ToastMessageHandler(Context context) {
		this.context = context;
	}
	
	private Context context = null;
	
	public static final int HANDLE_TOAST_MESSAGE = 2322;
	public static final String EXTRA_TOAST_MESSAGE = "_tnk_extra_0001";
	
	@Override
	public void handleMessage(Message msg) {
		int action = msg.what;
		
		// The text is stored under EXTRA_TOAST_MESSAGE in the bundle, not in msg.obj, so a sender
		// must use setData.
		if (action == HANDLE_TOAST_MESSAGE) {
			String message = msg.getData().getString(EXTRA_TOAST_MESSAGE);
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		}
	}
}
