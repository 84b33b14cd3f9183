/*
 * Finishes a subscription purchase by acknowledging it with the billing client and then acting on
 * the result. acknowledge checks the token, wraps onAcknowledgeResponse as the callback, and then
 * either answers that callback at once with a failure code or sends the real request, so every
 * path that does not throw ends in onAcknowledgeResponse. On success the handler submits and
 * reports the order, notifies Unity, sets the subscription flag and logs a revenue event. On
 * failure it only notifies Unity, and only when pending is false.
 */
package app.pay

import android.text.TextUtils
import app.abtest.PrefStore
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.appsflyer.AppsFlyerLib
import com.galvobex.beldafen.GameApplication
import com.galvobex.beldafen.unityevent.UnityEventHandler

/**
 * 确认订阅商品
 */
object AcknowledgePurchaseJob {
    /**
     * The pending flag decides how Unity hears of the result: on success a pending purchase resets
     * the pay info for its product and gets no message, and on failure it gets nothing at all,
     * while a non-pending purchase is sent a result string in both cases.
     */
    fun onAcknowledgeResponse(purchase: Purchase, pending: Boolean, billingResult: BillingResult) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {

            // Only the first product id of the purchase is used, here and in every later step.
            SubscriptionOrder.submitOrder(purchase.orderId,purchase.purchaseToken,purchase.skus[0],
                true)
            //上报正式的订单认领信息
            reportOrder(purchase.skus[0], PayHelper.entrance, purchase.orderId, true)
            if (pending) {
                UnityEventHandler.getInstance()
                    .resetPayInfo(purchase.skus[0])
            } else {
                UnityEventHandler.getInstance()
                    .sendResponseToUnity("106:1")
            }
            // Any acknowledged subscription sets hasSubscribe, whatever the product.
            PrefStore.hasSubscribe = true
            var skuDetails: SkuDetails? = null
            // Linear scan of the cached subscription details; a null or empty list leaves
            // skuDetails null.
            if (PayHelper.subsDetails != null && PayHelper.subsDetails!!.isNotEmpty()) {
                for (details:SkuDetails in PayHelper.subsDetails!!) {
                    if (details.sku == purchase.skus[0]) {
                        skuDetails = details
                        break
                    }
                }
            }

            // Logged only when the product id is found in PayHelper.subsDetails.
            if (skuDetails != null) {
                val eventValues: HashMap<String, Any> = HashMap<String, Any>()
                // Revenue is the price in micros times 0.7, divided by one million in Float, so
                // 4990000 micros gives 4990000 * 0.7 / 1000000 = 3.493.
                eventValues["af_revenue"] = skuDetails.priceAmountMicros * 0.7f / 1000000F
                //商品类型
                eventValues["af_content_type"] = skuDetails.type
                //商品 Product ID
                eventValues["af_content_id"] = purchase.skus[0]
                //商品内容 商品名称
                eventValues["af_content"] = purchase.skus[0]
                eventValues["af_currency"] = skuDetails.priceCurrencyCode
                //订单ID
                eventValues["af_order_id"] = purchase.orderId
                //商品价格
                eventValues["af_price"] = skuDetails.price
                // The subscription path logs af_subscribe, while the consume path logs
                // af_purchase.
                AppsFlyerLib.getInstance().logEvent(GameApplication.getContext() ,
                         "af_subscribe", eventValues)
            }
        } else {
            if (!pending) {
                UnityEventHandler.getInstance()
                    .sendResponseToUnity("106:0")
            }
        }
    }

    fun acknowledge(
        acknowledgePurchaseParams: AcknowledgePurchaseParams.Builder,
        purchase: Purchase,
        pending: Boolean,
    ) {
        val billingClient = PayHelper.billingClient
        // The token is checked on the builder before build(), so a missing token throws here and
        // never reaches the listener.
        if (acknowledgePurchaseParams.purchaseToken == null) {
            throw IllegalArgumentException("Purchase token must be set")
        }
        val params = acknowledgePurchaseParams.build()
        // One callback serves both the local failure paths and the real request, so every result
        // goes through onAcknowledgeResponse.
        val listener: (BillingResult) -> Unit = { billingResult ->
            onAcknowledgeResponse(purchase, pending, billingResult)
        }

        // Checks run in order: not ready, then empty token; each failed check ends with its own
        // result code and sends nothing.
        if (!billingClient.isReady) {
            listener(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED).build()
            )
        } else if (TextUtils.isEmpty(params.purchaseToken)) {
            android.util.Log.w(
                "BillingClient",
                "Please provide a valid purchase token."
            )
            listener(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.DEVELOPER_ERROR).build())
        } else {
            // The billing client reports the result asynchronously, and the lambda forwards it
            // unchanged.
            billingClient.acknowledgePurchase(params) { listener(it) }
        }
    }
}
