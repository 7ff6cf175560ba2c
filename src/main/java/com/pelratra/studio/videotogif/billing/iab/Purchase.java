/*
 * Immutable record of one owned SKU, created by IabHelper from the store's reports.
 */
package com.pelratra.studio.videotogif.billing.iab;

/**
 * An item the store reports as bought.
 */
public class Purchase {
    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
