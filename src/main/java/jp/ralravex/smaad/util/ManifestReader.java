package jp.ralravex.smaad.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class ManifestReader {
    /**
     * Returns the application's meta-data value as text, or null when it is missing. A value the
     * manifest gives as a number or a boolean comes back as its text, e.g. "true".
     */
    public static String getMetaData(final Context context, final String name) {
        try {
            final ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            final Object value = info.metaData == null ? null : info.metaData.get(name);
            return value == null ? null : String.valueOf(value);
        } catch (final Exception e) {
            LogUtil.logDebug(e);
        }

        return null;
    }
}
