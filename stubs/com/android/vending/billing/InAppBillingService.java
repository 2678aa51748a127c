/*
 * Stand-in for the Play Store's billing service (a billing service not to be had here): answers unpaid.
 * No item is owned, and the buy intent opens the store's purchase screen, which here completes no purchase.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class InAppBillingService extends IInAppBillingService.Stub {
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String PURCHASE_ACTION = "com.android.vending.billing.PURCHASE";

    private final Context mContext;

    public InAppBillingService(Context context) {
        mContext = context;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent purchase = new Intent(PURCHASE_ACTION).putExtra("sku", sku).putExtra("packageName", packageName);
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, purchase, 0));
        return bundle;
    }
}
