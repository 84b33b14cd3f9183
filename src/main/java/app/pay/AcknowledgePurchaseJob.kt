package app.pay

import android.text.TextUtils
import app.abtest.PrefStore
import com.appsflyer.AppsFlyerLib
import com.galvobex.beldafen.GameApplication
import com.galvobex.beldafen.unityevent.UnityEventHandler
import com.google.android.gms.internal.play_billing.zza
import u.a.a.a.a_2
import u.a.a.a.d_2
import u.a.a.a.g_2
import u.a.a.a.j_2
import u.a.a.a.n0
import u.a.a.a.n_2
import u.a.a.a.o0
import u.a.a.a.z_2

/**
 * 确认订阅商品
 */
object AcknowledgePurchaseJob {
    fun onAcknowledgeResponse(purchase: j_2, pending: Boolean, responseCode: g_2) {
        if (responseCode.a == 0) {

            // The purchase is recorded before Unity is told and before the subscribed flag is set.
            PurchaseRecorder.record(purchase.a(),purchase.b(),purchase.c(),
                true)
            //上报正式的订单认领信息
            OrderReporter.report(purchase.c(), PayHelper.userId, purchase.a(), true)
            // Pending purchases only reset Unity's pay info; otherwise Unity gets "106:1".
            if (pending) {
                UnityEventHandler.getInstance()
                    .resetPayInfo(purchase.c())
            } else {
                UnityEventHandler.getInstance()
                    .sendResponseToUnity("106:1")
            }
            // Any acknowledged subscription sets hasSubscribed, whatever the product.
            PrefStore.hasSubscribed = true
            "the original json is " + purchase.a
            var skuDetails: n_2? = null
            if (PayHelper.subsSkuDetails != null && PayHelper.subsSkuDetails!!.isNotEmpty()) {
                for (objectNodeX:n_2 in PayHelper.subsSkuDetails!!) {
                    if (objectNodeX.d() == purchase.c()) {
                        skuDetails = objectNodeX
                        break
                    }
                }
            }

            // Logged only when the product id is found in PayHelper.subsSkuDetails.
            if (skuDetails != null) {
                val eventValues: HashMap<String, Any> = HashMap<String, Any>()
                // Net revenue after a 0.7 share, from micros: 9990000 gives 6.993.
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
        acknowledgePurchaseParams: a_2.a_3,
        purchase: j_2,
        pending: Boolean,
    ) {
        val billingClient = PayHelper.billingClient
        // Missing token throws; an empty token is handled below through the listener.
        if (acknowledgePurchaseParams.a == null) {
            throw IllegalArgumentException("Purchase token must be set")
        }
        val params = a_2()
        params.a = acknowledgePurchaseParams.a
        val listener: (g_2) -> Unit = { billingResult ->
            onAcknowledgeResponse(purchase, pending, billingResult)
        }
        val c = billingClient as d_2

        // Checks run in order: not ready, then empty token, then c.m false; each ends with its own
        // result code and sends nothing.
        if (!c.a()) {
            listener(
                z_2.m
            )
        } else if (TextUtils.isEmpty(params.a)) {
            zza.zzb(
                "BillingClient",
                "Please provide a valid purchase token."
            )
            listener(z_2.j)
        } else if (!c.m) {
            listener(z_2.b)
        } else if (c.g(n0(c, params, listener), 30000L, o0(listener)) == null) {
            listener(c.f())
        }
    }
}
