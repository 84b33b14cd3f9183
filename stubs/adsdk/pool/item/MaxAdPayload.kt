// Stand-in for the ad SDK's AppLovin MAX payload (type 102 items): carries the network interstitial.
package adsdk.pool.item

import adsdk.scene.InterstitialManager

class MaxAdPayload(val ad: InterstitialManager.InterstitialAd?)
