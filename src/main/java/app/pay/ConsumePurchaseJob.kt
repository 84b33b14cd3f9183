/*
 * Finishes a one-time product purchase by consuming it and then acting on the result. consume
 * checks the token, builds the params and routes the outcome into onConsumeResponse, either at
 * once with SERVICE_DISCONNECTED when the client is not ready or later, once consumeAsync answers.
 * On success the handler reports the order, notifies Unity, may set the remove-ad flag and logs a
 * revenue event with prices looked up in the in-app details. On failure it tells Unity only when
 * pending is false.
 */
package app.pay

import app.abtest.PrefStore
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.appsflyer.AppsFlyerLib
import com.galvobex.beldafen.GameApplication
import com.galvobex.beldafen.unityevent.UnityEventHandler

/**
 * 消耗商品
 */
object ConsumePurchaseJob {
    fun onConsumeResponse(purchase: Purchase, pending: Boolean, billingResult: BillingResult, purchaseToken: String) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // Inside run, this is the first product id, and only that id is used for reporting,
            // lookup and logging.
            purchase.skus[0].run {
                //上报正式的订单认领信息
                reportOrder(this, PayHelper.entrance, purchase.orderId, false)
                if (pending) {
                    UnityEventHandler.getInstance().resetPayInfo(purchase.skus[0])
                } else {
                    UnityEventHandler.getInstance()
                        .sendResponseToUnity("102:1")
                }
                // The match ignores case and looks for a substring, so an id such as Gold_VIP_30
                // counts as VIP.
                var isVip = purchase.skus[0].contains("vip", true)
                var skuDetails: SkuDetails? = null
                if (PayHelper.inAppDetails!=null&&PayHelper.inAppDetails!!.isNotEmpty()) {
                    for (details:SkuDetails in PayHelper.inAppDetails!!) {
                        if (details.sku == purchase.skus[0]) {
                            skuDetails = details
                            break
                        }
                    }
                }

                // The flag is set before the details lookup is checked, so a VIP purchase removes
                // ads even when no details are cached.
                if (isVip) PrefStore.removeAd = true
                // The event is logged only when the product id is found in
                // PayHelper.inAppDetails; otherwise no revenue is reported.
                if (skuDetails != null) {
                    val eventValues: HashMap<String, Any> = HashMap<String, Any>()
                    // Same formula as for subscriptions: 1990000 micros gives 1990000 * 0.7 /
                    // 1000000 = 1.393.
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
                    AppsFlyerLib.getInstance().logEvent(GameApplication.getContext() , "af_purchase", eventValues)
                }

            }
        } else {
            if (!pending) {
                // When pending is true, a failed consume sends nothing to Unity.
                UnityEventHandler.getInstance().sendResponseToUnity("102:0")
            }

        }
    }

    fun consume(
        consumeParams: ConsumeParams.Builder,
        purchase: Purchase,
        pending: Boolean,
    ) {
        val billingClient = PayHelper.billingClient
        // The token is checked before build(), so a missing token throws here instead of reaching
        // the listener.
        if (consumeParams.purchaseToken == null) {
            throw IllegalArgumentException("Purchase token must be set")
        }
        val params = consumeParams.build()
        val listener: (BillingResult, String) -> Unit = { billingResult, purchaseToken ->
            onConsumeResponse(purchase, pending, billingResult, purchaseToken)
        }
        // When the client is not ready, the listener gets SERVICE_DISCONNECTED straight away and no request is
        // sent.
        if (!billingClient.isReady) {
            // The token from the built params is passed along, so the handler gets the same
            // arguments as it would from a real response.
            listener(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED).build(),
                params.purchaseToken
            )
        } else {
            // consumeAsync reports both the result and the consumed token, and both are forwarded
            // as they are.
            billingClient.consumeAsync(params) { r, t -> listener(r, t) }
        }

    }
}
