/*
 * Stand-in for Google Play services' API client (a service not to be had here): logs its connection.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class GoogleApiClient {
    private static final String TAG = "GoogleApiClient";

    private final List<Api> mApis;

    private GoogleApiClient(List<Api> apis) {
        mApis = apis;
    }

    public void connect() {
        Log.i(TAG, "connect " + mApis);
    }

    public void disconnect() {
        Log.i(TAG, "disconnect " + mApis);
    }

    public static final class Builder {
        private final List<Api> mApis = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            mApis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(mApis);
        }
    }
}
