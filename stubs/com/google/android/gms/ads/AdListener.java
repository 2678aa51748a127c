/*
 * Stand-in for Google Play services' AdMob ad listener (see AdView).
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
