// Stand-in for the AppLovin MAX SDK: one shared instance that keeps the settings it is given and logs them (tag "Ads").
package com.applovin.sdk

import android.content.Context
import android.util.Log

class AppLovinSdk private constructor() {

    var mediationProvider: String? = null
        set(value) {
            field = value
            Log.d(TAG, "AppLovinSdk mediationProvider = $value")
        }

    var userIdentifier: String? = null
        set(value) {
            field = value
            Log.d(TAG, "AppLovinSdk userIdentifier = $value")
        }

    /** There is no debugger screen here; the call logs the state the debugger would show. */
    fun showMediationDebugger() {
        Log.d(TAG, "AppLovinSdk mediation debugger: initialized=$initialized provider=$mediationProvider user=$userIdentifier")
    }

    companion object {
        private const val TAG = "Ads"
        private val instance = AppLovinSdk()
        private var initialized = false

        @JvmStatic
        fun getInstance(context: Context): AppLovinSdk = instance

        @JvmStatic
        fun initializeSdk(context: Context) {
            initialized = true
            Log.d(TAG, "AppLovinSdk initialized for ${context.packageName}")
        }
    }
}
