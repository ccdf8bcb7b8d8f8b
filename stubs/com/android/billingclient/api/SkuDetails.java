// Stand-in for com.android.billingclient.api.SkuDetails of the Google Play Billing Library 4.0.0
// (com.android.billingclient:billing): a store product read from its JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this.json = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getType() {
        return json.optString("type");
    }

    /** The formatted price, e.g. "$1.99". */
    public String getPrice() {
        return json.optString("price");
    }
}
