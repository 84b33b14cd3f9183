// Stand-in for the ad SDK's config switch: logs the debug mode it is given (tag "Ads").
package sdk.ad.config

import android.util.Log

object AdSdkConfig {
    @JvmStatic
    fun setDebugMode(debug: Boolean) {
        Log.d("Ads", "AdSdkConfig setDebugMode $debug")
    }
}
