/*
 * Stand-in for Crosswalk's XWalkResourceClient (see XWalkView): the callbacks the app overrides.
 */
package org.xwalk.core;

public class XWalkResourceClient {
    public XWalkResourceClient(XWalkView view) {
    }

    public void onLoadFinished(XWalkView view, String url) {
    }

    public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
        return false;
    }
}
