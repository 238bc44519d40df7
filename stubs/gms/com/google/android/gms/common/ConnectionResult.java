/*
 * Stand-in for Google Play services (not served by Maven Central): only what the SDK calls.
 */
package com.google.android.gms.common;

/**
 * The result of connecting to Google Play services.
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;
}
