package app.recall.config

import com.galvobex.beldafen.GameApplication
import java.io.File

object DebugFlags {
    /**
     * Also drives isAbTestServerEnabled, so turning debug on also switches to the device clock.
     */
    @JvmField
    var isDebugEnabled = false

    /**
     * The recall SDK's folder under the app's files dir.
     */
    @JvmField
    var sdkDirectory: String = File(GameApplication.getContext().filesDir, "recall_sdk").absolutePath

    /**
     * True when the device clock is used instead of asking the time server.
     */
    @JvmStatic
    fun isAbTestServerEnabled(): Boolean = isDebugEnabled
}
