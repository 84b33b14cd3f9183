// Stand-in for the Play Billing product details: the fields read from the product's JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String originalJson;
    private final JSONObject json;

    public SkuDetails(String json) throws JSONException {
        this.originalJson = json;
        this.json = new JSONObject(json);
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getType() {
        return json.optString("type");
    }

    public String getPrice() {
        return json.optString("price");
    }

    public long getPriceAmountMicros() {
        return json.optLong("price_amount_micros");
    }

    public String getPriceCurrencyCode() {
        return json.optString("price_currency_code");
    }

    // UnityEventHandler removes the "SkuDetails: " prefix to get the JSON back.
    @Override
    public String toString() {
        return "SkuDetails: " + originalJson;
    }
}
