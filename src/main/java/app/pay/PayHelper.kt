/*
 * Connects to the billing service, caches product details, launches purchase flows and checks
 * owned purchases, reporting outcomes to the game through UnityEventHandler. A successful setup
 * queries details for both product types, checks owned purchases synchronously and starts an async
 * subscription query. The last two each feed a two-call latch that emits a single subscription
 * state once both have reported. pay needs SkuDetails cached by an earlier query. Its result, like
 * purchases found at startup, goes through verifyPurchase, which checks the RSA signature and then
 * consumes in-app items or acknowledges subscriptions. All state lives in this singleton's mutable
 * fields.
 */
package app.pay

import android.app.Activity
import android.content.Context
import android.util.Base64
import app.abtest.PrefStore
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.galvobex.beldafen.GameApplication
import com.galvobex.beldafen.R
import com.galvobex.beldafen.unityevent.UnityEventHandler
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

object PayHelper {
    /**
     * Replaced by each connectBilling call. Every other method reads it, so connectBilling must
     * run first, or Kotlin throws for an uninitialized lateinit property.
     */
    lateinit var billingClient: BillingClient
    /**
     * True from pay until onPurchaseResult runs, whether the flow finished or failed to launch.
     */
    var isPaying = false
    /**
     * Kept from the last pay call because the purchase listener gets no product type;
     * onPurchaseResult uses it to choose the type and the failure code.
     */
    var isSubPayment = false
    /**
     * Counts reconnects after a disconnection and is reset to 0 on a successful setup.
     */
    var reconnectAttempts = 0
    /**
     * Latch for the two subscription checks: the first report sets it, and the second sends the
     * state and clears it.
     */
    var subscribeStatePending = false
    /**
     * Filled only by successful, non-empty detail responses; pay searches these by SKU.
     */
    var inAppDetails: List<SkuDetails>? = null
    var subsDetails: List<SkuDetails>? = null
    var entrance = ""
    /**
     * Only the keys are read here; they become the default in-app SKU list when
     * querySkuDetailsAsync gets no list.
     */
    private val inAppSkuPrices: Map<String, String> = mapOf(
        "coin_dozer_starter_pack"      to "\$4.99",
        "coin_dozer_50_coins"          to "\$0.99",
        "coin_dozer_350_coins"         to "\$2.99",
        "coin_dozer_750_coins"         to "\$5.99",
        "coin_dozer_20_d"           to "\$0.99",
        "coin_dozer_150_d"          to "\$4.99",
        "coin_dozer_400_d"          to "\$9.99",
        "coin_dozer_vip"               to "\$9.99"
    )

    /**
     * Only the keys are read, as the default subscription SKU list.
     */
    private val subsSkuPrices: Map<String, String> = mapOf(
        "coin_dozer_sub_y" to "\$79.99",
        "coin_dozer_sub_w" to "\$7.99"
    )
    var stateFlag = "1"

    fun connectBilling(context: Context) {
        // The listener receives the results of flows started by pay.
        billingClient = BillingClient.newBuilder(context)
            .setListener { result ,purchases-> onPurchaseResult(context, result,purchases) }
            .enablePendingPurchases()
            .build()
        // The setup result arrives in BillingSetupListener, which starts all the queries.
        billingClient.startConnection(BillingSetupListener())
    }

    fun pay(productId: String, activity: Activity, entrance: String, isSubPayment: Boolean) {
        // The payment stays under way until onPurchaseResult, which gets the flow's result.
        isPaying = true
        this.entrance = entrance
        this.isSubPayment = isSubPayment
        // The cache is picked by product type, so a SKU that is present only in the other cache is
        // not found.
        val details = (if (isSubPayment) subsDetails else inAppDetails)?.firstOrNull { it.sku == productId }
        // Without cached details no flow can start, and a flow that does not start ends the payment
        // as failed.
        val result = if (details == null) {
            BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE).build()
        } else {
            billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details).build())
        }
        // Only a failed launch is handled here; a launched flow reports later through the client's
        // listener.
        if (result.responseCode != BillingClient.BillingResponseCode.OK) {
            onPurchaseResult(activity, result, null)
        }
    }

    fun checkPurchases(skuType: String) {
        // queryPurchases returns at once from the client's cached purchases, so this runs on the
        // caller's thread.
        val purchases = if (skuType == BillingClient.SkuType.SUBS) {
            billingClient.queryPurchases(BillingClient.SkuType.SUBS)
        } else {
            billingClient.queryPurchases(BillingClient.SkuType.INAPP)
        }
        val purchaseList = purchases.purchasesList

        // Unacknowledged purchases are verified as cached orders, so their failures send nothing
        // to the game.
        if ((purchaseList?.size ?: 0) > 0) {
            purchaseList?.forEach { purchase ->
                if (!purchase.isAcknowledged) {
                    verifyPurchase(GameApplication.getContext(), purchase, true, skuType)
                }
                if (skuType == BillingClient.SkuType.SUBS) {
                    val isAutoRenewing = purchase.isAutoRenewing
                    // Any auto-renewing subscription sets the flag. A non-empty list with none
                    // auto-renewing leaves the previous value unchanged.
                    if (isAutoRenewing) {
                        PrefStore.hasSubscribe = true
                    }
                }
            }
        } else if (skuType == BillingClient.SkuType.SUBS) {
            PrefStore.hasSubscribe = false
        }

        // Each SUBS check counts as one of the two reports the latch waits for, including a later
        // standalone call.
        if (skuType == BillingClient.SkuType.SUBS) {
            PayHelper.notifySubscribeStateIfReady()
        }
    }

    private class BillingSetupListener() : BillingClientStateListener {
        /**
         * Starts the queries only on OK; any other result leaves caches and flags unchanged and
         * does not reconnect.
         */
        override fun onBillingSetupFinished(billingResult: BillingResult) {
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                reconnectAttempts = 0
                querySkuDetailsAsync(null,BillingClient.SkuType.INAPP)
                querySkuDetailsAsync(null,BillingClient.SkuType.SUBS)
                checkPurchases(BillingClient.SkuType.INAPP)
                checkPurchases(BillingClient.SkuType.SUBS)

                // If the client is not ready, the async query is skipped and this branch gives the
                // latch its second report with historySubscriber false.
                if (billingClient.isReady) {
                    billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS) { result, purchasesList ->
                        onSubsHistoryResult(result, purchasesList)
                    }
                } else {
                    PrefStore.historySubscriber = false
                    PayHelper.notifySubscribeStateIfReady()
                }
            }
        }

        override fun onBillingServiceDisconnected() {
            // Each reconnect builds a new client. Attempts 0, 1 and 2 reconnect, and a fourth
            // disconnection without a successful setup in between does nothing.
            if (reconnectAttempts < 3) {
                connectBilling(GameApplication.getContext())
                reconnectAttempts++
            }
        }
    }

    // 两次订阅检查都完成后才通知Unity订阅状态
    private fun notifySubscribeStateIfReady() {
        if (subscribeStatePending) {
            // An active subscription outranks a past one: hasSubscribe false with
            // historySubscriber true gives "2", and both false gives "0".
            val state = when {
                PrefStore.hasSubscribe -> "1"
                PrefStore.historySubscriber -> "2"
                else -> "0"
            }
            UnityEventHandler.getInstance().notifySubscribeState(state)
            subscribeStatePending = false
        } else {
            subscribeStatePending = true
        }
    }

    fun querySkuDetailsAsync(skuList: String?,skuType: String) {
        val params = SkuDetailsParams.newBuilder()
        // Any type other than INAPP or SUBS returns without querying.
        when (skuType) {
            BillingClient.SkuType.INAPP -> {
                // Example: "a##b#" splits into a, empty, b, empty, and removing the empties leaves
                // a and b. A null or empty string falls back to the map keys.
                val skuArray = if (skuList.isNullOrEmpty()) {
                    inAppSkuPrices.keys.toMutableList()
                } else {
                    skuList.split("#").toMutableList()
                }
                val iterator = skuArray.iterator()
                while (iterator.hasNext()) {
                    val sku = iterator.next()
                    if (sku.isEmpty()) {
                        iterator.remove()
                    }
                }
                params.setSkusList(skuArray).setType(BillingClient.SkuType.INAPP)
            }
            BillingClient.SkuType.SUBS -> {
                // Same splitting and empty-removal as the in-app branch, with the subscription
                // keys as the default.
                val skuArray = if (skuList.isNullOrEmpty()) {
                    subsSkuPrices.keys.toMutableList()
                } else {
                    skuList.split("#").toMutableList()
                }
                val iterator = skuArray.iterator()
                while (iterator.hasNext()) {
                    val sku = iterator.next()
                    if (sku.isEmpty()) {
                        iterator.remove()
                    }
                }
                params.setSkusList(skuArray).setType(BillingClient.SkuType.SUBS)
            }
            else -> return
        }

        // The client call returns at once; its callback, not this coroutine, delivers the result
        // to onSkuDetailsResponse.
        MainScope().launch(Dispatchers.IO) {
            billingClient.querySkuDetailsAsync(params.build()) { result, skuDetailsList ->
                onSkuDetailsResponse(skuType, result, skuDetailsList)
            }
        }
    }

    private fun onSkuDetailsResponse(skuType: String, result: BillingResult, skuDetailsList: MutableList<SkuDetails>?) {
        // A failed or empty response keeps the previous cache. pay then keeps using the older
        // details, or reports ITEM_UNAVAILABLE if there are none.
        if (result.responseCode == BillingClient.BillingResponseCode.OK && !skuDetailsList.isNullOrEmpty()) {
            if (skuType == BillingClient.SkuType.INAPP) {
                inAppDetails = skuDetailsList
            } else if (skuType == BillingClient.SkuType.SUBS) {
                subsDetails = skuDetailsList
            }
        }
    }

    private fun onPurchaseResult(context: Context, billingResult: BillingResult, purchases: List<Purchase>?) {
        // Cleared first so it resets on every outcome, including launch failures routed here from
        // pay.
        isPaying = false
        // OK with a null list counts as failure. Each purchase is verified as a fresh order, so
        // its failures reach the game.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            purchases.forEach { purchase ->
                verifyPurchase(context,purchase,false, if(isSubPayment) BillingClient.SkuType.SUBS else BillingClient.SkuType.INAPP)
            }
        } else {
            // The failure code depends on the type from the last pay call.
            UnityEventHandler.getInstance().sendResponseToUnity(if (isSubPayment) "106:0" else "102:0")
        }
    }

    fun verifyPurchase(context: Context, purchase: Purchase, isCacheOrder: Boolean, skuType: String) {
        // The public key is the Base64 X.509 key in the billingConnectKey string resource, and the
        // signature must cover the exact bytes of originalJson.
        val keyFactory = KeyFactory.getInstance("RSA")
        val publicKey = keyFactory.generatePublic(X509EncodedKeySpec(Base64.decode(context.getString(R.string.billingConnectKey), Base64.DEFAULT)))
        val signature = Signature.getInstance("SHA1withRSA")
        signature.initVerify(publicKey)
        signature.update(purchase.originalJson.toByteArray())
        val isVerified = signature.verify(Base64.decode(purchase.signature, Base64.DEFAULT))
        // isCacheOrder only silences failure replies; verified cached purchases are still consumed
        // or acknowledged.
        if (isVerified) {
            if (skuType == BillingClient.SkuType.INAPP) {
                // Any state other than PURCHASED, such as pending, is treated as failure.
                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    // Unacknowledged in-app items are consumed, which in this library also
                    // acknowledges them and lets the item be bought again. No reply is sent from
                    // this method on this path.
                    if (purchase.isAcknowledged.not()) {
                        val consumeParams =
                            ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken)
                        MainScope().launch(Dispatchers.IO) {
                            ConsumePurchaseJob.consume(consumeParams, purchase, isCacheOrder)
                        }
                    } else {
                        // An in-app purchase that is already acknowledged gets the failure code
                        // when it is a fresh order.
                        if (!isCacheOrder) {
                            UnityEventHandler.getInstance().sendResponseToUnity("102:0")
                        }
                    }
                } else {
                    if (!isCacheOrder) {
                        UnityEventHandler.getInstance().sendResponseToUnity("102:0")
                    }
                }
            } else if (skuType == BillingClient.SkuType.SUBS) {
                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    // Subscriptions are acknowledged rather than consumed, so they stay owned.
                    if (purchase.isAcknowledged.not()) {
                        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken)
                        MainScope().launch(Dispatchers.IO) {
                            AcknowledgePurchaseJob.acknowledge(acknowledgePurchaseParams, purchase, isCacheOrder)
                        }
                    } else {
                        if (!isCacheOrder) {
                            UnityEventHandler.getInstance().sendResponseToUnity("106:0")
                        }
                    }
                } else {
                    if (!isCacheOrder) {
                        UnityEventHandler.getInstance().sendResponseToUnity("106:0")
                    }
                }
            }
        } else {
            // A bad signature sends its type's failure code, for fresh orders only.
            if (isCacheOrder.not()) {
                UnityEventHandler.getInstance().sendResponseToUnity(if (skuType == BillingClient.SkuType.SUBS) "106:0" else "102:0")
            }
        }
    }

    private fun onSubsHistoryResult(
        billingResult: BillingResult,
        purchases: List<Purchase>?
    ) {
        // Any subscription returned by this query marks historySubscriber, and an error counts as
        // none.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK &&  !purchases.isNullOrEmpty()) {
            PrefStore.historySubscriber = true
        } else {
            PrefStore.historySubscriber = false
        }
        // Uses the same latch logic as notifySubscribeStateIfReady, so this callback and
        // checkPurchases(SUBS) can finish in either order.
        if (subscribeStatePending) {
            val state = when {
                PrefStore.hasSubscribe -> "1"
                PrefStore.historySubscriber -> "2"
                else -> "0"
            }
            UnityEventHandler.getInstance().notifySubscribeState(state)
            subscribeStatePending = false
        } else {
            subscribeStatePending = true
        }
    }

}
