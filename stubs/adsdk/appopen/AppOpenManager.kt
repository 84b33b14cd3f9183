// Stand-in for the ad SDK's app-open manager: each load puts a blank AppOpenAd (type 41) into AdPool at once and reports it on the main looper (tag "Ads").
package adsdk.appopen

import adsdk.AdCallback
import adsdk.pool.AdPool
import adsdk.pool.item.AdItem
import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.android.gms.ads.appopen.AppOpenAd

class AppOpenManager private constructor() {

    private val main = Handler(Looper.getMainLooper())
    private var loads = 0

    var enabled = true
    var ready = true
    var activity: Activity? = null
    var callback: AdCallback? = null
    var adId = APP_OPEN_AD_ID

    /** Whether a type-185 (rewarded) item may be shown as the app-open ad; this stand-in loads only type 41. */
    var rewardedEnabled = false
    var hasPlacement = false

    /** Fills the pool for [adId]; once the ad is shown and dismissed, the item is released and callback.onClosed() reported. */
    fun loadAd() {
        loads++
        lateinit var item: AdItem
        val ad = AppOpenAd("app-open #$loads") {
            item.release()
            Log.d(TAG, "AppOpenManager $adId -> onClosed")
            callback?.onClosed()
        }
        item = AdItem(adId, APP_OPEN_TYPE, ad)
        AdPool.getInstance().put(item)
        Log.d(TAG, "AppOpenManager $adId loaded $item")
        main.post {
            Log.d(TAG, "AppOpenManager $adId -> onLoaded")
            callback?.onLoaded()
        }
    }

    companion object {
        private const val TAG = "Ads"
        const val APP_OPEN_AD_ID = 1
        const val APP_OPEN_TYPE = 41
        private val instance = AppOpenManager()

        @JvmStatic
        fun getInstance(): AppOpenManager = instance
    }
}
