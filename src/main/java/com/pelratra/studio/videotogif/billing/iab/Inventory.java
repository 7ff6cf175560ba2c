/*
 * Maps each owned SKU to its Purchase. addPurchase is package-private, so only the billing classes
 * such as IabHelper fill it, and a repeated SKU replaces the earlier entry.
 */
package com.pelratra.studio.videotogif.billing.iab;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases the store reported, by SKU.
 */
public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<>();

    /** Null when the item is not owned. */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }
}
