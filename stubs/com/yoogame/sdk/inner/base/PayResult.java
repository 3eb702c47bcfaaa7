package com.yoogame.sdk.inner.base;

import org.json.JSONObject;

/** Stand-in for the sign-in and payment SDK's pay result: the order that was paid. */
public class PayResult {
    private final JSONObject orderInfo;

    public PayResult(JSONObject orderInfo) {
        this.orderInfo = orderInfo;
    }

    @Override
    public String toString() {
        return orderInfo.toString();
    }
}
