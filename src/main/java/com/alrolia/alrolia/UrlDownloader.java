/*
 * Downloads the text at a URL on a thread that the constructor starts, stores it in a volatile
 * field, then calls an overridable hook with it. Callers either subclass and override
 * onDownLoadFinished or poll getUrlContent, which returns "" until a download has completed.
 */
package com.alrolia.alrolia;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * Fetches a URL on a new background thread and keeps its text.
 * onDownLoadFinished is called on that thread when the fetch is done.
 */
class UrlDownloader {
    private static final String TAG = "UrlDownloader";

    /**
     * Stays "" if the download fails, because the field is only set after the whole stream has
     * been read; volatile lets other threads see the finished text.
     */
    private volatile String mUrlContent = "";

    UrlDownloader(final String sURL) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder content = new StringBuilder();
                try (BufferedReader reader = new BufferedReader(
                        new InputStreamReader(new URL(sURL).openStream(), "UTF-8"))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // readLine drops line endings, so each line gets '\n' back, including the
                        // last one.
                        content.append(line).append('\n');
                    }
                    mUrlContent = content.toString();
                } catch (IOException e) {
                    Log.e(TAG, "Download failed: " + sURL, e);
                }
                // Runs after a failure as well, in which case it passes "".
                onDownLoadFinished(mUrlContent);
            }
        }).start();
    }

    String getUrlContent() {
        return mUrlContent;
    }

    /**
     * Does nothing by default and runs on the download thread, not on the caller's thread.
     */
    public void onDownLoadFinished(String sURLContent) {
    }
}
