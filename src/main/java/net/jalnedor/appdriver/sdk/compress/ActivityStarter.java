package net.jalnedor.appdriver.sdk.compress;

import android.content.Intent;

/**
 * Starts the stored intent from the tracker thread's context each time run is called.
 */
final class ActivityStarter implements Runnable {
    private TrackerThread thread;
    private final Intent intent;

    ActivityStarter(TrackerThread thread, Intent intent) {
        this.thread = thread;
        this.intent = intent;
    }

    @Override
    public final void run() {
        this.thread.context.startActivity(this.intent);
    }
}
