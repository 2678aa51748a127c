/*
 * Stand-in for Google Play services' instance ID (a push service not to be had here):
 * gives a token made for this app instance, kept in the app's preferences.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

public class InstanceID {
    private final SharedPreferences mPreferences;

    private InstanceID(Context context) {
        mPreferences = context.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    private String getId() {
        String id = mPreferences.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            mPreferences.edit().putString("id", id).apply();
        }
        return id;
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) {
        return getId() + ":" + scope + ":" + authorizedEntity;
    }
}
