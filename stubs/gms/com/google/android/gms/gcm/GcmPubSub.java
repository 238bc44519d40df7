/*
 * Stand-in for Google Play services (not served by Maven Central): only what the SDK calls.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Subscriptions of the app's tokens to GCM topics.
 */
public class GcmPubSub {
    private static final GcmPubSub INSTANCE = new GcmPubSub();

    private final Set<String> mSubscriptions = ConcurrentHashMap.newKeySet();

    public static GcmPubSub getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Kept in memory only; the real call asks the GCM server.
     */
    public void subscribe(String registrationToken, String topic, android.os.Bundle extras) throws IOException {
        if (null == registrationToken || !topic.startsWith("/topics/")) {
            throw new IOException("invalid subscription");
        }
        mSubscriptions.add(registrationToken + " " + topic);
    }
}
