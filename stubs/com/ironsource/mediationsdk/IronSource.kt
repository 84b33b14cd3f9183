// Stand-in for the IronSource mediation SDK: logs the lifecycle calls; no IronSource interstitial is ever loaded here (tag "Ads").
package com.ironsource.mediationsdk

import android.app.Activity
import android.util.Log

object IronSource {
    private const val TAG = "Ads"

    @JvmStatic
    fun onPause(activity: Activity) {
        Log.d(TAG, "IronSource onPause ${activity.localClassName}")
    }

    @JvmStatic
    fun onResume(activity: Activity) {
        Log.d(TAG, "IronSource onResume ${activity.localClassName}")
    }

    /** Nothing in this app loads an interstitial through IronSource, so none is ever held. */
    @JvmStatic
    fun isInterstitialReady(): Boolean = false

    @JvmStatic
    fun showInterstitial() {
        Log.d(TAG, "IronSource showInterstitial: no interstitial loaded, nothing shown")
    }
}
