package com.alrolia.alrolia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

class WhatsappResourceClient extends XWalkResourceClient {
    private static final int JAVASCRIPT_INTERVAL = 1000;
    private static final String TAG = "WhatsappResourceClient";

    private XWalkView mView;
    private UrlDownloader mDownloader;
    private boolean mRunJs = true;
    private Context mContext;

    WhatsappResourceClient(XWalkView view, Context oContext) {
        super(view);
        mContext = oContext;
    }

    @Override
    public void onLoadFinished(XWalkView view, String url) {
        super.onLoadFinished(view, url);
        mView = view;
        if(mRunJs) {
            runJs();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
        Uri uri = Uri.parse(url);
        String sHost = uri.getHost();
        boolean bLinkExtern = (sHost != null && !sHost.endsWith("web.whatsapp.com") && !url.contains("messenger-app.example/APP") && !url.equals(mContext.getString(R.string.URL_ERROR_WHATSAPP)));
        if (bLinkExtern) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            mContext.startActivity(i);
        }
        return bLinkExtern;
    }

    void setDownloader(UrlDownloader downloader) {
        mDownloader = downloader;
    }

    private void runJs() {
        mRunJs = false;
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mView.load("javascript:(function() { "+mDownloader.getUrlContent()+"})()", null);
                if (!((Activity) mContext).isFinishing()) {
                    handler.postDelayed(this, JAVASCRIPT_INTERVAL);
                }
            }
        }, JAVASCRIPT_INTERVAL);
    }
}
