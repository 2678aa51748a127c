/*
 * Stand-in for Crosswalk's XWalkUIClient (see XWalkView): the page's file chooser callback.
 */
package org.xwalk.core;

import android.net.Uri;
import android.webkit.ValueCallback;

public class XWalkUIClient {
    public XWalkUIClient(XWalkView view) {
    }

    public void openFileChooser(XWalkView view, ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        uploadFile.onReceiveValue(null);
    }
}
