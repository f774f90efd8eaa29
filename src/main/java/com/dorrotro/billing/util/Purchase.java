/*
 * Holds one purchase built from the store's JSON, which is parsed once in the constructor. The
 * original JSON and the signature are kept as received, and four fields are pulled out with
 * optString, so a missing key gives optString's default instead of an error.
 */
package com.dorrotro.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/** One in-app purchase as the store reports it: its JSON and the store's signature over that JSON. */
public class Purchase {
    private final String mOriginalJson;
    private final String mSignature;
    private final String mOrderId;
    private final String mSku;
    private final String mDeveloperPayload;
    /**
     * Package-private so that IabHelper.consumeAsync can pass it to consumePurchase.
     */
    final String mToken;

    Purchase(String json, String signature) throws JSONException {
        // Malformed JSON throws JSONException here, before any field is set.
        JSONObject o = new JSONObject(json);
        mOriginalJson = json;
        mSignature = signature;
        mOrderId = o.optString("orderId");
        mSku = o.optString("productId");
        mDeveloperPayload = o.optString("developerPayload");
        mToken = o.optString("purchaseToken");
    }

    public String getSku() {
        return mSku;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    @Override
    public String toString() {
        return "Purchase:" + mOriginalJson;
    }
}
