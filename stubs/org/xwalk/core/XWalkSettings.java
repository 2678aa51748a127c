/*
 * Stand-in for Crosswalk's XWalkSettings (see XWalkView): keeps the text zoom.
 */
package org.xwalk.core;

public class XWalkSettings {
    private int mTextZoom = 100;

    public void setTextZoom(int textZoom) {
        mTextZoom = textZoom;
    }

    public int getTextZoom() {
        return mTextZoom;
    }
}
