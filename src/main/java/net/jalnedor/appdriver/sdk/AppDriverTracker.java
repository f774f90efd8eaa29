package net.jalnedor.appdriver.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import net.jalnedor.appdriver.sdk.compress.SdkConfig;
import net.jalnedor.appdriver.sdk.compress.TrackerThread;

/**
 * The app's calls into the SDK. Each event is sent on its own TrackerThread. Callers may be on a
 * thread without a Looper, so the handler that opens a redirect is bound to the main Looper.
 */
public final class AppDriverTracker {
    // task flags of the startup scan: 1 install event, 2 gyro install, 4 session log
    private static final int STARTUP_FLAGS = 1 | 2 | 4;
    // advertisement type of a gyro target event
    private static final int TARGET_KIND = 1;

    private AppDriverTracker() {
    }

    private static Handler mainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    public static void setTestMode(boolean flag) {
        SdkConfig.setSandboxEnabled(flag);
    }

    public static void setVerboseMode(boolean flag) {
        SdkConfig.setVerbose(flag);
    }

    public static void setDevMode(boolean flag) {
        SdkConfig.setDevelopment(flag);
    }

    public static void requestAppDriver(Context context, int siteId, String siteKey) {
        SdkConfig.init(siteId, siteKey, context, null);
        new TrackerThread(context, mainHandler(), STARTUP_FLAGS, null).start();
    }

    public static void childActionComplete(String actionId) {
        new TrackerThread(SdkConfig.context, mainHandler(), actionId).start();
    }

    public static void setRefresh(int delay, String url) {
        SdkConfig.setDeepLink(delay, url);
    }

    public static void targetComplete(String targetId) {
        new TrackerThread(TARGET_KIND, targetId).start();
    }
}
