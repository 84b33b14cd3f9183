// Stand-in for the ad SDK's pooled ad item: one loaded ad of an ad id, its placement type and its payload.
package adsdk.pool.item

import adsdk.pool.AdPool
import android.util.Log

/**
 * [type] is the placement (41 app-open, 102 Max, 150 IronSource, 185 rewarded; others are drawn in an AdDialog).
 * [onClosed] runs when the dialog showing this item is dismissed.
 */
class AdItem(
    val id: Int,
    val type: Int,
    private var payload: Any?,
    val isCustomStyle: Boolean = false,
    internal val onClosed: () -> Unit = {}
) {
    internal var shown = false
        private set

    fun payload(): Any? = payload

    fun markShown() {
        shown = true
        Log.d("Ads", "AdItem shown: $this")
    }

    fun reset() {
        shown = false
        Log.d("Ads", "AdItem reset: $this")
    }

    /** Takes the item out of the pool and drops its payload, so the next load fills a new one. */
    fun release() {
        AdPool.getInstance().remove(this)
        payload = null
        Log.d("Ads", "AdItem released: $this")
    }

    override fun toString() = "AdItem(id=$id, type=$type, payload=$payload)"
}
