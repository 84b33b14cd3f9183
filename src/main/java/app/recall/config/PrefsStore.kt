package app.recall.config

import android.content.Context
import android.content.SharedPreferences
import app.game.sdk.util.AppContext
import com.galvobex.beldafen.GameApplication

/**
 * The recall SDK's SharedPreferences. NotificationMessageReceiver reads most keys straight from
 * prefs; the accessors below cover the rest.
 */
class PrefsStore private constructor() {

    /**
     * Falls back to GameApplication's context before AppContext has started; both are the
     * application context, so the same file is opened.
     */
    @JvmField
    val prefs: SharedPreferences = (AppContext.context ?: GameApplication.getContext())
            .getSharedPreferences("recall_sdk", Context.MODE_PRIVATE)

    /**
     * 0 until it is first set.
     */
    var appStartTime: Long
        get() = prefs.getLong("key_app_start_time", 0L)
        set(value) = prefs.edit().putLong("key_app_start_time", value).apply()

    /**
     * 1: one item a day, cycling through the list; 2: items in order, each after its push_time.
     */
    val logic: Int
        get() = prefs.getInt("key_notification_logic", 1)

    /**
     * Position in the list for logic 2; 0 starts at the first item.
     */
    var logicTwoDataIndex: Int
        get() = prefs.getInt("key_notification_logic_two_data_index", 0)
        set(value) = prefs.edit().putInt("key_notification_logic_two_data_index", value).apply()

    var laterShowTimes: Int
        get() = prefs.getInt("key_notification_later_show_times", 0)
        set(value) = prefs.edit().putInt("key_notification_later_show_times", value).apply()

    /**
     * apply updates the in-memory values at once, so a read right after sees the new index.
     */
    fun setDataIndex(index: Int) = prefs.edit().putInt("key_notification_data_index", index).apply()

    fun setShowAgain(showAgain: Boolean) = prefs.edit().putBoolean("key_notification_show_again", showAgain).apply()

    fun setLaterTime(time: Long) = prefs.edit().putLong("key_notification_later_time", time).apply()

    companion object {
        // Built on first use, so the prefs file is opened then, not when the class loads.
        private val INSTANCE by lazy { PrefsStore() }

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
