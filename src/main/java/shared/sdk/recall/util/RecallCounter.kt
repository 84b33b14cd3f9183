package shared.sdk.recall.util

import app.recall.config.PrefsStore

/**
 * How many times the mini banner has been shown, kept in PrefsStore.
 */
class RecallCounter private constructor() {

    /**
     * This is 0 before the first show.
     */
    fun getShowCount(): Int = PrefsStore.getInstance().prefs.getInt("key_mini_show_count", 0)

    fun addShowCount() {
        // apply writes to disk later, but the next getShowCount already sees the new value.
        PrefsStore.getInstance().prefs.edit().putInt("key_mini_show_count", getShowCount() + 1).apply()
    }

    companion object {
        private val INSTANCE by lazy { RecallCounter() }

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
