/*
 * Stand-in for Google Play services' app indexing action (see AppIndex).
 */
package com.google.android.gms.appindexing;

/**
 * Unlike Play services, build only joins type, object and status, spaced, into the text toString
 * returns.
 */
public final class Action {
    public static final String TYPE_VIEW = "http://schema.org/ViewAction";
    public static final String STATUS_TYPE_COMPLETED = "http://schema.org/CompletedActionStatus";

    private final String mDescription;

    private Action(String description) {
        mDescription = description;
    }

    @Override
    public String toString() {
        return mDescription;
    }

    public static final class Builder {
        private final String mType;
        private Thing mObject;
        private String mStatus;

        public Builder(String type) {
            mType = type;
        }

        public Builder setObject(Thing object) {
            mObject = object;
            return this;
        }

        public Builder setActionStatus(String status) {
            mStatus = status;
            return this;
        }

        public Action build() {
            return new Action(mType + " " + mObject + " " + mStatus);
        }
    }
}
