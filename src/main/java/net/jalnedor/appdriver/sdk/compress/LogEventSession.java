/*
 * Keeps one analytics session at a time as a JSON record of app and device details plus an event
 * array, and hands that record to TrackingSender after each event. It also posts stored session
 * records to the API. startSession has to come first: it creates the session id and record, logs
 * "Session Start" and uploads up to ten stored sessions. logEvent and logError add events to the
 * running session, and stopSession logs "Session Stop", clears the session id, uploads stored
 * sessions again and drops the instance. After a successful upload, TrackingSender is asked to
 * remove the sent sessions, except the one still running.
 */
package net.jalnedor.appdriver.sdk.compress;

import android.content.Context;
import android.os.Build;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LogEventSession {
    /**
     * Non-null from a successful startSession until stopSession ends. A failed start sets it back
     * to null.
     */
    private static LogEventSession instance = null;
    private String ipAddress;
    /**
     * Id of the running session. stopSession sets it to null before the last upload, so that
     * session is then sent as a finished one.
     */
    private String sessionId;
    /**
     * Session ids read from storage for uploads. After a 200 reply, all of them except the running
     * session are passed to TrackingSender.removeSessions.
     */
    private List sessionIdList;
    /**
     * The same array that sessionData holds under "event", so an event appended here is also part
     * of sessionData.
     */
    private JSONArray eventList;
    /**
     * The session record passed to TrackingSender.saveData after each event and to saveLastIp
     * after an upload.
     */
    private JSONObject sessionData;

    private LogEventSession() {
        super();
        this.sessionIdList = new ArrayList();
    }

    /**
     * Only the first call creates a session; a second call before stopSession logs an error and
     * keeps the running one. Any exception during setup clears the instance again, so a later call
     * can retry.
     */
    public static void startSession() {
        String message;
        if(instance == null) {
            AppDriverUtil.logInfo("AppDriverISLogEvent", "start session.");
            instance = new LogEventSession();
            try {
                LogEventSession session = instance;
                // The IP must be read before createSession, which copies it into sessionData.
                session.ipAddress = TrackingSender.readLastIp();
                instance.createSession();
                AppDriverUtil.logInfo("AppDriverISLogEvent", "lastIp: " + session.ipAddress);
                LogEventSession.logEvent("Session Start", null);
                // Stored sessions are sent last. A JSONException while reading them lands in the
                // catch below and drops the new session.
                instance.sendStoredSessions();
                return;
            }
            catch(Exception e) {
                instance = null;
                message = "startSession failed.";
            }

            AppDriverUtil.logError("AppDriverISLogEvent", message);
            return;
        }

        message = "session is already started.";
        AppDriverUtil.logError("AppDriverISLogEvent", message);
    }

    public static void logEvent(String eventName) {
        LogEventSession.logEvent(eventName, null);
    }

    /**
     * exception must not be null, since its toString and getMessage fill the "name" and "reason"
     * fields of the Error event.
     */
    public static void logError(String errID, String errMessage, Throwable exception) {
        if(instance == null) {
            AppDriverUtil.logError("AppDriverISLogEvent", "The session is not yet started.");
            return;
        }

        HashMap info = new HashMap();
        info.put("errID", errID);
        info.put("message", errMessage);
        info.put("name", exception.toString());
        info.put("reason", exception.getMessage());
        LogEventSession.logEvent("Error", info);
        AppDriverUtil.logException("AppDriverISLogEvent", "logError", exception);
    }

    /**
     * Each event becomes an object with "event", a "timestamp" and an optional "info". The whole
     * session record, with all events so far, goes to TrackingSender.saveData after every event.
     */
    public static void logEvent(String eventName, Map info) {
        if(instance == null) {
            AppDriverUtil.logError("AppDriverISLogEvent", "The session is not yet started.");
            return;
        }

        try {
            LogEventSession session = instance;
            Date timestamp = new Date();
            // A new formatter is made on each call, so none is shared between threads. The pattern
            // gives second precision with a numeric zone offset, such as "+0900", in ASCII digits
            // whatever the device's locale.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US);
            String formatted = formatter.format(timestamp);
            JSONObject event = new JSONObject();
            try {
                event.put("event", eventName);
                event.put("timestamp", formatted);
                AppDriverUtil.logInfo("AppDriverISLogEvent", "event: " + eventName);
                AppDriverUtil.logInfo("AppDriverISLogEvent", "timestamp: " + formatted);
                if(info != null) {
                    event.put("info", new JSONObject(info));
                }

                session.eventList.put(event);
                AppDriverUtil.logInfo("AppDriverISLogEvent", "eventListNow: " + session.eventList);
                TrackingSender.saveData(session.sessionData, session.sessionId);
            }
            catch(JSONException e) {
                throw new SdkException(e);
            }

        }
        catch(SdkException e) {
            AppDriverUtil.logException("AppDriverISLogEvent", "The session is not yet started.", e);
        }
    }

    /**
     * Posts each session as a repeated "data" field of one UTF-8 form body to the API base URL
     * plus "r?". Connect and read timeouts are 10 seconds each. The list is cleared at the end,
     * whether or not a post was made or succeeded.
     */
    private void sendSessions(List sessions) {
        StringBuilder url = new StringBuilder(AppDriverUtil.getApiBaseUrl());
        url.append("r");
        url.append("?");
        ArrayList params = new ArrayList();
        for(JSONObject session : (List<JSONObject>) sessions) {
            try {
                String id = session.getString("session_id");
                if((this.sessionId != null) && (this.sessionId.equals(id))) {
                    // A session whose id matches the running one is sent with is_incompleted "1".
                    // After stopSession the id is null, so nothing is flagged.
                    session.put("is_incompleted", "1");
                }
            }
            catch(JSONException e) {
                AppDriverUtil.logException("AppDriverISLogEvent", "doInBackground", e);
            }

            AppDriverUtil.logInfo("AppDriverISLogEvent", "send data: " + session.toString());
            params.add(new BasicNameValuePair("data", session.toString()));
        }

        AppDriverUtil.logInfo("AppDriverISLogEvent", "postData: " + url.toString());
        try {
            String postUrl = url.toString();
            // The post is made once SdkConfig.available holds any value, even false. While it is
            // null nothing is sent and nothing is removed from storage.
            if(SdkConfig.available != null) {
                HttpClient client = new DefaultHttpClient();
                HttpParams httpParams = client.getParams();
                HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
                HttpConnectionParams.setSoTimeout(httpParams, 10000);
                HttpPost post = new HttpPost(postUrl);
                try {
                    post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                }
                catch(UnsupportedEncodingException e) {
                    throw new SdkException(e);
                }

                try {
                    HttpResponse response = client.execute(post);
                    int statusCode = response.getStatusLine().getStatusCode();
                    AppDriverUtil.logInfo("AppDriverISLogEvent", "send status: " + statusCode);
                    // On any other status no session is removed, so the next sendStoredSessions
                    // reads them again.
                    if(statusCode != 200) {
                        AppDriverUtil.logError("AppDriverISLogEvent", "send data failed.");
                    }
                    else {
                        String body = EntityUtils.toString(response.getEntity(), "UTF-8");
                        AppDriverUtil.logInfo("AppDriverISLogEvent", "send data succeed. response: " + body);
                        TrackingSender.saveLastIp(body, this.sessionData);
                        AppDriverUtil.logInfo("AppDriverISLogEvent", "sidSendList size is " + this.sessionIdList.size());
                        // the running session is still open, so its id is kept
                        if(this.sessionId != null) {
                            this.sessionIdList.remove(this.sessionId);
                        }

                        // Example: stored ids a and b and the running id c were read. c is dropped
                        // from the list above, so only a and b are passed for removal.
                        TrackingSender.removeSessions(this.sessionIdList);
                    }
                }
                catch(ClientProtocolException e) {
                    throw new SdkException(e);
                }
                catch(IOException e) {
                    throw new SdkException(e);
                }
                catch(JSONException e) {
                    throw new SdkException(e);
                }
                finally {
                    client.getConnectionManager().shutdown();
                }
            }
        }
        catch(SdkException e) {
            AppDriverUtil.logException("AppDriverISLogEvent", "doInBackground", e);
        }

        sessions.clear();
    }

    /**
     * Logs "Session Stop", then checks that sessionData can be read and uploads stored sessions
     * with the session id cleared. If the ended session is among those read, it is sent without
     * the incomplete flag and, after a 200 reply, passed for removal with the rest.
     */
    public static void stopSession() {
        if(instance == null) {
            AppDriverUtil.logError("AppDriverISLogEvent", "session is not yet started.");
            return;
        }

        LogEventSession.logEvent("Session Stop", null);
        try {
            LogEventSession session = instance;
            JSONArray names = session.sessionData.names();
            // every stored value is read once; an unreadable entry skips the send below
            for(int index = 0; index < names.length(); ++index) {
                try {
                    String key = (String) names.get(index);
                    session.sessionData.get(key);
                }
                catch(JSONException e) {
                    throw new SdkException(e);
                }
            }

            // sessionId is cleared first, so sendSessions neither flags the ended session nor
            // keeps its id out of removal. sessionIdList is emptied of ids gathered by earlier
            // uploads.
            session.sessionId = null;
            session.eventList = null;
            session.ipAddress = null;
            session.sessionIdList.clear();
            LogEventSession.instance.sendStoredSessions();
            LogEventSession.instance = null;
        }
        catch(SdkException e) {
            // The session ends even when the stored sessions could not be read or sent.
            LogEventSession.instance = null;
            AppDriverUtil.logException("AppDriverISLogEvent", "stopSession", e);
        }
    }

    /**
     * Reads at most the first 10 listed session ids, loads each stored record, adds a "digest"
     * field and hands the records to sendSessions. A JSONException in any record stops the whole
     * round with SdkException before anything is sent.
     */
    private void sendStoredSessions() throws SdkException {
        List storedIds = TrackingSender.readSessionIdList();
        int count = storedIds.size();
        if(count > 10) {
            count = 10;
        }

        ArrayList sessions = new ArrayList();
        List readIds = new ArrayList();
        int missing = 0;
        for(int index = 0; index < count; ++index) {
            String id = (String) storedIds.get(index);
            String content = TrackingSender.readData(id);
            if(content == null) {
                ++missing;
            }
            else {
                readIds.add(id);
                try {
                    JSONObject session = new JSONObject(content);
                    String storedSessionId = session.getString("session_id");
                    // The digest is the SHA-256 hex of the session id, a comma and the app key.
                    // For session id s1 and app key k, the hashed text is "s1,k".
                    session.put("digest", AppDriverUtil.sha256Hex(storedSessionId + "," + SdkConfig.appKey));
                    sessions.add(session);
                    AppDriverUtil.logInfo("AppDriverISLogEvent", "addSessionItem " + storedSessionId);
                    this.sessionIdList.add(storedSessionId);
                }
                catch(JSONException e) {
                    throw new SdkException(e);
                }

            }
        }

        // If any listed id had no data, the stored id list is rewritten. It then keeps the ids
        // read in this round, the ids past the tenth that were not read, and the current session
        // id, once, while a session is running.
        if(missing > 0) {
            // Example: 14 ids are listed and the 3rd has no data. The 9 read ids plus the 4 ids
            // from the 11th on are kept, 13 in all.
            readIds.addAll(storedIds.subList(count, storedIds.size()));
            if((this.sessionId != null) && !readIds.contains(this.sessionId)) {
                readIds.add(this.sessionId);
            }
            TrackingSender.saveSessionIdList(readIds);
        }

        // This clear must follow the subList copy above, because a subList is a view of storedIds.
        storedIds.clear();
        this.sendSessions(sessions);
    }

    /**
     * Starts a fresh session with a new UUID. The id is appended as one line to
     * appdriver_session.list. Context.MODE_APPEND keeps the earlier ids. A file
     * failure is only logged, and the session still runs in memory.
     */
    private void createSession() throws SdkException {
        this.sessionId = AppDriverUtil.generateUuid();
        try {
            FileOutputStream stream = SdkConfig.context.openFileOutput("appdriver_session.list", Context.MODE_APPEND);
            PrintWriter writer = new PrintWriter(new OutputStreamWriter(stream, "UTF-8"));
            writer.append(new StringBuilder(String.valueOf(this.sessionId)).append("\n").toString());
            writer.close();
            stream.close();
        }
        catch(NullPointerException e) {
            AppDriverUtil.logException("LogEventFileUtils", "appendSessionId", e);
        }
        catch(IOException e) {
            AppDriverUtil.logException("LogEventFileUtils", "appendSessionId", e);
        }

        this.eventList = new JSONArray();
        this.sessionData = new JSONObject();
        try {
            this.sessionData.put("session_id", this.sessionId);
            // The key is "site_id". Locale.ROOT keeps the lower-casing the same whatever the
            // device locale.
            this.sessionData.put("SITE_ID".toLowerCase(Locale.ROOT), SdkConfig.siteId);
            this.sessionData.put("user", SdkConfig.userId);
            this.sessionData.put("model", Build.MODEL);
            this.sessionData.put("system", Build.VERSION.RELEASE);
            // ipAddress comes from startSession. org.json drops a key put with null, so no "ip"
            // field appears while it is null.
            this.sessionData.put("ip", this.ipAddress);
            this.sessionData.put("version", "3.2");
            this.sessionData.put("sdk", "5.2");
            this.sessionData.put("app", SdkConfig.appVersion);
            this.sessionData.put("locale", Locale.getDefault().toString());
            this.sessionData.put("event", this.eventList);
            // Set by SdkConfig.init when /system/bin/su exists; otherwise the field is left out.
            if(SdkConfig.privileged) {
                this.sessionData.put("privileged", "1");
            }
        }
        catch(JSONException e) {
            throw new SdkException(e);
        }

    }
}
