/*
 * Performs one HTTP GET on the thread that calls run and reports the outcome to an HttpCallback.
 * onResponse receives a TextStream built by HttpTaskBase, and onError receives any exception. On
 * API level 9 and above the request goes through HttpURLConnection, and below that through an
 * Apache HttpClient. Both paths add the same headers and timeouts and release the connection in
 * finally.
 */
package jp.ralravex.smaad.util.http;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

import jp.ralravex.smaad.util.LogUtil;
import jp.ralravex.smaad.util.text.TextStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

@SuppressWarnings("unchecked")
public class HttpRequestTask extends HttpTaskBase {

	private String url = null;
	private Map headers = null;
	/**
	 * The defaults of 10 s to connect and 30 s to read apply only through the three-argument
	 * constructor.
	 */
	private int connectTimeout = 10 * 1000;
	private int readTimeout = 30 * 1000;
	private HttpCallback listener = null;

	public HttpRequestTask(String url, Map headers, int connectTimeout, int readTimeout, HttpCallback listener) {
		// The URL is rebuilt once here; run only checks the result for null or empty.
		this.url = normalizeUrl(url);
		this.headers = headers;
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
		this.listener = listener;
	}

	public HttpRequestTask(String url, Map headers, HttpCallback listener) {
		this.url = normalizeUrl(url);
		this.headers = headers;
		this.listener = listener;
	}

	@Override
	public void run() {
		if (url == null || url.length() == 0) {
			if (listener != null) {
				listener.onError(new Exception("url is empty."));
			}
			return;
		}

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
			// >=9 API
			HttpURLConnection con = null;

			try {
				URL baseUrl = new URL(url);

				con = (HttpURLConnection) baseUrl.openConnection();
				con.setUseCaches(false);
				con.setDefaultUseCaches(false);
				con.setConnectTimeout(connectTimeout);
				con.setReadTimeout(readTimeout);

				if (headers != null) {
					for (Iterator ite = headers.entrySet().iterator(); ite.hasNext();) {
						Map.Entry entry = (Map.Entry) ite.next();
						// Keys and values are cast to String, so a non-String entry throws
						// ClassCastException and ends up in onError.
						con.addRequestProperty((String) entry.getKey(), (String) entry.getValue());
					}
				}

				con.connect();

				// The body stream comes from this connection, which is disconnected in finally
				// right after onResponse returns, so a listener needs to read it within the
				// callback.
				TextStream retStream = readConnectionResponse(con);
				if (listener != null) {
					listener.onResponse(retStream);
				}
			} catch (Exception ex) {
				if (listener != null) {
					listener.onError(ex);
				}
			} finally {
				if (con != null) {
					try {
						con.disconnect();
					} catch (Exception ex) {
						LogUtil.logDebug(ex);
					}
				}
			}
		} else {
			// API 9未満
			HttpClient hc = null;

			try {
				hc = HttpClientFactory.createClient(this.connectTimeout, this.readTimeout);

				HttpParams params = hc.getParams();
				HttpConnectionParams.setConnectionTimeout(params, this.connectTimeout);
				HttpConnectionParams.setSoTimeout(params, this.readTimeout);

				HttpGet get = new HttpGet(url);

				if (headers != null) {
					for (Iterator ite = headers.entrySet().iterator(); ite.hasNext();) {
						Map.Entry entry = (Map.Entry) ite.next();
						get.addHeader((String) entry.getKey(), (String) entry.getValue());
					}
				}

				HttpResponse response = hc.execute(get);

				TextStream retStream = readHttpResponse(response);
				if (listener != null) {
					listener.onResponse(retStream);
				}
			} catch (Exception ex) {
				if (listener != null) {
					listener.onError(ex);
				}
			} finally {
				if (hc != null) {
					try {
						// Shutting down the connection manager ends the client once the callback
						// has returned.
						hc.getConnectionManager().shutdown();
					} catch (Exception ex) {
						LogUtil.logDebug(ex);
					}
				}
			}
		}
	}
}
