// Stand-in for the ad SDK's client params: the buy channel, first start time, network state and user source.
package sdk.ad.params

class AdClientParams(val channel: String?, val firstStartTime: Long, val networkAvailable: Boolean) {
    var userFrom: String? = null

    override fun toString() =
        "AdClientParams(channel=$channel, firstStartTime=$firstStartTime, networkAvailable=$networkAvailable, userFrom=$userFrom)"
}
