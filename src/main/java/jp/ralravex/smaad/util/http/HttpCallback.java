package jp.ralravex.smaad.util.http;

import jp.ralravex.smaad.util.text.TextStream;

/**
 * Result of an HttpRequestTask: the response, or the exception that stopped the request.
 */
public interface HttpCallback {
    void onResponse(TextStream stream);

    void onError(Exception e);
}
