/*
 * Stand-in for Google Play services' AdMob interstitial (see AdView): loads at once, tells its
 * listener after loadAd returns, as the real one does, and logs what it would show.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class InterstitialAd {
    private static final String TAG = "InterstitialAd";

    private String mAdUnitId;
    private AdListener mAdListener;
    private boolean mLoaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mLoaded = true;
                if (mAdListener != null) {
                    mAdListener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show() {
        if (mLoaded) {
            Log.i(TAG, "interstitial shown: " + mAdUnitId);
        } else {
            Log.w(TAG, "interstitial not loaded yet: " + mAdUnitId);
        }
    }
}
