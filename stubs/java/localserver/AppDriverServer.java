// Stand-in for the AppDriver ad server, for tests and the start example: a small HTTP server on
// 127.0.0.1 (ephemeral port). Each environment (development, sandbox, production) gets its own
// path, /<environment>/ for the API and /<environment>/gyro/ for gyro; pointAppAtThis() sets the
// system properties appdriver.<environment>.api and .gyro to them. It checks every signed query
// (digest = sha256hex of the values in key order, then the site key, joined by ';') and every
// session's digest, and answers:
//   GET  3.0.<n>z (ping)                    200, or 401 when the digest is wrong
//   GET  3.2.<app>a, 3.0.<app>t (event, transaction), gyro/1.0.<app>t|z
//                                            the status set by answerEvents (200 at first; a 307 carries
//                                            its Location), 401 when the digest is wrong
//   POST r (session log, form fields "data") 200 with the caller's IP, 400 when a digest is wrong
//   GET  promotion/option                   {"enabled":true,"mode":<the mode asked for>}
//   GET  promotion                          an HTML page with a "command://exit" link and an
//                                            "appdriver://" link to the promotion
// It records every request; requests(regex) returns those whose path matches.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AppDriverServer implements HttpHandler {

    /** One request as it arrived: method, path, query parameters and form fields (repeated "data" kept). */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final List<String> data;

        Request(String method, String path, Map<String, String> query, List<String> data) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.data = data;
        }
    }

    private static final String[] ENVIRONMENTS = {"development", "sandbox", "production"};

    private final HttpServer server;
    private final String siteKey;
    private final List<Request> requests = new ArrayList<Request>();
    private volatile int eventStatus = 200;
    private volatile String eventLocation = null;

    public AppDriverServer(String siteKey) throws IOException {
        this.siteKey = siteKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public String base(String environment) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + environment + "/";
    }

    /** Points the API and gyro bases of every environment at this server. */
    public AppDriverServer pointAppAtThis() {
        for (String environment : ENVIRONMENTS) {
            System.setProperty("appdriver." + environment + ".api", base(environment));
            System.setProperty("appdriver." + environment + ".gyro", base(environment) + "gyro/");
        }
        return this;
    }

    /** The status of later event, transaction and gyro answers, and the Location a 307 carries. */
    public void answerEvents(int status, String location) {
        eventStatus = status;
        eventLocation = location;
    }

    public synchronized List<Request> requests(String pathRegex) {
        List<Request> found = new ArrayList<Request>();
        for (Request request : requests) {
            if (request.path.matches(pathRegex)) {
                found.add(request);
            }
        }
        return found;
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> parse(String encoded, List<String> data) {
        Map<String, String> fields = new TreeMap<String, String>();
        if (encoded == null || encoded.isEmpty()) {
            return fields;
        }
        for (String pair : encoded.split("&")) {
            int at = pair.indexOf('=');
            String key = URLDecoder.decode(at < 0 ? pair : pair.substring(0, at), StandardCharsets.UTF_8);
            String value = at < 0 ? "" : URLDecoder.decode(pair.substring(at + 1), StandardCharsets.UTF_8);
            fields.put(key, value);
            if (key.equals("data")) {
                data.add(value);
            }
        }
        return fields;
    }

    private static String sha256Hex(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean signed(Map<String, String> query) {
        StringBuilder values = new StringBuilder();
        for (Map.Entry<String, String> entry : query.entrySet()) {
            if (!entry.getKey().equals("digest")) {
                values.append(entry.getValue()).append(';');
            }
        }
        return sha256Hex(values.append(siteKey).toString()).equals(query.get("digest"));
    }

    private boolean sessionsSigned(List<String> sessions) {
        try {
            for (String session : sessions) {
                JSONObject json = new JSONObject(session);
                if (!sha256Hex(json.getString("session_id") + "," + siteKey).equals(json.optString("digest"))) {
                    return false;
                }
            }
            return !sessions.isEmpty();
        } catch (JSONException e) {
            return false;
        }
    }

    private static String page(String base, Map<String, String> query) {
        String kind = query.containsKey("click_promotion") ? "store" : query.containsKey("promotion_id") ? "detail"
                : query.containsKey("identifier") ? "list" : "cross promotion";
        String target = base.replace("http://", "appdriver://") + "promotion/click?media=" + query.get("media")
                + (query.containsKey("promotion_id") ? "&promotion=" + query.get("promotion_id") : "");
        return "<html><body><h1>Promotion " + kind + "</h1>"
                + "<a href=\"" + target + "\">Install</a> <a href=\"command://exit\">Close</a></body></html>";
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        List<String> data = new ArrayList<String>();
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery(), data);
        if (exchange.getRequestMethod().equals("POST")) {
            query.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), data));
        }
        synchronized (this) {
            requests.add(new Request(exchange.getRequestMethod(), path, query, data));
        }
        String environment = path.split("/")[1];
        String endpoint = path.substring(environment.length() + 2);
        int status = 404;
        String body = "";
        if (endpoint.matches("3\\.0\\.\\d+z")) {
            status = signed(query) ? 200 : 401;
        } else if (endpoint.matches("3\\.2\\.\\d+a|3\\.0\\.\\d+t|gyro/1\\.0\\.\\d+[tz]")) {
            status = signed(query) ? eventStatus : 401;
            if (status == 307 && eventLocation != null) {
                exchange.getResponseHeaders().set("Location", eventLocation);
            }
        } else if (endpoint.equals("r")) {
            status = sessionsSigned(data) ? 200 : 400;
            body = status == 200 ? exchange.getRemoteAddress().getAddress().getHostAddress() : "";
        } else if (endpoint.equals("promotion/option")) {
            status = signed(query) ? 200 : 401;
            body = "{\"enabled\":true,\"mode\":" + query.get("mode") + "}";
        } else if (endpoint.equals("promotion")) {
            status = signed(query) ? 200 : 401;
            body = page(base(environment), query);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
