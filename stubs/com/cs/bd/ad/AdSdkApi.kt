// Stand-in for the ad SDK's entry point: logs the settings and client params it is given (tag "Ads").
package com.cs.bd.ad

import android.content.Context
import android.util.Log
import sdk.ad.params.AdClientParams

object AdSdkApi {
    private const val TAG = "Ads"

    @JvmStatic
    fun setEnableLog(enable: Boolean) {
        Log.d(TAG, "AdSdkApi setEnableLog $enable")
    }

    @JvmStatic
    fun initSDK(
        context: Context, processName: String?, deviceId: String, advertisingId: String,
        appName: String, params: AdClientParams
    ) {
        Log.d(TAG, "AdSdkApi initSDK ${context.packageName} process=$processName deviceId=$deviceId " +
                "advertisingId=$advertisingId app=$appName $params")
    }

    @JvmStatic
    fun setClientParams(context: Context, params: AdClientParams) {
        Log.d(TAG, "AdSdkApi setClientParams $params")
    }
}
