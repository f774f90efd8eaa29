/*
 * Tells whether the app's manifest requests a given permission. It reads the package's requested
 * permissions once and keeps them in a static set for the life of the process. It checks the
 * declaration only, not whether the permission is granted at runtime.
 */
package jp.ralravex.smaad.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Arrays;
import java.util.HashSet;

public final class PermissionUtil {
    private static HashSet permissionCache = null;

    private static synchronized HashSet getRequestedPermissions(final Context context) {
        if (permissionCache == null) {
            // The set is assigned before the lookup, so if the lookup fails, the empty set stays
            // cached and every later check returns false.
            permissionCache = new HashSet();
            try {
                final PackageManager pm = context.getPackageManager();
                final PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
                final String[] permissions = pi.requestedPermissions;
                if (permissions != null) {
                    permissionCache.addAll(Arrays.asList(permissions));
                }
            } catch (final Exception e) {
                LogUtil.logDebug(e);
            }
        }

        return permissionCache;
    }

    public static boolean hasPermission(final Context context, final String permission) {
        return getRequestedPermissions(context).contains(permission);
    }
}
