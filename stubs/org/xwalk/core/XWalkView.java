/*
 * Stand-in for Crosswalk's XWalkView, a renderer that can't be had here: a plain view that
 * logs each URL it loads and each script it evaluates, keeps its settings, user agent, clients,
 * download listener and JavaScript interfaces, and tells its resource client when a page has loaded.
 */
package org.xwalk.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike Crosswalk, no page is fetched or drawn and no script runs: a javascript: load and
 * evaluateJavascript only log, the callback is never called, getUrl gives the last non-script URL
 * asked for, onLoadFinished is posted to the main looper for each such load, and onActivityResult
 * only logs.
 */
public class XWalkView extends View {
    private static final String TAG = "XWalkView";

    private final XWalkSettings mSettings = new XWalkSettings();
    private final Map<String, Object> mJavascriptInterfaces = new HashMap<>();
    private String mUserAgent;
    private String mUrl;
    private XWalkResourceClient mResourceClient;
    private XWalkUIClient mUIClient;
    private XWalkDownloadListener mDownloadListener;

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void load(final String url, String content) {
        Log.i(TAG, getResources().getResourceEntryName(getId()) + " load: " + url);
        if (url.startsWith("javascript:")) {
            return;
        }
        mUrl = url;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mResourceClient != null) {
                    mResourceClient.onLoadFinished(XWalkView.this, url);
                }
            }
        });
    }

    public void evaluateJavascript(String script, ValueCallback<String> callback) {
        Log.i(TAG, getResources().getResourceEntryName(getId()) + " evaluate: " + script);
    }

    public String getUrl() {
        return mUrl;
    }

    public XWalkSettings getSettings() {
        return mSettings;
    }

    public void setUserAgentString(String userAgent) {
        mUserAgent = userAgent;
    }

    public String getUserAgentString() {
        return mUserAgent;
    }

    public void setResourceClient(XWalkResourceClient client) {
        mResourceClient = client;
    }

    public XWalkResourceClient getResourceClient() {
        return mResourceClient;
    }

    public void setUIClient(XWalkUIClient client) {
        mUIClient = client;
    }

    public XWalkUIClient getUIClient() {
        return mUIClient;
    }

    public void setDownloadListener(XWalkDownloadListener listener) {
        mDownloadListener = listener;
    }

    public XWalkDownloadListener getDownloadListener() {
        return mDownloadListener;
    }

    public void addJavascriptInterface(Object object, String name) {
        mJavascriptInterfaces.put(name, object);
    }

    public Object getJavascriptInterface(String name) {
        return mJavascriptInterfaces.get(name);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult: " + requestCode + " " + resultCode);
    }
}
