// Stand-in for the Facebook SDK 3.x sign-in session. There is no sign-in service here: a session
// opens as soon as openActiveSession is called with login allowed.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /** No sign-in service is asked, so the id is not kept. */
        public Builder setApplicationId(String applicationId) {
            return this;
        }

        public Session build() {
            return new Session(context);
        }
    }

    private static Session activeSession;

    private SessionState state = SessionState.CREATED;

    public Session(Context context) {
    }

    public static synchronized Session getActiveSession() {
        return activeSession;
    }

    public static synchronized void setActiveSession(Session session) {
        activeSession = session;
    }

    /**
     * With login allowed, opens a new session on each call, makes it the active session and
     * reports its state to the callback. Without login there is no saved token to open one with,
     * so it returns null.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        if (!allowLoginUI)
            return null;
        Session session = new Session(activity);
        setActiveSession(session);
        session.state = SessionState.OPENED;
        if (callback != null)
            callback.call(session, session.state, null);
        return session;
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    /** No login screen is started, so no result belongs to the session. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }
}
