/*
 * Forwards each game bridge call to the ad manager, payment helper or Unity event handler.
 * Finishing loading clears AdManager's loading flag and marks loading finished; entering the game
 * sets the shared entered flag before sending pending messages. Quit and banner calls do nothing.
 */
package app.unity.bridge

import com.galvobex.beldafen.UnityPlayerActivity
import com.galvobex.beldafen.unityevent.UnityEventHandler
import app.ads.AdManager
import app.pay.PayHelper

class UnityBridgeImpl : UnityGameBridge {
    override fun FinishLoadingBridge() {
        AdManager.loadingFinished = true
        AdManager.loading = false
    }

    override fun EnterGameBridge() {
        entered = true
        UnityEventHandler.getInstance().sendAllPendingMessage()
    }

    override fun PayBridge(productId: String, entrance: String, isSubsFlag: Boolean) {
        // The !! throws if UnityPlayerActivity.instance is null when a payment starts.
        PayHelper.pay(productId, UnityPlayerActivity.instance!!, entrance, isSubsFlag)
    }

    override fun QuitGameBridge() {
        // 我们这里不使用这个接口
    }

    override fun WatchVideoBridge() {
        AdManager.showRewardedAd()
    }

    override fun SetBannerActiveBridge(active: Boolean) {
        // 这里不处理 banner 的激活状态
    }

    override fun PlayAdsBridge(level: Int, entrance: String) {
        AdManager.showInterstitialAd(level, entrance)
    }

    companion object {
        @JvmField
        var entered: Boolean = false
    }
}
