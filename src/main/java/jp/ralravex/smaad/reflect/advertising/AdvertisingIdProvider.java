/*
 * Guards the advertising ID lookup. It first checks by name that the Play Services utility class
 * can be loaded and returns an empty string if not. Only then does it call AdvertisingIdHelper,
 * whose exceptions are logged as errors and also become an empty string.
 */
package jp.ralravex.smaad.reflect.advertising;

import android.content.Context;

import jp.ralravex.smaad.reflect.ClassLoaderUtil;
import jp.ralravex.smaad.util.LogUtil;

/**
 * AdvertisingId プロバイダ
 * 
 */
public final class AdvertisingIdProvider {
    /**
     * AdvertisingId を取得
     * 
     * @param context
     *            {@link Context}
     * @return Advertising Id
     */
    public static String getAdvertisingId(final Context context) {
        final Class cls = ClassLoaderUtil.forName("com.google.android.gms.common.GooglePlayServicesUtil");
        if (cls == null) {
            LogUtil.logDebug("not found GooglePlayServicesUtil");
            return "";
        }

        try {
            return AdvertisingIdHelper.getAdvertisingId(context);
        } catch (final Exception e) {
            LogUtil.logError(e);
        }

        return "";
    }
}
