/*
 * Stand-in for Google Play services' API client (a service not to be had here): logs its connection.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.util.Log;

public final class GoogleApiClient {
    private static final String TAG = "GoogleApiClient";

    public void connect() {
        Log.i(TAG, "connect");
    }

    public void disconnect() {
        Log.i(TAG, "disconnect");
    }

    public static final class Builder {
        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
