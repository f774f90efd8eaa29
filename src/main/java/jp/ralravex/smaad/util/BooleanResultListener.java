package jp.ralravex.smaad.util;

import jp.ralravex.smaad.util.http.HttpCallback;
import jp.ralravex.smaad.util.text.TextStream;

/**
 * Sets the caller's flag to true when any response arrives; a failure leaves it as it was.
 */
final class BooleanResultListener implements HttpCallback {
    private final boolean[] result;

    BooleanResultListener(final boolean[] result) {
        this.result = result;
    }

    @Override
    public void onResponse(final TextStream stream) {
        result[0] = true;
    }

    @Override
    public void onError(final Exception e) {
        LogUtil.logDebug(e);
    }
}
