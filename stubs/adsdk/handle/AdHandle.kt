// Stand-in for the ad SDK's rewarded-video handle: each load is filled with a blank ad after a short delay, as a network load would be (it fails when the network is gone by then), and every step is reported to the listener on the main looper (tag "Ads").
package adsdk.handle

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import android.util.Log

class AdHandle(val activity: Activity, private val listener: AdListener) {

    interface AdListener {
        fun onLoaded()
        fun onRetry()
        fun onShown()
        fun onHidden()
        fun onAdClose()
        fun onAdRewarded()
        fun onLoadingFinished(success: Boolean)
    }

    private val main = Handler(Looper.getMainLooper())
    private var loads = 0

    /** The loaded ad; null while none is held. */
    private var ad: String? = null

    val isReady: Boolean
        get() = ad != null

    /** Fills the ad once the load ends, unless the network is gone; a new load replaces one still under way. */
    private val fill = Runnable {
        val network = (activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        if (network?.isConnected != true) {
            Log.d(TAG, "AdHandle load #$loads failed: no network")
            report("onLoadingFinished(false)") { listener.onLoadingFinished(false) }
            return@Runnable
        }
        ad = "blank rewarded ad #$loads"
        Log.d(TAG, "AdHandle loaded $ad")
        report("onLoaded") { listener.onLoaded() }
        report("onLoadingFinished(true)") { listener.onLoadingFinished(true) }
    }

    init {
        load()
    }

    /** Shows the loaded ad; false when none is loaded. The ad is used up by the show. */
    fun show(): Boolean {
        val shown = ad
        if (shown == null) {
            Log.d(TAG, "AdHandle show: no ad loaded")
            return false
        }
        ad = null
        Log.d(TAG, "AdHandle show $shown")
        // Shown, rewarded and closed; the ad's view is hidden last.
        report("onShown") { listener.onShown() }
        report("onAdRewarded") { listener.onAdRewarded() }
        report("onAdClose") { listener.onAdClose() }
        report("onHidden") { listener.onHidden() }
        return true
    }

    /** Releases the held ad and starts the next load. */
    fun destroy() {
        Log.d(TAG, "AdHandle destroy ${ad ?: "(no ad held)"}")
        ad = null
        load()
    }

    private fun load() {
        loads++
        main.removeCallbacks(fill)
        main.postDelayed(fill, LOAD_MS)
    }

    private fun report(step: String, call: () -> Unit) {
        main.post {
            Log.d(TAG, "AdHandle -> $step")
            call()
        }
    }

    private companion object {
        const val TAG = "Ads"
        const val LOAD_MS = 1000L
    }
}
