package lib.util.common.time

import app.prefs.PrefsDelegate

object TimeStore {
    /**
     * The last server time in ms, or the device clock when the server could not be asked.
     */
    var serverTime by PrefsDelegate("server_time", 0L)

    /**
     * The value is kept through PrefsDelegate, so it is read as 0 until the first save.
     */
    fun saveServerTime(ms: Long) {
        serverTime = ms
    }
}
