/*
 * Stand-in for Google Play services' app indexing (a service not to be had here): logs what it would report.
 */
package com.google.android.gms.appindexing;

import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndex {
    public static final Api API = new Api();
    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    public static final class AppIndexApi {
        private static final String TAG = "AppIndex";

        public void start(GoogleApiClient client, Action action) {
            Log.i(TAG, "start: " + action);
        }

        public void end(GoogleApiClient client, Action action) {
            Log.i(TAG, "end: " + action);
        }
    }
}
