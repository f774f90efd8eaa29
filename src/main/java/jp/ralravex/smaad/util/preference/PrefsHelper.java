/*
 * Wraps one private SharedPreferences file named "SmaadPreference" in static getters and setters
 * that never throw. Each getter returns the caller's default when the read fails. getInt and
 * getLong retry by reading the key as a String and parsing it, so numbers saved with putString can
 * still be read. Each setter opens an editor, puts one value and always hands the editor to
 * commitEditor in a finally block, which saves it with apply or commit.
 */
package jp.ralravex.smaad.util.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import jp.ralravex.smaad.util.LogUtil;

/*
 * SharedPreferences helper
 */
public final class PrefsHelper {
    /**
     * Each call asks the Context for the same file by name, so all methods share one store.
     */
    private static SharedPreferences getPreferences(final Context context) {
        return context.getSharedPreferences("SmaadPreference", Context.MODE_PRIVATE);
    }

    public static int getInt(final Context context, final String name, final int defaultValue) {
        try {
            // SharedPreferences throws ClassCastException when the key holds another type, which
            // leads to the string fallback.
            return getPreferences(context).getInt(name, defaultValue);
        } catch (final Exception e) {
            // try again
            try {
                // A value saved as the string "42" parses to 42. A value saved as a long makes
                // getString fail inside and return "defaultValue", which parses back to the
                // default, and a non-numeric string fails here and also ends at the default.
                return Integer.parseInt(getString(context, name, String.valueOf(defaultValue)));
            } catch (final Exception e2) {
            }
        }
        return defaultValue;
    }

    public static long getLong(final Context context, final String name, final long defaultValue) {
        try {
            return getPreferences(context).getLong(name, defaultValue);
        } catch (final Exception e) {
            // try again
            try {
                // Same string fallback as getInt, using Long.parseLong.
                return Long.parseLong(getString(context, name, String.valueOf(defaultValue)));
            } catch (final Exception e2) {
            }
        }
        return defaultValue;
    }

    public static String getString(final Context context, final String name, final String defaultValue) {
        try {
            // A key stored with a non-string type throws here and yields the default.
            return getPreferences(context).getString(name, defaultValue);
        } catch (final Exception e) {
        }
        return defaultValue;
    }

    private static void commitEditor(final SharedPreferences.Editor editor) {
        // Editor is null when getPreferences or edit() failed before it was assigned.
        if (editor == null) {
            return;
        }
        try {
            // apply() exists from API 9 (Gingerbread) and writes in the background; older devices
            // use the blocking commit().
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                editor.apply();
            } else {
                editor.commit();
            }
        } catch (final Exception e) {
            LogUtil.logDebug(e);
        }
    }

    public static boolean getBoolean(final Context context, final String name, final boolean defaultValue) {
        try {
            // Unlike the numeric getters there is no string fallback, so "true" saved with
            // putString returns the default here.
            return getPreferences(context).getBoolean(name, defaultValue);
        } catch (final Exception e) {
        }
        return defaultValue;
    }

    public static void putInt(final Context context, final String name, final int value) {
        SharedPreferences.Editor editor = null;
        try {
            // If putInt throws after edit() succeeded, the finally block still commits the editor
            // with no change in it.
            editor = getPreferences(context).edit();
            editor.putInt(name, value);
        } catch (final Exception e) {
            LogUtil.logDebug(e);
        } finally {
            commitEditor(editor);
        }
    }

    public static void putLong(final Context context, final String name, final long value) {
        SharedPreferences.Editor editor = null;
        try {
            editor = getPreferences(context).edit();
            editor.putLong(name, value);
        } catch (final Exception e) {
            LogUtil.logDebug(e);
        } finally {
            commitEditor(editor);
        }
    }

    public static void putString(final Context context, final String name, final String value) {
        SharedPreferences.Editor editor = null;
        try {
            editor = getPreferences(context).edit();
            editor.putString(name, value);
        } catch (final Exception e) {
            LogUtil.logDebug(e);
        } finally {
            commitEditor(editor);
        }
    }

    public static void putBoolean(final Context context, final String name, final boolean value) {
        SharedPreferences.Editor editor = null;
        try {
            editor = getPreferences(context).edit();
            editor.putBoolean(name, value);
        } catch (final Exception e) {
            LogUtil.logDebug(e);
        } finally {
            commitEditor(editor);
        }
    }
}
