/*
 * Reads the Google Play advertising ID directly through the Play Services classes, so callers must
 * first make sure those classes exist. It returns the ID only when Play Services reports SUCCESS
 * and the ID is non-empty, and an empty string otherwise; exceptions from the lookup reach the
 * caller.
 */
package jp.ralravex.smaad.reflect.advertising;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.identifier.AdvertisingIdClient.Info;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import jp.ralravex.smaad.util.StringUtil;

public final class AdvertisingIdHelper {
    @SuppressWarnings("deprecation")
    public static String getAdvertisingId(final Context context) throws Exception {
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
            final Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (info != null) {
                final String advertisingId = info.getId();
                if (!StringUtil.isEmpty(advertisingId)) {
                    return advertisingId;
                }
            }
        }

        return "";
    }
}
