/*
 * Stand-in for Google Play services' AdMob ad request (see AdView).
 */
package com.google.android.gms.ads;

public final class AdRequest {
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
