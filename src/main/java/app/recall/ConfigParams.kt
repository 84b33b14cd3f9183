/*
 * Holds the start-up values handed to the recall SDK; AppContext.start keeps them, and
 * RemoteConfigLoader sends cid, productId, buyChannel, userFrom, packageId, firstStartTime and
 * isRelease as query parameters.
 */
package app.recall

/**
 * What the app tells the recall SDK at start-up; buyChannel and userFrom change when the buy
 * channel is updated.
 */
class ConfigParams(
    @JvmField val cid: Int,
    @JvmField val productId: Int,
    @JvmField var buyChannel: String?,
    @JvmField var userFrom: Int,
    @JvmField val isRelease: Boolean,
    @JvmField val networkAvailable: Boolean,
    @JvmField val firstStartTime: Long,
    @JvmField val afKey: String?,
    @JvmField val packageId: String?,
    @JvmField val activityClassName: String?,
    @JvmField val iconSize: Int
) {

    /**
     * Mutable builder whose fields start at zero, false or null; build copies them into a
     * ConfigParams in constructor order, so a field left unset arrives with that default.
     */
    class ConfigParamsBuilder {
        var cid = 0
        var productId = 0
        var buyChannel: String? = null
        var userFrom = 0
        var isRelease = false
        var networkAvailable = false
        var firstStartTime = 0L
        var afKey: String? = null
        var packageId: String? = null
        var activityClassName: String? = null
        var iconSize = 0

        fun build() = ConfigParams(cid, productId, buyChannel, userFrom, isRelease, networkAvailable,
                firstStartTime, afKey, packageId, activityClassName, iconSize)
    }
}
