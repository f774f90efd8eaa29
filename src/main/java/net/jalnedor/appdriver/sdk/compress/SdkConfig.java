/*
 * Keeps the SDK's process-wide settings in static fields that other classes in the package read
 * directly; for example, LogEventSession reads context, appKey, siteId, userId and appVersion.
 * Most values come from init, which stores the site id, its text form and the app key, and keeps
 * the first context it gets. init also fills the app version, operator names, the privileged flag
 * and the user id. When no deep-link base has been set, it reads one from the manifest. The other
 * setters store a flag or hand it on to AppDriverUtil.
 */
package net.jalnedor.appdriver.sdk.compress;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class SdkConfig {
    public static int siteId;
    // siteId as text, for paths, file names and signed queries
    public static String appId;
    // the SDK build that the ping path carries: 3.0.<buildNumber>z
    static final int buildNumber = 2;
    private static boolean verbose;
    static String simOperator;
    public static String appKey;
    static String networkOperator;
    static int refreshDelay;
    public static String appVersion;
    static String deepLinkBase;
    static String userId;
    public static Context context;
    private static Boolean developmentMode;
    /**
     * This class never assigns it. LogEventSession.sendSessions and TrackerThread.processFiles
     * check only that it is non-null, so false passes as well.
     */
    public static Boolean available;
    /**
     * Set to true by init when /system/bin/su exists. LogEventSession then adds "privileged": "1"
     * to each new session record.
     */
    public static boolean privileged;

    static {
        SdkConfig.appKey = "";
        SdkConfig.networkOperator = "";
        SdkConfig.simOperator = "";
        SdkConfig.appVersion = "";
        SdkConfig.developmentMode = Boolean.valueOf(false);
    }

    private static void readManifestScheme() {
        String scheme = null;
        String host = null;
        // The parser is closed when the reading ends, also after a failure.
        try(XmlResourceParser parser = SdkConfig.context.createPackageContext(SdkConfig.context.getPackageName(), 0)
                    .getAssets().openXmlResourceParser("AndroidManifest.xml")) {
            parser.getEventType();
            int eventType;
            while((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if(eventType != XmlPullParser.START_TAG || !"data".equals(parser.getName())) {
                    continue;
                }

                for(int index = 0; index < parser.getAttributeCount(); ++index) {
                    if(parser.getAttributeName(index).equals("scheme")) {
                        scheme = parser.getAttributeValue(index);
                    }
                    else if(parser.getAttributeName(index).equals("host")) {
                        host = parser.getAttributeValue(index);
                    }

                    AppDriverUtil.logInfo("attr", parser.getAttributeName(index));
                    AppDriverUtil.logInfo("attr", parser.getAttributeValue(index));
                }
            }
        }
        catch(PackageManager.NameNotFoundException | IOException | XmlPullParserException e) {
            // values read before the failure are still used
        }

        if(scheme == null) {
            return;
        }

        SdkConfig.deepLinkBase = scheme + "://" + (host == null ? "undefined" : host) + "/";
    }

    /**
     * Calling this before init stops init from reading the manifest, since init only does so while
     * deepLinkBase is null.
     */
    public static void setDeepLink(int delay, String base) {
        SdkConfig.refreshDelay = delay;
        SdkConfig.deepLinkBase = base;
    }

    public static void init(int siteId, String appKey, Context ctx, String userId) {
        SdkConfig.siteId = siteId;
        SdkConfig.appId = String.valueOf(siteId);
        SdkConfig.appKey = appKey;
        // Only the first non-null context is kept; setContext is the way to replace it.
        if(SdkConfig.context == null) {
            SdkConfig.context = ctx;
        }

        try {
            PackageInfo packageInfo = SdkConfig.context.getPackageManager().getPackageInfo(SdkConfig.context.getPackageName(), PackageManager.GET_META_DATA);
            if(packageInfo.versionName != null) {
                // Example: versionName "1.4" and versionCode 12 give "1.4-12".
                SdkConfig.appVersion = new StringBuilder(packageInfo.versionName).append("-").append(packageInfo.versionCode).toString();
            }
            else {
                SdkConfig.appVersion = "not defined";
            }
        }
        catch(NullPointerException | PackageManager.NameNotFoundException e) {
            // the version stays as it was if the package can't be read
        }

        // A null operator name is stored as "".
        TelephonyManager telephonyManager = (TelephonyManager)SdkConfig.context.getSystemService(Context.TELEPHONY_SERVICE);
        SdkConfig.networkOperator = AppDriverUtil.nullToEmpty(telephonyManager.getNetworkOperatorName());
        SdkConfig.simOperator = AppDriverUtil.nullToEmpty(telephonyManager.getSimOperatorName());
        // The flag is only ever set to true here; a later init with no such file does not clear
        // it.
        if(new File("/system/bin/su").exists()) {
            SdkConfig.privileged = true;
        }

        // A null or empty userId falls back to AppDriverUtil.getOrCreateUuid().
        if((userId == null) || ("".equals(userId))) {
            SdkConfig.userId = AppDriverUtil.getOrCreateUuid();
        }
        else {
            SdkConfig.userId = userId;
        }

        if(SdkConfig.deepLinkBase == null) {
            SdkConfig.readManifestScheme();
        }
    }

    static void setContext(Context context) {
        SdkConfig.context = context;
    }

    public static void setSandboxEnabled(Boolean enabled) {
        AppDriverUtil.setSandboxEnabled(enabled);
    }

    /**
     * Throws NullPointerException if setDevelopmentMode was given null. setDevelopment does not
     * change this field.
     */
    static boolean isDevelopmentMode() {
        return SdkConfig.developmentMode.booleanValue();
    }

    public static void setDevelopment(Boolean enabled) {
        AppDriverUtil.setDevelopmentEnabled(enabled);
    }

    /**
     * When set, every event asks the server for a verbose answer.
     */
    static boolean isVerbose() {
        return SdkConfig.verbose;
    }

    public static void setVerbose(boolean enabled) {
        SdkConfig.verbose = enabled;
    }

    public static void setDevelopmentMode(Boolean mode) {
        SdkConfig.developmentMode = mode;
    }
}
