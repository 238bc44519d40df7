/*
 * Stand-in for Google Play services (not served by Maven Central): only what the SDK calls.
 */
package com.google.android.gms.common;

import android.content.Context;

/**
 * Tells whether Google Play services can be used; the stand-in always can.
 */
public class GooglePlayServicesUtil {
    /**
     * Always SUCCESS here; the real check reports missing or outdated services.
     */
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
