// Stand-in for the ad SDK's request service: logs each request it gets (no network here, tag "Ads").
package adsdk.pool.service

import android.util.Log

class AdService {
    fun rewardVirtual(id: Int) {
        Log.d("Ads", "AdService rewardVirtual $id")
    }

    fun requestAd(id: Int) {
        Log.d("Ads", "AdService requestAd $id")
    }
}
