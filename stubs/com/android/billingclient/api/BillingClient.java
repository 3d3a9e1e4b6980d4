/*
 * Stand-in for the Google Play Billing client, whose service, the Play Store, cannot be had here.
 * It is a small in-memory store shared by every client in the process, as the Play Store keeps the
 * account's purchases. The store answers unpaid: a billing flow ends USER_CANCELED with no
 * purchase. Only a test's own call of setPaymentForTest(true) lets payment go through; then the
 * flow records a PURCHASED, unacknowledged purchase. setPaymentForTest(false) returns the account
 * to unpaid, with no purchases. Listeners are answered at once, on the caller's thread.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
        public static final int SERVICE_DISCONNECTED = 9;
        public static final int FEATURE_NOT_SUPPORTED = 10;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    private static final List<Purchase> store = new ArrayList<>();
    private static boolean paymentGoesThrough = false;

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean connected = false;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /** For tests only: true lets payment go through; false empties the store and answers unpaid. */
    public static void setPaymentForTest(boolean paymentGoesThrough) {
        BillingClient.paymentGoesThrough = paymentGoesThrough;
        if (!paymentGoesThrough) {
            store.clear();
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here. The real build() throws unless this was called, which this stub never
         * checks.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * Always connects at once with OK. The real client connects asynchronously and can report
     * failure.
     */
    public void startConnection(BillingClientStateListener listener) {
        connected = true;
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public void endConnection() {
        connected = false;
    }

    private BillingResult answer() {
        return new BillingResult(connected
                ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    /**
     * skuType is ignored, and every stored purchase comes back. The real client filters by type.
     */
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        listener.onQueryPurchasesResponse(answer(),
                connected ? new ArrayList<>(store) : new ArrayList<Purchase>());
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        if (connected) {
            for (String sku : params.skus) {
                details.add(new SkuDetails(sku));
            }
        }
        listener.onSkuDetailsResponse(answer(), details);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) {
            return answer();
        }
        if (paymentGoesThrough) {
            Purchase purchase = new Purchase(params.skuDetails.getSku(),
                    UUID.randomUUID().toString());
            store.add(purchase);
            purchasesUpdatedListener.onPurchasesUpdated(
                    new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase));
        } else {
            purchasesUpdatedListener.onPurchasesUpdated(
                    new BillingResult(BillingResponseCode.USER_CANCELED), null);
        }
        return answer();
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    AcknowledgePurchaseResponseListener listener) {
        int responseCode = connected
                ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.SERVICE_DISCONNECTED;
        for (Purchase purchase : store) {
            if (connected && purchase.getPurchaseToken().equals(params.purchaseToken)) {
                purchase.acknowledged = true;
                responseCode = BillingResponseCode.OK;
            }
        }
        listener.onAcknowledgePurchaseResponse(new BillingResult(responseCode));
    }
}
