// Stand-in for the ad SDK's IronSource payload (type 150 items): carries the network's ad object.
package adsdk.pool.item

class IronPayload(val ad: Any?)
