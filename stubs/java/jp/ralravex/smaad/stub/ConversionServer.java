// Stand-in for the smaad conversion-tracking server (see the class comment below).
package jp.ralravex.smaad.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the conversion-tracking server (jp.ralravex.smaad.api.UrlBuilder's endpoints), on
 * 127.0.0.1 with an ephemeral port. Point the SDK at it with
 * System.setProperty("smaad.server.base", server.getBase()).
 * Every GET is recorded as "path?query" in arrival order. Each path answers 200 with body "0"
 * (not converted, not a natural inflow, log taken) unless answer() sets another reply.
 */
public final class ConversionServer {
    private final HttpServer server;
    private final List<String> requests = new ArrayList<String>();
    private final Map<String, Object[]> answers = new HashMap<String, Object[]>();

    private ConversionServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    public static ConversionServer start() throws IOException {
        final ConversionServer conversionServer = new ConversionServer();
        conversionServer.server.start();
        return conversionServer;
    }

    /** e.g. "http://127.0.0.1:40123" */
    public String getBase() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Sets the reply of one path, e.g. answer("/already", 200, "1") or answer("/daily", 403, ""). */
    public synchronized void answer(final String path, final int status, final String body) {
        answers.put(path, new Object[] { status, body });
    }

    /** The requests so far, each "path?query". */
    public synchronized List<String> getRequests() {
        return new ArrayList<String>(requests);
    }

    /** The requests so far to one path. */
    public synchronized List<String> getRequests(final String path) {
        final List<String> found = new ArrayList<String>();
        for (final String request : requests) {
            if (request.equals(path) || request.startsWith(path + "?")) {
                found.add(request);
            }
        }
        return found;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(final HttpExchange exchange) throws IOException {
        final String path = exchange.getRequestURI().getPath();
        final String query = exchange.getRequestURI().getRawQuery();
        final Object[] answer;
        synchronized (this) {
            requests.add(query == null ? path : path + "?" + query);
            answer = answers.containsKey(path) ? answers.get(path) : new Object[] { 200, "0" };
        }
        final byte[] body = ((String) answer[1]).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders((Integer) answer[0], body.length == 0 ? -1 : body.length);
        final OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
