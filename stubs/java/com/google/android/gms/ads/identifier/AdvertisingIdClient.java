package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

/**
 * Stand-in for Google Play services' advertising ID client. The ID comes from the Play services
 * app, which this device does not have, so asking for it fails.
 */
public final class AdvertisingIdClient {
    public static Info getAdvertisingIdInfo(final Context context) throws IOException {
        throw new IOException("Google Play services are not available");
    }

    /** The advertising ID the client hands back. */
    public static final class Info {
        private final String id;

        public Info(final String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
