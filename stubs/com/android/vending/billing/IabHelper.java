package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the store's in-app billing, which can't be had here: nothing is ever bought, so
 * every purchase finishes as not bought and no item is owned.
 */
public class IabHelper {

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(boolean purchased, String sku);
    }

    /**
     * The billing service the app talks to.
     */
    public static IabHelper s_instance = new IabHelper();

    public static IabHelper getInstance(Context context) {
        return s_instance;
    }

    public boolean isPurchased(String sku) {
        return false;
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnPurchaseFinishedListener listener) {
        listener.onPurchaseFinished(false, sku);
    }

    /**
     * Returns whether the result belonged to a purchase flow; none is ever pending here.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
