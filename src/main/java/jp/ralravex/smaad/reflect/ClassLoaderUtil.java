/*
 * Loads a class by name and returns null instead of throwing when loading fails.
 */
package jp.ralravex.smaad.reflect;

public final class ClassLoaderUtil {
    public static Class forName(final String name) {
        try {
            return Class.forName(name);
        } catch (final Exception e) {
            return null;
        }
    }
}
