// Stand-in for the ad SDK's rewarded-ad manager: nothing loads a rewarded ad through it here (rewarded ads go through AdHandle), so it holds none (tag "Ads").
package adsdk.reward

import android.app.Activity
import android.util.Log

class RewardedAdManager private constructor() {

    val rewardedAd = RewardedAd()
    var placement: String? = null

    fun show(activity: Activity?, type: Int) {
        if (!rewardedAd.isReady) {
            Log.d("Ads", "RewardedAdManager show($type) on ${activity?.localClassName}: no rewarded ad loaded, nothing shown")
            return
        }
        Log.d("Ads", "RewardedAdManager show($type) placement=$placement on ${activity?.localClassName}")
    }

    class RewardedAd internal constructor() {
        /** Whether a rewarded ad is held; no load reaches this stand-in, so it stays false. */
        var isReady = false
            private set

        fun isReady(placement: String?): Boolean = isReady
    }

    companion object {
        private val instance = RewardedAdManager()

        @JvmStatic
        fun getInstance(): RewardedAdManager = instance
    }
}
