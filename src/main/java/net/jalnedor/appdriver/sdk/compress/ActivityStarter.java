package net.jalnedor.appdriver.sdk.compress;

import android.content.Intent;

/**
 * Starts the stored intent from the holder's activity each time run is called.
 */
final class ActivityStarter implements Runnable {
    private ActivityHolder activity;
    private final Intent intent;

    ActivityStarter(ActivityHolder activityHolder, Intent intent1) {
        this.activity = activityHolder;
        this.intent = intent1;
    }

    @Override
    public final void run() {
        this.activity.activity.startActivity(this.intent);
    }
}
