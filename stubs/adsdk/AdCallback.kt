// Stand-in for the ad SDK's load/close callback: the SDK reports each ad's load, failure and close through it.
package adsdk

abstract class AdCallback {
    open fun onLoaded() {}
    open fun onFailed() {}
    open fun onClosed() {}
}
