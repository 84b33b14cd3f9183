package app.ads

import android.content.Context
import android.net.ConnectivityManager
import com.galvobex.beldafen.ads.LoadingAdDialogFragment
import adsdk.handle.AdHandle

class AdLifecycleListener : AdHandle.AdListener {

    override fun onLoaded() {
        // 暂不处理
    }

    override fun onRetry() {
        // The count keeps rising across retries and is only reset to zero in onLoadingFinished, so
        // from the twentieth retry on this listener ignores every further retry and sends no
        // callback.
        AdManager.retryCount++
        if (AdManager.retryCount >= 20) return

        val ad = AdManager.currentAd!!
        if (!ad.isReady) {
            var isConnected = false
            val act = AdManager.activity
            if (act != null) {
                try {
                    val net = act.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    val info = net.activeNetworkInfo
                    isConnected = (info != null && info.isConnected)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // When the network is up but the ad is not ready, the ad is released and no failure is
            // sent, so the game still waits for a result; the result only goes out when offline or
            // when the ad was already ready.
            if (isConnected) {
                // 网络正常但广告未准备好
                AdManager.releaseCurrentAd()
                return
            }
        }
        // 失败，通知Unity
        AdManager.sendRewardCallback(false)
    }

    override fun onShown() {
        // 取消超时任务
        AdManager.timeoutTask?.let { AdManager.mainHandler.removeCallbacks(it) }
        // The reply is settled later: onAdRewarded sends the reward, onAdClose a close without one.
        AdManager.grantVirtualReward()
    }

    override fun onHidden() {
        AdManager.rewardIdle = false
        AdManager.timeoutTask?.let { AdManager.mainHandler.removeCallbacks(it) }
        AdManager.loadingDismissTask?.let { AdManager.mainHandler.removeCallbacks(it) }
    }

    override fun onAdClose() {
        val ad = AdManager.currentAd!!
        if (!ad.isReady) {
            AdManager.releaseCurrentAd()
        }

        // rewardIdle is false only between a show and its settlement, so this sends one failure
        // for an ad closed before any reward; it is posted to the main handler rather than sent
        // inline.
        if (!AdManager.rewardIdle) {
            AdManager.mainHandler.post { AdManager.sendRewardCallback(false) }
            AdManager.rewardIdle = true
        }
        AdManager.rewardPending = false
    }

    override fun onAdRewarded() {
        AdManager.rewardPending = false
        if (!AdManager.rewardIdle) {
            AdManager.sendRewardCallback(true)
            AdManager.rewardIdle = true
        }
    }

    override fun onLoadingFinished(success: Boolean) {
        AdManager.retryCount = 0
        // The ad is shown only when the loading dialog is still on screen, which means the player
        // is waiting; a load that finishes in the background just resets the retry count. A load
        // that failed, or an ad that can't be shown, ends the wait with no reward.
        if (LoadingAdDialogFragment.isAdded() && LoadingAdDialogFragment.isVisible()) {
            AdManager.loadingDismissTask?.let { AdManager.mainHandler.removeCallbacks(it) }
            LoadingAdDialogFragment.dismissAllowingStateLoss()
            if (!success || !AdManager.currentAd!!.show()) {
                AdManager.sendRewardCallback(false)
                return
            }
            AdManager.rewardPending = true
            AdManager.rewardIdle = false
        }
    }
}
