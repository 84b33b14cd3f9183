package app.pay

import app.abtest.PrefStore
import com.appsflyer.AppsFlyerLib
import com.galvobex.beldafen.GameApplication
import com.galvobex.beldafen.unityevent.UnityEventHandler
import u.a.a.a.d_2
import u.a.a.a.g0
import u.a.a.a.g_2
import u.a.a.a.h0
import u.a.a.a.h_2
import u.a.a.a.j_2
import u.a.a.a.n_2
import u.a.a.a.z_2

/**
 * 消耗商品
 */
object ConsumePurchaseJob {
    fun onConsumeResponse(purchase: j_2, pending: Boolean, billingResult: g_2, purchaseToken: String) {
        // Response code 0 means success; anything else tells Unity "102:0" unless the purchase was
        // pending.
        if (billingResult.a == 0) {
            purchase.c().run {
                //上报正式的订单认领信息
                OrderReporter.report(this, PayHelper.userId, purchase.a(), false)
                // Pending purchases only reset Unity's pay info, since no purchase screen waits
                // for a reply.
                if (pending) {
                    UnityEventHandler.getInstance().resetPayInfo(purchase.c())
                } else {
                    UnityEventHandler.getInstance()
                        .sendResponseToUnity("102:1")
                }
                // Any product id containing "vip", case-insensitive, turns ads off.
                var isVip = purchase.c().contains("vip", true)
                var skuDetails: n_2? = null
                if (PayHelper.inAppSkuDetails!=null&&PayHelper.inAppSkuDetails!!.isNotEmpty()) {
                    for (objectNodeX:n_2 in PayHelper.inAppSkuDetails!!) {
                        if (objectNodeX.d() == purchase.c()) {
                            skuDetails = objectNodeX
                            break
                        }
                    }
                }

                if (isVip) PrefStore.removeAd = true
                "the original json is " + purchase.a
                // The event is logged only when the product id is found in
                // PayHelper.inAppSkuDetails; otherwise no revenue is reported.
                if (skuDetails != null) {
                    val eventValues: HashMap<String, Any> = HashMap<String, Any>()
                    // Price in micros times 0.7, the net share after the store fee: 4990000 micros
                    // gives 4990000 × 0.7 / 1000000 = 3.493.
                    eventValues["af_revenue"] = skuDetails.b() * 0.7f / 1000000F
                    "本次订单分成后获得的收入:" + skuDetails.b() * 0.7f / 1000000F
                    //商品类型
                    eventValues["af_content_type"] = skuDetails.e()
                    "类型:" + skuDetails.e()
                    //商品 Product ID
                    eventValues["af_content_id"] = purchase.c()
                    "商品ID:" + purchase.c()
                    //商品内容 商品名称
                    eventValues["af_content"] = purchase.c()
                    eventValues["af_currency"] = skuDetails.c()
                    "商品名称:" + purchase.c()
                    "本次收入的货币单位:" + skuDetails.c()
                    //订单ID
                    eventValues["af_order_id"] = purchase.a()
                    "订单ID:" + purchase.a()
                    //商品价格
                    eventValues["af_price"] = skuDetails.a()
                    "本次订单的商品价格:" + skuDetails.a()
                    AppsFlyerLib.getInstance().logEvent(GameApplication.getContext() , "af_purchase", eventValues)
                }

            }
        } else {
            if (!pending) {
                UnityEventHandler.getInstance().sendResponseToUnity("102:0")
            }

        }
    }

    fun consume(
        consumeParams: h_2.a_2,
        purchase: j_2,
        pending: Boolean,
    ) {
        val billingClient = PayHelper.billingClient
        // A consume call needs a purchase token; without one it fails at once instead of reaching
        // the billing client.
        if (consumeParams.a == null) {
            throw IllegalArgumentException("Purchase token must be set")
        }
        val params = h_2()
        params.a = consumeParams.a
        val listener: (g_2, String) -> Unit = { billingResult, purchaseToken ->
            onConsumeResponse(purchase, pending, billingResult, purchaseToken)
        }
        val c = billingClient as d_2
        // When the client is not ready, the listener gets z_2.m straight away and no request is
        // sent.
        if (!c.a()) {
            listener(
                z_2.m,
                params.a
            )
        } else if (c.g(
                g0(
                    c,
                    params, listener
                ), 30000L, h0(
                    listener,
                    params
                )
            ) == null) {
            listener(
                c.f(),
                params.a
            )
        }

    }
}
