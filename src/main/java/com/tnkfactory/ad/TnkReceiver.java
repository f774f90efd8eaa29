package com.tnkfactory.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes the install referrer that the store sends to this app once it is installed, and keeps it.
 */
public class TnkReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
			String referrer = intent.getStringExtra("referrer");
			if (referrer != null) {
				Settings.setReferrer(context, referrer);
			}
		}
	}
}
