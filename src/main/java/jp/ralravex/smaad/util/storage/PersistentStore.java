/*
 * Keeps string values in a static map and mirrors each one to a file in every directory from
 * ensureDirectories. These are the app files directory, plus three external locations when
 * WRITE_EXTERNAL_STORAGE is held. Values pass through CryptoUtil.encrypt before writing and
 * CryptoUtil.decrypt after reading, and each file is named by the key's hash code. get loads a key
 * from disk at most once and caches even a miss, while put updates the map and rewrites every
 * file. All access holds the map's lock, including the disk work.
 */
package jp.ralravex.smaad.util.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.ralravex.smaad.util.FileUtil;
import jp.ralravex.smaad.util.PermissionUtil;
import jp.ralravex.smaad.util.StringUtil;
import jp.ralravex.smaad.util.crypto.CryptoUtil;

/*
 * Manages persists of a static map. External storage is used as well, if available and persists.
 */
public final class PersistentStore {
    private static final List directories = new ArrayList();
    /**
     * A key mapped to null means "looked up, nothing found", while an absent key means "not yet
     * loaded".
     */
    private static final HashMap memory = new HashMap();

    public static String get(final Context context, final String name) {
        synchronized (memory) {
            // A cached null is not reread, so a file that appears later is ignored until put is
            // called for that name.
            if (!memory.containsKey(name)) {
                loadFromDisk(context, name);
            }
            // The entry is present because loadFromDisk always puts one.
            return (String) memory.get(name);
        }
    }

    private static void ensureDirectories(final Context context) {
        synchronized (directories) {
            // The list is filled only on the first call, so the permission is checked once per
            // process and a later grant adds no external directories.
            if (directories.size() == 0) {
                directories.add(new File(context.getFilesDir(), "Universally"));
                if (PermissionUtil.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    directories.add(new File(Environment.getExternalStorageDirectory(), "Universally"));
                    directories.add(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Universally"));
                    directories.add(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Universally"));
                }
            }
        }
    }

    public static void put(final Context context, final String name, final String value) {
        synchronized (memory) {
            memory.put(name, value);
            saveToDisk(context, name, value);
        }
    }

    private static void loadFromDisk(final Context context, final String name) {
        ensureDirectories(context);
        // For example "abc".hashCode() is 96354, giving file "96354"; names with equal hash codes
        // share one file.
        final String filename = String.valueOf(name.hashCode());
        // Directories are tried in list order, so the internal copy is preferred over external
        // ones.
        for (final File directory : (List<File>) directories) {
            final File sourceFile = new File(directory, filename);
            if (sourceFile.exists()) {
                final String content = FileUtil.readFile(sourceFile, "UTF-8");
                // An empty or unreadable file is skipped and the next directory is tried.
                if (!StringUtil.isEmpty(content)) {
                    final String text = CryptoUtil.decrypt(content);
                    memory.put(name, text);
                    // we have our text
                    return;
                }
            }
        }
        // put null
        memory.put(name, null);
    }

    private static void saveToDisk(final Context context, final String name, final String value) {
        ensureDirectories(context);
        final String filename = String.valueOf(name.hashCode());
        // Encrypted once, and the same content is written to every directory.
        final String content = CryptoUtil.encrypt(value);
        for (final File directory : (List<File>) directories) {
            // Each directory has its own try, so an unwritable external location does not stop the
            // others; errors are ignored.
            try {
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                final File targetFile = new File(directory, filename);
                FileUtil.writeFile(targetFile, content, "UTF-8");
            } catch (final Exception e) {
            }
        }
    }
}
