package net.jalnedor.appdriver.sdk.compress;

import android.content.Intent;

/**
 * Starts the stored intent from the tracker thread's context each time run is called.
 */
final class ActivityStarter implements Runnable {
    private TrackerThread activity;
    private final Intent intent;

    ActivityStarter(TrackerThread activityHolder, Intent intent1) {
        this.activity = activityHolder;
        this.intent = intent1;
    }

    @Override
    public final void run() {
        this.activity.context.startActivity(this.intent);
    }
}
