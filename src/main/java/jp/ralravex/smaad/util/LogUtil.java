package jp.ralravex.smaad.util;

import android.util.Log;

public final class LogUtil {
    private static final String TAG = "SmaadSDK";

    /**
     * On by default. Call setEnabled(false) to silence every method here.
     */
    private static boolean enabled = true;

    /**
     * ログを出力
     * 
     * @param msg
     *            メッセージ
     */
    public static void logDebug(final String msg) {
        if (!isEnabled()) {
            return;
        }

        Log.d(TAG, msg);
    }

    /**
     * ログを出力
     * 
     * @param msg
     *            メッセージ
     * @param throwable
     *            {@link Throwable}
     */
    public static void logDebug(final String msg, final Throwable throwable) {
        if (!isEnabled()) {
            return;
        }

        Log.d(TAG, msg, throwable);
    }

    /**
     * ログを出力
     * 
     * @param throwable
     *            {@link Throwable}
     */
    public static void logDebug(final Throwable throwable) {
        if (!isEnabled()) {
            return;
        }

        // Logs with a null message, so only the throwable's trace is shown.
        Log.d(TAG, null, throwable);
    }

    /**
     * ログの有効／無効を切り替え
     * 
     * @param enabled
     *            有効にする場合は true
     */
    public static void setEnabled(final boolean enabled) {
        LogUtil.enabled = enabled;
    }

    /**
     * ログが有効かどうかを取得
     * 
     * @return ログが有効な場合は true, そうではない場合は false
     */
    public static boolean isEnabled() {
        return LogUtil.enabled;
    }

    /**
     * エラーログを出力
     * 
     * @param exception
     *            {@link Exception}
     */
    public static void logError(final Throwable exception) {
        if (!isEnabled()) {
            return;
        }

        // Goes to error level, but is still suppressed when logging is disabled.
        Log.e(TAG, null, exception);
    }
}
