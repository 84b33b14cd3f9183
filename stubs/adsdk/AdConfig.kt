// Stand-in for the ad SDK's scene-ad config: the interval between interstitials (seconds) and the level they start at.
package adsdk

class AdConfig(val adIntervalMs: Long, val completeLevel: Int)
