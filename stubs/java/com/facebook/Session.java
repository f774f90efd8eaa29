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
     * Opens the active session (a new one when there is none or it is closed) when login is
     * allowed, and reports the new state to the callback. Returns the session if it is open.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = getActiveSession();
        if (session == null || session.state.isClosed()) {
            session = new Session(activity);
            setActiveSession(session);
        }
        if (allowLoginUI && !session.isOpened()) {
            session.state = SessionState.OPENED;
            if (callback != null)
                callback.call(session, session.state, null);
        }
        return session.isOpened() ? session : null;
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
