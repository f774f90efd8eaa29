// Stand-in for the GCM client library's receiver: it hands the GCM broadcasts (RECEIVE, REGISTRATION) to the
// app's GCMIntentService, which GCMBaseIntentService then dispatches.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
        context.startService(intent);
    }
}
