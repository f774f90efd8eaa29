package jp.ralravex.smaad.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * ファイル関係のユーティリティ
 * 
 */
public final class FileUtil {
    /**
     * キャッシュディレクトリを取得
     * 
     * @param context
     *            {@link Context}
     * @param name
     *            キャッシュ名
     * @return キャッシュディレクトリ
     */
    public static File getCacheDir(final Context context, final String name) {
        // Result of mkdirs is ignored. The returned directory may not exist.
        final File cacheDir = new File(context.getCacheDir(), name);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        return cacheDir;
    }

    /**
     * ファイルから読み込み
     * 
     * @param file
     *            {@link File}
     * @param charsetName
     *            文字コード
     */
    public static String readFile(final File file, final String charsetName) {
        // Returns the text read before any error. A missing or unreadable file gives an empty
        // string.
        BufferedReader reader = null;
        final StringBuilder stringBuilder = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charsetName));
            final char[] buf = new char[1024];
            int count = -1;
            // Reads in 1024-char chunks until read returns -1 at end of stream.
            while ((count = reader.read(buf, 0, 1024)) > -1) {
                stringBuilder.append(buf, 0, count);
            }
        } catch (final Exception e) {
            LogUtil.logDebug(e);
        } finally {
            closeAll(reader);
        }

        return stringBuilder.toString();
    }

    /**
     * ファイルに書き込み
     * 
     * @param file
     *            {@link File}
     * @param data
     *            データ
     * @param charsetName
     *            文字コード
     */
    public static void writeFile(final File file, final String data, final String charsetName) {
        BufferedWriter writer = null;
        try {
            // FileOutputStream without append, so existing content is replaced.
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), charsetName));
            writer.write(data);
            writer.flush();
        } catch (final Exception e) {
            LogUtil.logDebug(e);
        } finally {
            closeAll(writer);
        }
    }

    /**
     * リソースを全てクローズ
     * 
     * @param closeables
     *            {@link Closeable} 配列
     */
    public static void closeAll(final Closeable... closeables) {
        // A null element, or a close that throws, is skipped silently, so one failure does not
        // stop the rest.
        if (closeables == null) {
            return;
        }

        for (final Closeable closeable : closeables) {
            try {
                closeable.close();
            } catch (final Exception e) {
                // do nothing
            }
        }
    }

    /**
     * ディレクトリ以下も含むファイル / ディレクトリを再帰的に削除
     * 
     * @param file
     *            {@link File}
     * @return 削除に成功した場合は true
     */
    public static boolean deleteRecursively(final File file) {
        // 既に存在しない場合は削除成功とみなす
        if (!file.exists()) {
            // A missing file counts as deleted.
            return true;
        }

        // ディレクトリの場合は再帰的に削除
        if (file.isDirectory()) {
            final File[] files = file.listFiles();
            // A listing that fails leaves the children, so this directory cannot be deleted.
            if (files == null) {
                return false;
            }
            for (final File f : files) {
                // Child results are ignored. A leftover child makes the final delete of this
                // directory fail.
                deleteRecursively(f);
            }
        }

        // The result reflects only this file or directory.
        return file.delete();
    }
}
