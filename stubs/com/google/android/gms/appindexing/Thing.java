/*
 * Stand-in for Google Play services' app indexing thing (see AppIndex).
 */
package com.google.android.gms.appindexing;

import android.net.Uri;

/**
 * Build only makes the text "name <url>" that toString returns, unlike Play services' structured
 * Thing.
 */
public final class Thing {
    private final String mDescription;

    private Thing(String description) {
        mDescription = description;
    }

    @Override
    public String toString() {
        return mDescription;
    }

    public static final class Builder {
        private String mName;
        private Uri mUrl;

        public Builder setName(String name) {
            mName = name;
            return this;
        }

        public Builder setUrl(Uri url) {
            mUrl = url;
            return this;
        }

        public Thing build() {
            return new Thing(mName + " <" + mUrl + ">");
        }
    }
}
