// Stand-in for the Play Billing client: a store that answers unpaid (no purchases, no product details, every purchase flow ends without a purchase).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    // What the store holds: purchases by product type and product details. Empty unless a test
    // puts something there through the test-only hooks below; shared by every client, as a store
    // is shared by every connection to it.
    private static final Object LOCK = new Object();
    private static final Map<String, List<Purchase>> purchases = new LinkedHashMap<>();
    private static final List<SkuDetails> skuDetails = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * In this stub setup always succeeds at once and onBillingServiceDisconnected is never called.
     * Play Billing connects to the Play service, which can fail or drop later.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        ready = true;
        mainHandler.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(result(BillingResponseCode.SERVICE_DISCONNECTED), null);
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK), heldPurchases(skuType));
    }

    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener responseListener) {
        final Purchase.PurchasesResult purchasesResult = queryPurchases(skuType);
        final BillingResult billingResult = result(purchasesResult.getResponseCode());
        final List<Purchase> list = purchasesResult.getPurchasesList() != null
                ? purchasesResult.getPurchasesList() : new ArrayList<>();
        mainHandler.post(() -> responseListener.onQueryPurchasesResponse(billingResult, list));
    }

    /** Answers the held product details whose type is the params' type and whose id is in the params' list. */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        if (!ready) {
            mainHandler.post(() -> responseListener.onSkuDetailsResponse(
                    result(BillingResponseCode.SERVICE_DISCONNECTED), null));
            return;
        }
        final List<SkuDetails> found = new ArrayList<>();
        synchronized (LOCK) {
            for (SkuDetails details : skuDetails) {
                if (details.getType().equals(params.getType()) && params.getSkusList().contains(details.getSku())) {
                    found.add(details);
                }
            }
        }
        mainHandler.post(() -> responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK), found));
    }

    /** The flow starts (OK), then ends without a purchase: the listener gets USER_CANCELED and no purchases. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        if (params.getSkuDetails() == null) {
            return result(BillingResponseCode.DEVELOPER_ERROR);
        }
        mainHandler.post(() -> listener.onPurchasesUpdated(
                result(BillingResponseCode.USER_CANCELED), null));
        return result(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener responseListener) {
        final String token = params.getPurchaseToken();
        if (!ready) {
            responseListener.onConsumeResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), token);
            return;
        }
        boolean removed = false;
        synchronized (LOCK) {
            for (List<Purchase> list : purchases.values()) {
                Iterator<Purchase> it = list.iterator();
                while (it.hasNext()) {
                    if (it.next().getPurchaseToken().equals(token)) {
                        it.remove();
                        removed = true;
                    }
                }
            }
        }
        final BillingResult billingResult = removed
                ? result(BillingResponseCode.OK)
                : result(BillingResponseCode.ITEM_NOT_OWNED);
        mainHandler.post(() -> responseListener.onConsumeResponse(billingResult, token));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        final String token = params.getPurchaseToken();
        if (!ready) {
            responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.SERVICE_DISCONNECTED));
            return;
        }
        boolean found = false;
        synchronized (LOCK) {
            for (List<Purchase> list : purchases.values()) {
                for (Purchase purchase : list) {
                    if (purchase.getPurchaseToken().equals(token)) {
                        purchase.setAcknowledged();
                        found = true;
                    }
                }
            }
        }
        final BillingResult billingResult = found
                ? result(BillingResponseCode.OK)
                : result(BillingResponseCode.ITEM_NOT_OWNED);
        mainHandler.post(() -> responseListener.onAcknowledgePurchaseResponse(billingResult));
    }

    private static List<Purchase> heldPurchases(String skuType) {
        synchronized (LOCK) {
            List<Purchase> list = purchases.get(skuType);
            return list == null ? new ArrayList<>() : new ArrayList<>(list);
        }
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    // ---- Test-only hooks: called by tests alone, never by the app. ----

    /** TEST ONLY: the store holds this purchase under the given type (SkuType.INAPP / SkuType.SUBS). */
    public static void addTestPurchase(String skuType, Purchase purchase) {
        synchronized (LOCK) {
            List<Purchase> list = purchases.get(skuType);
            if (list == null) {
                list = new ArrayList<>();
                purchases.put(skuType, list);
            }
            list.add(purchase);
        }
    }

    /** TEST ONLY: the store holds these product details (their type is the JSON's "type"). */
    public static void addTestSkuDetails(SkuDetails details) {
        synchronized (LOCK) {
            skuDetails.add(details);
        }
    }

    /** TEST ONLY: the store holds nothing again. */
    public static void clearTestData() {
        synchronized (LOCK) {
            purchases.clear();
            skuDetails.clear();
        }
    }

    /** TEST ONLY: posts this result and these purchases to this client's PurchasesUpdatedListener on the main looper. */
    public void deliverTestPurchases(final BillingResult billingResult, final List<Purchase> purchasesList) {
        mainHandler.post(() -> listener.onPurchasesUpdated(billingResult, purchasesList));
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        // Pending purchases are always reported by this store; nothing to switch on.
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Only the listener is checked here. Play Billing's builder also throws when
         * enablePendingPurchases was not called.
         */
        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("A PurchasesUpdatedListener is required");
            }
            return new BillingClient(listener);
        }
    }
}
