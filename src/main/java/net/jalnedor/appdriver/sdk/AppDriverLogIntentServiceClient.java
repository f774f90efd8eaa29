/*
 * Static front of the session log: startSession only forwards to LogEventSession.startSession, and
 * the private constructor prevents instances.
 */
package net.jalnedor.appdriver.sdk;

import net.jalnedor.appdriver.sdk.compress.LogEventSession;

/**
 * Entry point of the session log.
 */
public final class AppDriverLogIntentServiceClient {
    private AppDriverLogIntentServiceClient() {
    }

    public static void startSession() {
        LogEventSession.startSession();
    }
}
