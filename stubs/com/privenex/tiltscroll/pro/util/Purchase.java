/*
 * Billing stand-in: one purchase as the store reports it (product id and purchase state). Nothing in
 * the billing stand-in ever hands one out.
 */
package com.privenex.tiltscroll.pro.util;

public class Purchase {
    String mSku;
    int mPurchaseState;

    public String getSku() { return mSku; }
    public int getPurchaseState() { return mPurchaseState; }
}
