// Stand-in for the GCM client library's GCMBaseIntentService: an IntentService that hands the
// push intents it is given to the subclass's callbacks.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    /**
     * The sender IDs are dropped here; the GCM library keeps them for the service.
     */
    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null)
            return;
        Context context = this;
        // Every RECEIVE reaches onMessage here; the GCM library hands deleted-messages notices to
        // onDeletedMessages instead.
        if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            onMessage(context, intent);
        } else if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
            String registrationId = intent.getStringExtra("registration_id");
            String unregistered = intent.getStringExtra("unregistered");
            String error = intent.getStringExtra("error");
            if (registrationId != null)
                onRegistered(context, registrationId);
            else if (unregistered != null)
                onUnregistered(context, unregistered);
            else if (error != null)
                onError(context, error);
        }
    }
}
