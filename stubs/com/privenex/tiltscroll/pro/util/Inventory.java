/*
 * Billing stand-in: the inventory of what the user owns in the store. This plain stand-in holds no
 * purchase.
 */
package com.privenex.tiltscroll.pro.util;

public class Inventory {

    /** Returns the purchase of the given product, or null: the stand-in holds none. */
    public Purchase getPurchase(String sku) {
        return null;
    }
}
