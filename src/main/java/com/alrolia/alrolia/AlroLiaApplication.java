/*
 * Gives the app one analytics tracker, created on the first call and then handed to every later
 * caller.
 */
package com.alrolia.alrolia;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class AlroLiaApplication extends Application {
    private Tracker mTracker;

    /**
     * Gets the default analytics tracker for this app.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            // The method is synchronized, so two threads making the first call at once cannot
            // build two trackers.
            mTracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-1");
        }
        return mTracker;
    }
}
