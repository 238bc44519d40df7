/*
 * Stand-in for Google Play services (not served by Maven Central): only what the SDK calls.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * The service that receives the downstream messages of GCM; nothing binds to it.
 */
public abstract class GcmListenerService extends Service {
    /**
     * Nothing calls this here; GCM calls it per message.
     */
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
