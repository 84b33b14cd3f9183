// Stand-in for the ad SDK's ad pool: holds the loaded ad of each ad id until it is shown and released (tag "Ads").
package adsdk.pool

import adsdk.pool.item.AdItem
import adsdk.pool.service.AdService
import android.util.Log

class AdPool private constructor() {

    private val items = HashMap<Int, AdItem>()

    /** The SDK's request service; callers cast it to [AdService]. */
    val service: Any = AdService()

    /** The id of the ad about to be shown. */
    var pendingAdId: Int = -1
        set(value) {
            field = value
            Log.d(TAG, "AdPool pendingAdId = $value")
        }

    /** The item held for [id], shown or not. */
    fun find(id: Int): AdItem? = items[id]

    /** The item held for [id] if it can still be shown. */
    fun get(id: Int): AdItem? = items[id]?.takeIf { !it.shown }

    fun preload(id: Int) {
        Log.d(TAG, "AdPool preload $id: " + (items[id]?.let { "holds $it" } ?: "nothing held"))
    }

    internal fun put(item: AdItem) {
        items[item.id] = item
        Log.d(TAG, "AdPool put $item")
    }

    internal fun remove(item: AdItem) {
        if (items[item.id] === item) {
            items.remove(item.id)
            Log.d(TAG, "AdPool removed $item")
        }
    }

    companion object {
        private const val TAG = "Ads"
        private val instance = AdPool()

        @JvmStatic
        fun getInstance(): AdPool = instance
    }
}
