/*
 * Shared helpers for HTTP tasks. normalizeUrl rebuilds a URL through android.net.Uri so its parts
 * are re-encoded. The two read methods copy the status, length, headers and body stream from
 * either an HttpURLConnection or an Apache HttpResponse into a TextStream.
 */
package jp.ralravex.smaad.util.http;

import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import jp.ralravex.smaad.util.StringUtil;
import jp.ralravex.smaad.util.text.TextStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public abstract class HttpTaskBase implements Runnable {

	/**
	 * URLを各部分から組み立て直し、クエリパラメータを付け直す
	 */
	protected String normalizeUrl(String url) {
		try {
			Uri uri = Uri.parse(url);

			Uri.Builder builder = Uri.EMPTY.buildUpon();
			builder.scheme(uri.getScheme());
			builder.encodedAuthority(uri.getEncodedAuthority());
			builder.path(uri.getPath());

			// Values are appended grouped by name, so a=1&b=2&a=3 comes back as a=1&a=3&b=2; any
			// exception returns the input unchanged.
			for (String name : (List<String>) queryParamNames(uri)) {
				List<String> list = uri.getQueryParameters(name);
				if (list == null) {
					continue;
				}

				for (String str : list) {
					builder.appendQueryParameter(name, str);
				}
			}

			builder.fragment(uri.getFragment());
			return builder.toString();
		} catch (Exception e) {
		}

		return url;
	}

	protected List queryParamNames(Uri uri) {
		List names = new ArrayList();

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			names.addAll(uri.getQueryParameterNames());
			return names;
		}

		// Before API 11 the names are parsed by hand: the part before the first '=' of each
		// &-separated piece, kept in first-seen order without duplicates.
		String query = uri.getQuery();
		if (StringUtil.isEmpty(query)) {
			return names;
		}

		for (String str : query.split(Pattern.quote("&"))) {
			int index = str.indexOf('=');
			if (index != -1) {
				str = str.substring(0, index);
			}
			if (!names.contains(str)) {
				names.add(str);
			}
		}

		return names;
	}

	protected TextStream readConnectionResponse(HttpURLConnection connection) throws IOException {
		TextStream ts = new TextStream();
		ts.statusCode = connection.getResponseCode();
		ts.lastModified = connection.getLastModified();
		ts.expiration = connection.getExpiration();
		ts.contentLength = connection.getContentLength();

		try {
			// getInputStream throws for error statuses, so the error body is used instead;
			// ts.input may end up null if there is none.
			ts.input = connection.getInputStream();
		} catch (Exception ex) {
			try {
				ts.input = connection.getErrorStream();
			} catch (Exception ex1) {
			}
		}

		// HttpURLConnection reports the status line under a null key, and that key is passed to
		// addHeader unchanged.
		for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
			for (String val : entry.getValue()) {
				ts.addHeader(entry.getKey(), val);
			}
		}

		return ts;
	}

	protected TextStream readHttpResponse(HttpResponse response) throws IOException {
		TextStream ts = new TextStream();

		ts.statusCode = response.getStatusLine().getStatusCode();
		ts.contentLength = response.getEntity().getContentLength();
		ts.input = response.getEntity().getContent();

		for (Header header : response.getAllHeaders()) {
			ts.addHeader(header.getName(), header.getValue());
		}

		return ts;
	}
}
