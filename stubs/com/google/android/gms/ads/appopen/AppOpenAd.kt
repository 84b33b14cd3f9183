// Stand-in for Google Mobile Ads' AppOpenAd: a blank app-open ad whose show() logs and then reports its dismissal on the main looper (tag "Ads").
package com.google.android.gms.ads.appopen

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log

/** [name] names the ad in the log; [onDismissed] runs (posted) once the shown ad is closed. */
class AppOpenAd(private val name: String, private val onDismissed: () -> Unit) {

    fun show(activity: Activity?) {
        Log.d("Ads", "AppOpenAd $name shown on ${activity?.localClassName}")
        // Nothing is displayed, and the dismissal follows at once rather than when a user closes
        // the ad.
        Handler(Looper.getMainLooper()).post {
            Log.d("Ads", "AppOpenAd $name dismissed")
            onDismissed()
        }
    }

    override fun toString() = "AppOpenAd($name)"
}
