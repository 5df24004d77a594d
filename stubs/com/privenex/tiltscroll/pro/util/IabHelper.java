/*
 * Billing stand-in: the store's billing service is not available here. This plain stand-in answers
 * unpaid: setup reports billing unavailable, a purchase flow ends in failure, and the inventory
 * holds no purchase. No key, setting or start makes the app pro.
 */
package com.privenex.tiltscroll.pro.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class IabHelper {
    static final String TAG = "IabHelper";

    /** Response code of the store when billing is not available. */
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    boolean mDebugLog = false;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /** The key is not used: the stand-in has no store to check it against. */
    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /** Reports at once that billing is unavailable. */
    public void startSetup(OnIabSetupFinishedListener listener) {
        logDebug("startSetup: billing unavailable");
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                "Billing service unavailable."));
    }

    public void dispose() {
        logDebug("dispose");
    }

    /** No purchase flow is ever started, so no result is ever ours. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Reports an inventory that holds no purchase. */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        logDebug("queryInventoryAsync: no purchase");
        listener.onQueryInventoryFinished(new IabResult(0, "Inventory holds no purchase."), new Inventory());
    }

    /** Ends the purchase flow at once in failure, with no purchase. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        logDebug("launchPurchaseFlow " + sku + ": billing unavailable");
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                "Billing service unavailable."), null);
    }

    void logDebug(String msg) {
        if (mDebugLog) Log.d(TAG, msg);
    }
}
