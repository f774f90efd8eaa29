// Stand-in for the Facebook SDK 3.x graph requests. executeAsync does a real HTTP GET of
// <graph base>/<path> with the request's parameters as query string, on a background thread, and
// calls back on the main thread. The graph base is the system property "facebook.graph.base".
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.net.Uri;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Request {

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public interface GraphUserListCallback {
        void onCompleted(List<GraphUser> users, Response response);
    }

    private interface Callback {
        void onCompleted(Response response);
    }

    private final String graphPath;
    private final Callback callback;
    private Bundle parameters = new Bundle();

    private Request(String graphPath, Callback callback) {
        this.graphPath = graphPath;
        this.callback = callback;
    }

    /**
     * Both factories ignore the session, so no access token is sent, whereas the SDK adds the
     * session's token to the request.
     */
    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request("me", new Callback() {
            @Override
            public void onCompleted(Response response) {
                GraphObject object = response.getGraphObject();
                callback.onCompleted(object == null ? null : new GraphUser(object.getInnerJSONObject()), response);
            }
        });
    }

    public static Request newMyFriendsRequest(Session session, final GraphUserListCallback callback) {
        return new Request("me/friends", new Callback() {
            @Override
            public void onCompleted(Response response) {
                List<GraphUser> users = null;
                GraphObject object = response.getGraphObject();
                JSONArray data = object == null ? null : object.getInnerJSONObject().optJSONArray("data");
                if (data != null) {
                    users = new ArrayList<GraphUser>();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject user = data.optJSONObject(i);
                        if (user != null)
                            users.add(new GraphUser(user));
                    }
                }
                callback.onCompleted(users, response);
            }
        });
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Returns nothing and runs on a plain thread, where the SDK returns the RequestAsyncTask it
     * starts.
     */
    public void executeAsync() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Response response = execute();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCompleted(response);
                    }
                });
            }
        }).start();
    }

    private Response execute() {
        Uri.Builder url = Uri.parse(System.getProperty("facebook.graph.base", "https://graph.facebook.com"))
                .buildUpon().appendEncodedPath(graphPath);
        for (String key : parameters.keySet())
            url.appendQueryParameter(key, String.valueOf(parameters.get(key)));
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url.build().toString()).openConnection();
            try {
                int status = connection.getResponseCode();
                // Any status other than 200 is reported without reading the body, whereas the SDK
                // parses the graph API's JSON error into the response's error.
                if (status != HttpURLConnection.HTTP_OK)
                    return new Response(null, new FacebookException("HTTP " + status + " from " + graphPath));
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; )
                    body.write(buffer, 0, n);
                in.close();
                return new Response(new GraphObject(new JSONObject(body.toString("UTF-8"))), null);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return new Response(null, new FacebookException(e.toString()));
        }
    }
}
