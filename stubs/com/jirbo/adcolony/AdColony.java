/*
 * Stand-in for the AdColony video ad SDK (an ad service not to be had here): logs what it would do.
 */
package com.jirbo.adcolony;

import android.app.Activity;
import android.util.Log;

public class AdColony {
    private static final String TAG = "AdColony";

    static boolean sConfigured;

    public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
        sConfigured = true;
        Log.i(TAG, "configure: " + appId);
    }

    public static void pause() {
        Log.i(TAG, "pause");
    }

    public static void resume(Activity activity) {
        Log.i(TAG, "resume");
    }
}
