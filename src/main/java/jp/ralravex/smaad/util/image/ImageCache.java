/*
 * Holds the static settings for image caching: a memory cache of fixed capacity, an optional disk
 * cache with a size limit and an on/off flag, and thread pools for loading and disk work. Wiping
 * the disk store means deleting the "smaadimagecache" directory and clearing the table in
 * ImageCacheDbHelper. Setting a non-positive size turns the disk cache off, and turning it off
 * wipes the stored files and table.
 */
package jp.ralravex.smaad.util.image;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.ralravex.smaad.util.FileUtil;
import jp.ralravex.smaad.util.LogUtil;
import jp.ralravex.smaad.util.cache.MemoryCache;
import jp.ralravex.smaad.util.database.SqlTableHelper;
import jp.ralravex.smaad.util.image.db.ImageCacheDbHelper;
import jp.ralravex.smaad.util.thirdparty.cache.disk.store.DiskCache;

/*
 * Image cache backed by memory and disk storage
 */
public final class ImageCache {
    /**
     * 3 * 1024 * 1024 = 3145728 is passed as the MemoryCache capacity.
     */
    private static MemoryCache memoryCache = new MemoryCache((3 * 1024 * 1024));
    private static DiskCache diskCache = null;
    private static boolean diskCacheEnabled = true;
    /**
     * 50 * 1024 * 1024 = 52428800 is kept until setDiskCacheSize replaces it.
     */
    private static long diskCacheSize = 50 * 1024 * 1024;
    private static ExecutorService loaderExecutor = Executors.newFixedThreadPool(2);
    private static ExecutorService diskExecutor = Executors.newFixedThreadPool(1);
    private static final List pendingLoads = new ArrayList();

    public static void initDiskCache(final Context context) {
        // The files are removed before the table is cleared, so a database failure still leaves
        // the directory deleted; such failures are only logged.
        FileUtil.deleteFile(FileUtil.getCacheDir(context, "smaadimagecache"));
        ImageCacheDbHelper db = null;
        try {
            db = new ImageCacheDbHelper(context);
            db.clear();
        } catch (final Exception e) {
            LogUtil.logDebug(e);
        } finally {
            // Runs even when the constructor threw, in which case db is still null.
            SqlTableHelper.closeDatabase(db);
        }
    }

    public static void setDiskCacheSize(final Context context, final long size) {
        diskCacheSize = size;
        // For zero or a negative size, the field keeps that value while the disk cache is disabled
        // and wiped.
        if (diskCacheSize <= 0) {
            setDiskCacheEnabled(context, false);
            diskCache = null;
        }
    }

    public static void setDiskCacheEnabled(final Context context, final boolean enabled) {
        diskCacheEnabled = enabled;
        // Enabling only sets the flag; only disabling wipes the existing disk data.
        if (!diskCacheEnabled) {
            initDiskCache(context);
        }
    }
}
