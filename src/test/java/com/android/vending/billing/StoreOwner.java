package com.android.vending.billing;

/**
 * Test code alone: lets the billing stand-in own an item.
 */
public class StoreOwner
{

    public static void own(String sku) {
        BillingHelper.OWNED.add(sku);
    }

    public static void reset() {
        BillingHelper.OWNED.clear();
    }
}
