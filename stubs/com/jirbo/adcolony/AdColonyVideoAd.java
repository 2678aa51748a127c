/*
 * Stand-in for an AdColony video ad (see AdColony): ready once AdColony is configured; logs the video it would show.
 */
package com.jirbo.adcolony;

import android.util.Log;

public class AdColonyVideoAd {
    private static final String TAG = "AdColony";

    private final String mZoneId;

    public AdColonyVideoAd(String zoneId) {
        mZoneId = zoneId;
    }

    public boolean isReady() {
        return AdColony.sConfigured;
    }

    public void show() {
        Log.i(TAG, "video shown: " + mZoneId);
    }
}
