/*
 * Stand-in for Google Play services' AdMob ad size (see AdView).
 */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
