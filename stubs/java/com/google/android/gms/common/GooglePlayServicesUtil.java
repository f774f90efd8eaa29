package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Google Play services' availability check. This device has no Play services app,
 * so the answer is always SERVICE_MISSING.
 */
public final class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(final Context context) {
        return ConnectionResult.SERVICE_MISSING;
    }
}
