// Stand-in for Facebook's graph server, for tests: a small HTTP server on 127.0.0.1 (ephemeral
// port) that answers GET /me and /me/friends from the user and friends a test gives it. Like the
// graph, it returns "id" and the fields named in the "fields" parameter ("installed" only when
// true), or id and name without one. Point the app at it with
// System.setProperty("facebook.graph.base", server.base()).
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphServer implements HttpHandler {

    private final HttpServer server;
    private final List<JSONObject> friends = new ArrayList<JSONObject>();
    private final Map<String, String> queries = new ConcurrentHashMap<String, String>();
    private JSONObject me;
    private volatile boolean failing;

    public GraphServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized GraphServer me(String id, String name) throws JSONException {
        me = new JSONObject().put("id", id).put("name", name);
        return this;
    }

    public synchronized GraphServer friend(String id, String name, boolean installed) throws JSONException {
        friends.add(new JSONObject().put("id", id).put("name", name).put("installed", installed));
        return this;
    }

    /** From now on every request is answered with a graph error (HTTP 500). */
    public void fail() {
        failing = true;
    }

    /** The query string of the last request for path ("/me" or "/me/friends"), or null. */
    public String lastQuery(String path) {
        return queries.get(path);
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        queries.put(path, query == null ? "" : query);
        int status = 200;
        String body;
        try {
            List<String> fields = fields(query);
            if (failing) {
                status = 500;
                body = error("Graph server failure");
            } else if (path.equals("/me") && me != null) {
                body = select(me, fields).toString();
            } else if (path.equals("/me/friends")) {
                JSONArray data = new JSONArray();
                for (JSONObject friend : friends)
                    data.put(select(friend, fields));
                body = new JSONObject().put("data", data).toString();
            } else {
                status = 404;
                body = error("Unknown path " + path);
            }
        } catch (JSONException e) {
            status = 500;
            body = "{}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static List<String> fields(String query) throws IOException {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("fields="))
                    return Arrays.asList(URLDecoder.decode(pair.substring(7), "UTF-8").split(","));
            }
        }
        return Arrays.asList("name");
    }

    private static JSONObject select(JSONObject user, List<String> fields) throws JSONException {
        JSONObject out = new JSONObject().put("id", user.get("id"));
        for (String field : fields) {
            if (user.has(field) && !Boolean.FALSE.equals(user.get(field)))
                out.put(field, user.get(field));
        }
        return out;
    }

    private static String error(String message) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("message", message)).toString();
    }
}
