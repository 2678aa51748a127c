/*
 * Stand-in for Google Play services' cloud messaging constants (a push service not to be had here).
 */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
