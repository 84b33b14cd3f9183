// Stand-in for the install-source check: whether the Play Store installed this app.
package u.g.a.d.a

import android.content.Context
import sdk.device.DeviceInfo

object InstallSource {
    private const val PLAY_STORE = "com.android.vending"

    /** True when the installer package is the Play Store's. */
    @JvmStatic
    fun isFromStore(context: Context): Boolean = DeviceInfo.getChannel(context) == PLAY_STORE
}
