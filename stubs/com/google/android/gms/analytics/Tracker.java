/*
 * Stand-in for Google Play services' analytics tracker (see GoogleAnalytics): logs each hit it would send.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private static final String TAG = "Tracker";

    private final String mTrackingId;
    private String mScreenName;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i(TAG, mTrackingId + " screen " + mScreenName + ": " + hit);
    }
}
