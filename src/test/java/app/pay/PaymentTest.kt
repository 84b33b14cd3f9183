/*
 * Robolectric tests pay through the game bridge against BillingClient's test hooks and read
 * results from the Unity log, PayHelper's caches and PrefStore. Each test clears the billing test
 * data and cached details first; startGame then registers the given details and waits until
 * PayHelper holds them, and ConsumePurchaseJob and AcknowledgePurchaseJob are also called directly
 * with built params.
 */
package app.pay

import android.content.Intent
import android.os.Handler
import android.os.Looper
import app.abtest.PrefStore
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.galvobex.beldafen.UnityPlayerActivity
import com.galvobex.beldafen.unityevent.UnityEventHandler
import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PaymentTest {
    private val game get() = UnityEventHandler.getInstance()
    private val looper get() = shadowOf(Looper.getMainLooper())

    /**
     * In the raw string $9.99 stays literal, since a digit cannot start a template; 9 990 000
     * micros is the same 9.99.
     */
    private fun json(sku: String, type: String) =
        """{"productId":"$sku","type":"$type","price":"$9.99","price_amount_micros":9990000,"price_currency_code":"USD"}"""

    private fun details(sku: String, type: String) = SkuDetails(json(sku, type))

    /**
     * A purchase with a fixed 256-byte signature in Base64 and an order id made from the token, so
     * GPA.tok-vip marks the tok-vip purchase.
     */
    private fun purchase(sku: String, token: String) = Purchase(
        """{"orderId":"GPA.$token","productId":"$sku","purchaseToken":"$token"}""",
        Base64.getEncoder().encodeToString(ByteArray(256) { 1 })
    )

    /**
     * Only Response and ResetPayInfo messages, with the PlatformToUnity. prefix removed.
     */
    private fun payMessages() = ShadowLog.getLogsForTag("Unity").map { it.msg.removePrefix("PlatformToUnity.") }
        .filter { it.startsWith("Response") || it.startsWith("ResetPayInfo") }

    @Before
    fun emptyStore() {
        BillingClient.clearTestData()
        PayHelper.inAppDetails = null
        PayHelper.subsDetails = null
    }

    private fun startGame(vararg stored: SkuDetails): ActivityController<UnityPlayerActivity> {
        stored.forEach { BillingClient.addTestSkuDetails(it) }
        val host = Robolectric.buildActivity(UnityPlayerActivity::class.java).setup()
        game.EnterGameBridge()
        looper.idle()
        // Details are queried once per type with their SKUs joined by #, then the loop polls every
        // 20 ms for up to 5 s of real time until both caches together hold as many entries as were
        // stored; with none stored the do-while runs once.
        stored.groupBy { it.type }.forEach { (type, list) -> PayHelper.querySkuDetailsAsync(list.joinToString("#") { it.sku }, type) }
        val deadline = System.currentTimeMillis() + 5000
        do {
            Thread.sleep(20)
            looper.idle()
            val cached = PayHelper.inAppDetails.orEmpty() + PayHelper.subsDetails.orEmpty()
        } while (cached.size < stored.size && System.currentTimeMillis() < deadline)
        return host
    }

    /** The game asks to pay; returns whether the payment was under way once the call had run. */
    private fun payFromGame(productId: String, isSubs: Boolean): Boolean {
        game.PayBridge(productId, "shop", isSubs)
        var underWay = false
        // Posted after PayBridge, this runs after the tasks PayBridge queued, so it samples
        // isPaying once they have run.
        Handler(Looper.getMainLooper()).post { underWay = PayHelper.isPaying }
        looper.idle()
        return underWay
    }

    @Test
    fun buyingAProductWithoutCachedDetailsFailsAtOnce() {
        startGame()
        // With no cached details the payment never starts and the reply is 102:0 at once.
        assertFalse(payFromGame("gems_50", false))
        assertEquals(listOf("Response(102:0)"), payMessages())
    }

    @Test
    fun cachedDetailsGiveThePriceAndAFlowThatEndsUnpaid() {
        startGame(details("gems_150", "inapp"), details("pass_weekly", "subs"))

        // The price bridge returns the cached detail's JSON in an array; both flows start, the
        // in-app one ends in 102:0 and the subscription in 106:0, and isPaying is cleared after.
        assertEquals("[${json("gems_150", "inapp")}]", game.GetPriceByProductIdBridge("gems_150", false))
        assertTrue(payFromGame("gems_150", false))
        assertTrue(payFromGame("pass_weekly", true))
        assertEquals(listOf("Response(102:0)", "Response(106:0)"), payMessages())
        assertFalse(PayHelper.isPaying)
    }

    @Test
    fun aNewIntentDuringAPaymentRepliesFailureOnce() {
        val host = startGame(details("gems_150", "inapp"))
        game.PayBridge("gems_150", "shop", false)
        // runOneTask runs just the first queued task before the two new intents, which bring a
        // single 102:0 reply.
        looper.runOneTask()
        host.newIntent(Intent())
        host.newIntent(Intent())
        assertEquals(listOf("Response(102:0)"), payMessages())
    }

    @Test
    fun aSubscriptionWithARefusedSignatureFails() {
        startGame()
        payFromGame("pass_yearly", true)
        // Only messages after the payment started are compared; the delivered OK purchase still
        // ends in 106:0.
        val before = payMessages().size
        val ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()
        PayHelper.billingClient.deliverTestPurchases(ok, listOf(purchase("pass_yearly", "tok-sub")))
        looper.idle()
        assertEquals(listOf("Response(106:0)"), payMessages().drop(before))
    }

    @Test
    fun consumingAHeldVipPurchaseRemovesAdsAndLogsTheRevenue() {
        startGame(details("vip_pack", "inapp"))
        PrefStore.removeAd = false
        val vip = purchase("vip_pack", "tok-vip")
        BillingClient.addTestPurchase(BillingClient.SkuType.INAPP, vip)

        // Consuming the held vip_pack purchase with false replies 102:1 and sets removeAd; the
        // AppsFlyer revenue 6.993 is 70% of the 9.99 price, and the j005 Stats record is polled
        // for up to 5 s of real time.
        ConsumePurchaseJob.consume(ConsumeParams.newBuilder().setPurchaseToken("tok-vip"), vip, false)
        looper.idle()

        assertEquals(listOf("Response(102:1)"), payMessages())
        assertTrue(PrefStore.removeAd)
        assertEquals(
            listOf("logEvent af_purchase {af_content=vip_pack, af_content_id=vip_pack, af_content_type=inapp, " +
                "af_currency=USD, af_order_id=GPA.tok-vip, af_price=\$9.99, af_revenue=6.993}"),
            ShadowLog.getLogsForTag("AppsFlyer").map { it.msg }.filter { "af_purchase" in it }
        )
        val deadline = System.currentTimeMillis() + 5000
        while (ShadowLog.getLogsForTag("Stats").none { "||vip_pack||j005||1||" in it.msg && "||GPA.tok-vip||" in it.msg }) {
            assertTrue("no j005 order record", System.currentTimeMillis() < deadline)
            Thread.sleep(20)
        }
    }

    @Test
    fun anUnheldTokenFailsAndAPendingPurchaseOnlyResetsPayInfo() {
        startGame()
        // A token the test billing does not hold fails with 102:0; a held purchase consumed with
        // true only sends ResetPayInfo(gems_20).
        ConsumePurchaseJob.consume(
            ConsumeParams.newBuilder().setPurchaseToken("tok-gone"), purchase("gems_50", "tok-gone"), false
        )
        val pending = purchase("gems_20", "tok-pending")
        BillingClient.addTestPurchase(BillingClient.SkuType.INAPP, pending)
        ConsumePurchaseJob.consume(ConsumeParams.newBuilder().setPurchaseToken("tok-pending"), pending, true)
        looper.idle()
        assertEquals(listOf("Response(102:0)", "ResetPayInfo(gems_20)"), payMessages())
    }

    @Test
    fun acknowledgeRefusesAnEmptyTokenAClientNotReadyAndAMissingToken() {
        startGame()
        val sub = purchase("pass_weekly", "tok-sub")
        // An empty token, then a billing client built without connecting, each reply 106:0; a
        // builder with no token at all throws IllegalArgumentException.
        AcknowledgePurchaseJob.acknowledge(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(""), sub, false)
        assertEquals(listOf("Response(106:0)"), payMessages())

        PayHelper.billingClient = BillingClient.newBuilder(RuntimeEnvironment.getApplication()).setListener { _, _ -> }.build()
        AcknowledgePurchaseJob.acknowledge(AcknowledgePurchaseParams.newBuilder().setPurchaseToken("tok-sub"), sub, false)
        assertEquals(listOf("Response(106:0)", "Response(106:0)"), payMessages())

        assertThrows(IllegalArgumentException::class.java) {
            AcknowledgePurchaseJob.acknowledge(AcknowledgePurchaseParams.newBuilder(), sub, false)
        }
    }
}
