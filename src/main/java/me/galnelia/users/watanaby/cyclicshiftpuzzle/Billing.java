/*
 * Wraps the Play Billing client to track whether the single in-app item in mySku is owned and to
 * run its purchase, with ownership deciding whether ads are shown. Construction connects the
 * client; when setup reports OK, queryOwned asks for existing purchases and its answer drives
 * hideAdViewIfOwned. A purchase runs beginPurchaseProcedure, then querySkuList, then
 * onSkuDetailsResponse, then startPurchase, and the result comes back through onPurchasesUpdated,
 * where handlePurchase acknowledges completed purchases. The static isOwned flag is shared by all
 * instances and is the only state the ad visibility reads, and error or state toasts appear only
 * while showMessage is true.
 */
package me.galnelia.users.watanaby.cyclicshiftpuzzle;

import android.app.Activity;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class Billing implements
        BillingClientStateListener,
        PurchasesUpdatedListener,
        SkuDetailsResponseListener,
        AcknowledgePurchaseResponseListener {

    private static final String logTag = "Billing";
    private static final String mySku = "remove_ad";
    /**
     * The activity both launches the billing flow and hosts the ad view that hideAdViewIfOwned
     * toggles.
     */
    Activity act;
    /**
     * Off by default, so every error and state toast below stays silent unless a caller turns it
     * on.
     */
    Boolean showMessage = false;
    /**
     * True only between an OK setup result and a disconnect or endConnection; endConnection reads
     * it to decide whether to end the client.
     */
    Boolean connectionEnable = false;

    /**
     * Starts true, so ads stay hidden until a purchases query has answered; queryOwned resets it
     * to false before asking.
     */
    static Boolean isOwned = true;

    private BillingClient billingClient;
    /**
     * Filled by the last OK details response and read by getSkuDetails; null until such a response
     * arrives.
     */
    List<SkuDetails> mySkuDetailsList;

    /**
     * The client is built with this object as its purchase listener and the connection starts at
     * once, so the callbacks below can fire after the constructor returns.
     */
    Billing(Activity act) {
        this.act = act;

        billingClient = BillingClient.newBuilder(act)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(this);
    }

    /**
     * onBillingSetupFinishedコールバックは、クライアントのstartConnection()メソッド呼び出しの結果を表します。
     * このオブジェクトのレスポンスコードがBillingResponse.OKの場合、
     * クライアントは、ユーザーに対する一般的な事前設定を完了しています。
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            connectionEnable = true;

            // Ad visibility is only decided after a successful setup; when setup fails the ad view
            // is left as it was.
            queryOwned();
        } else {
            connectionEnable = false;

            if (showMessage) {
                MyToast.show(act, logTag
                        + ": " + getResponseStr(responseCode), Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * このメソッドはBillingClientの接続が切れたときに呼び出されます。
     */
    @Override
    public void onBillingServiceDisconnected() {
        // After a disconnect, endConnection no longer ends the client.
        connectionEnable = false;
    }

    /**
     * Clears isOwned first, so an answer with no purchase listing mySku leaves ads shown; any
     * purchase whose item list contains mySku sets it back to true. The visibility update runs
     * inside the asynchronous listener, so it happens only once the answer arrives.
     */
    void queryOwned() {
        isOwned = false;
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP,
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult,
                                                         List<Purchase> list) {
                        if (!list.isEmpty()) {
                            for (Purchase purchase : list) {
                                ArrayList<String> skus = purchase.getSkus();
                                for (String sku : skus) {
                                    if (sku.equals(mySku)) {
                                        isOwned = true;
                                    }
                                }
                            }
                        }
                        hideAdViewIfOwned();
                    }
                });
    }

    /**
     * Only starts the details query; the purchase screen opens later, from onSkuDetailsResponse,
     * once the details come back.
     */
    void beginPurchaseProcedure() {
        querySkuList();
    }

    /**
     * ストアでの製品カタログ取得
     */
    void querySkuList() {
        /** SKU(IDみたいなもの)配列を定義 */
        List<String> skuList = new ArrayList<>();
        skuList.add(mySku);
        /** パラメータビルダを用意して */
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        /** SKUとSKUTYPEを渡して、 */
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        /** 詳細クエリをする */
        billingClient.querySkuDetailsAsync(params.build(), this);
    }

    /**
     * クエリ結果がくる
     */
    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            // The list is kept so getSkuDetails can pick the item out of it; a null from
            // getSkuDetails makes startPurchase do nothing.
            mySkuDetailsList = skuDetailsList;
            startPurchase(getSkuDetails(mySku));
        } else {
            if (showMessage) {
                MyToast.show(act, logTag
                        + ": " + getResponseStr(responseCode), Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * 前回のクエリ結果から、SkuDetailsを取り出す。
     */
    SkuDetails getSkuDetails(String sku) {
        // Scans the whole list, so if several entries carry the same item id the last one wins.
        // Returns null when no details query has succeeded yet or the item is not in the list.
        SkuDetails selected = null;

        if (mySkuDetailsList != null) {
            for (SkuDetails skuDetails : mySkuDetailsList) {
                if (skuDetails.getSku().equals(sku)) {
                    selected = skuDetails;
                }
            }
        }
        if (selected == null) {
            if (showMessage) {
                MyToast.show(act, logTag
                        + ": no details for purchasing item", Toast.LENGTH_LONG);
            }
        }
        return selected;
    }

    /**
     * 購入を開始
     */
    void startPurchase(SkuDetails skuDetails) {
        // A null from getSkuDetails ends the purchase here, with no flow launched and no toast
        // from this method.
        if (skuDetails != null) {
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();
            // This result only tells whether the purchase screen could open; the outcome of the
            // purchase itself arrives in onPurchasesUpdated.
            BillingResult billingResult = billingClient.launchBillingFlow(act, flowParams);
            int responseCode = billingResult.getResponseCode();
            if (responseCode != BillingClient.BillingResponseCode.OK) {
                if (showMessage) {
                    MyToast.show(act, logTag
                            + ": " + getResponseStr(responseCode), Toast.LENGTH_LONG);
                }
            }
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        int responseCode = billingResult.getResponseCode();
        // Any purchase listing mySku marks the item owned, whatever its purchase state, and every
        // purchase, matching or not, is passed on to handlePurchase.
        if (responseCode == BillingClient.BillingResponseCode.OK && list != null) {
            for (Purchase purchase : list) {
                ArrayList<String> skus = purchase.getSkus();
                for (String sku : skus) {
                    if (sku.equals(mySku)) {
                        isOwned = true;
                    }
                }
                handlePurchase(purchase);
            }
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            if (showMessage) {
                MyToast.show(act, logTag
                        + ": " + getResponseStr(responseCode), Toast.LENGTH_LONG);
            }
        } else {
            if (showMessage) {
                MyToast.show(act, logTag
                        + ": " + getResponseStr(responseCode), Toast.LENGTH_LONG);
            }
        }
        // Runs on every outcome, including cancel and error, so the ad view always follows the
        // current value of isOwned.
        hideAdViewIfOwned();
    }

    /**
     * 購入した商品に関わる処理
     */
    void handlePurchase(Purchase purchase) {
        // Only a purchase in the PURCHASED state is acknowledged; pending, unspecified and any
        // other states just raise a toast when showMessage is on.
        int purchaseState = purchase.getPurchaseState();
        if (purchaseState == Purchase.PurchaseState.PURCHASED) {
            if (showMessage) {
                MyToast.show(act, "PURCHASED", Toast.LENGTH_LONG);
            }
            if (!purchase.isAcknowledged()) {    // 以前に確認済みなら処理しない
                AcknowledgePurchaseParams params
                        = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                // Play Billing expects completed purchases to be acknowledged; the answer comes
                // back in onAcknowledgePurchaseResponse, which only reacts to a non-OK code.
                billingClient.acknowledgePurchase(params, this);
            }
        } else if (purchaseState == Purchase.PurchaseState.PENDING) {
            if (showMessage) {
                MyToast.show(act, "PENDING", Toast.LENGTH_LONG);
            }
        } else if (purchaseState == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            if (showMessage) {
                MyToast.show(act, "UNSPECIFIED STATE", Toast.LENGTH_LONG);
            }
        } else {
            if (showMessage) {
                MyToast.show(act, "UNKNOWN STATE", Toast.LENGTH_LONG);
            }
        }
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            if (showMessage) {
                MyToast.show(act, logTag
                        + ": " + getResponseStr(responseCode), Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Ends the client only while connected and then clears the flag, so a second call does
     * nothing.
     */
    public void endConnection() {
        if (connectionEnable) {
            billingClient.endConnection();
            connectionEnable = false;
        }
    }

    /**
     * Works both ways: it hides the ad view when the item is owned, and otherwise loads a fresh ad
     * request and shows the view.
     */
    void hideAdViewIfOwned() {
        if (isOwned) {
            AdViewControl.hideView(act);
        } else {
            AdViewControl.showView(act);
        }
    }

    /**
     * Turns a billing response code into the text used in toasts; any code not listed here gives
     * UNKNOWN RESPONSE.
     */
    String getResponseStr(int responseCode) {
        String result;
        switch (responseCode) {
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                result = "FEATURE NOT SUPPORTED";
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                result = "SERVICE DISCONNECTED";
                break;
            case BillingClient.BillingResponseCode.OK:
                result = "OK";
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                result = "USER CANCELED";
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                result = "SERVICE UNAVAILABLE";
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                result = "BILLING UNAVAILABLE";
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                result = "ITEM UNAVAILABLE";
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                result = "DEVELOPER ERROR";
                break;
            case BillingClient.BillingResponseCode.ERROR:
                result = "ERROR";
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                result = "ITEM ALREADY OWNED";
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                result = "ITEM NOT OWNED";
                break;
            default:
                result = "UNKNOWN RESPONSE";
        }
        return result;
    }
}
