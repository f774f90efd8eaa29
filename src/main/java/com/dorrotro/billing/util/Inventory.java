package com.dorrotro.billing.util;

import java.util.HashMap;
import java.util.Map;

/** The purchases the store reports as owned, by SKU. */
public class Inventory {
    private final Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();

    void addPurchase(Purchase purchase) {
        mPurchases.put(purchase.getSku(), purchase);
    }

    /** The owned purchase of this SKU, or null. */
    public Purchase getPurchase(String sku) {
        return mPurchases.get(sku);
    }
}
