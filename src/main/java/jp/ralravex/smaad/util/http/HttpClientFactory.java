/*
 * Builds a DefaultHttpClient whose connect and socket-read limits come from the caller, in
 * milliseconds.
 */
package jp.ralravex.smaad.util.http;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The Apache client used before API 9, where HttpURLConnection is not used.
 */
final class HttpClientFactory {
    static HttpClient createClient(final int connectTimeout, final int readTimeout) {
        final HttpParams params = new BasicHttpParams();
        // Both limits go into params before the client is built from them; in Apache HttpClient a
        // zero means no limit.
        HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
        HttpConnectionParams.setSoTimeout(params, readTimeout);
        return new DefaultHttpClient(params);
    }
}
