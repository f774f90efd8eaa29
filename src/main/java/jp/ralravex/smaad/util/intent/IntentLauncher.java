package jp.ralravex.smaad.util.intent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import jp.ralravex.smaad.util.LogUtil;

/*
 * For starting intents
 */
public final class IntentLauncher {
    /**
     * Starts an intent. If it fails, tries again with the FLAG_ACTIVITY_NEW_TASK flag
     */
    public static boolean startIntent(final Context context, final Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (final Exception e) {
            LogUtil.logDebug(e);
            // try again with the FLAG_ACTIVITY_NEW_TASK flag
            try {
                // setFlags replaces any flags the caller set instead of adding to them. A context
                // that is not an Activity needs NEW_TASK to start an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            } catch (final Exception e2) {
                LogUtil.logDebug(e2);
            }
        }
        return false;
    }

    /**
     * Opens the given url in the browser
     */
    public static boolean openUrl(final Context context, final String destUrl) {
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(destUrl));
            // False when no activity could be started, or the URL or intent could not be built.
            return startIntent(context, intent);
        } catch (final Exception e) {
            LogUtil.logDebug(e);
        }
        return false;
    }
}
