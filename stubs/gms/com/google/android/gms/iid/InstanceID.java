/*
 * Stand-in for Google Play services (not served by Maven Central): only what the SDK calls.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's instance on GCM: it hands out one token per sender and scope, and fails without a
 * network.
 */
public class InstanceID {
    private static final InstanceID INSTANCE = new InstanceID();

    private final Map<String, String> mTokens = new ConcurrentHashMap<>();

    private Context mContext;

    public static InstanceID getInstance(Context context) {
        INSTANCE.mContext = context.getApplicationContext();
        return INSTANCE;
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        NetworkInfo network = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (null == network || !network.isConnected()) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        // Tokens live only in memory here, so a new process gets new ones; Google Play services
        // keeps them.
        return mTokens.computeIfAbsent(authorizedEntity + "/" + scope, key -> UUID.randomUUID().toString());
    }
}
