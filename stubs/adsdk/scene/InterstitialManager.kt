// Stand-in for the ad SDK's interstitial (scene ad) manager: each load puts a blank ad into AdPool at once and reports it on the main looper (tag "Ads").
package adsdk.scene

import adsdk.AdCallback
import adsdk.pool.AdPool
import adsdk.pool.item.AdItem
import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log

class InterstitialManager {

    private val main = Handler(Looper.getMainLooper())
    private var loads = 0

    var enabled = true
    var ready = true
    var activity: Activity? = null
    var callback: AdCallback? = null
    var adId = INTERSTITIAL_AD_ID
    var dialog: AdDialog? = null

    /** The network interstitial attached from a type-102 item; null while none is attached. */
    var interstitialAd: InterstitialAd? = null

    /** Fills the pool for [adId] with a blank ad drawn by AdDialog; its dismissal reports callback.onClosed(). */
    fun loadAd() {
        loads++
        val item = AdItem(adId, BLANK_TYPE, "blank interstitial #$loads") {
            main.post {
                Log.d(TAG, "InterstitialManager $adId -> onClosed")
                callback?.onClosed()
            }
        }
        AdPool.getInstance().put(item)
        Log.d(TAG, "InterstitialManager $adId loaded $item")
        main.post {
            Log.d(TAG, "InterstitialManager $adId -> onLoaded")
            callback?.onLoaded()
        }
    }

    fun attachAd(ad: Any?) {
        interstitialAd = ad as? InterstitialAd
        Log.d(TAG, "InterstitialManager $adId attached $ad")
    }

    /** A loaded network interstitial; showing it uses it up and reports the manager's callback.onClosed(). */
    inner class InterstitialAd {
        var isReady = true
            private set

        fun showAd() {
            isReady = false
            Log.d(TAG, "InterstitialManager $adId network interstitial shown")
            main.post {
                Log.d(TAG, "InterstitialManager $adId -> onClosed")
                callback?.onClosed()
            }
        }
    }

    companion object {
        private const val TAG = "Ads"
        const val INTERSTITIAL_AD_ID = 2

        /** A plain placement type: not 102 (Max), 150 (IronSource) or custom style, so it is drawn in an AdDialog. */
        const val BLANK_TYPE = 1
    }
}
