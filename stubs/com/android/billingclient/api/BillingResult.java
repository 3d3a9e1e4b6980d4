/*
 * Stand-in for the Play Billing client's BillingResult (see BillingClient): the response code of
 * one call.
 */
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
