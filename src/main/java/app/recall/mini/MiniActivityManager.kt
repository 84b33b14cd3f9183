package app.recall.mini

import android.content.Intent
import app.game.sdk.util.AppContext
import app.recall.config.PrefsStore
import com.beldafen.recallsdk.mini.MiniActivity
import shared.sdk.recall.util.RecallCounter

class MiniActivityManager private constructor() {

    /**
     * Shows the mini banner at most once per calendar day and counts the show; MiniActivity logs
     * its click and close with the count before this show (count - 1).
     */
    fun showIfDue(now: Long) {
        val context = AppContext.context ?: return
        val prefs = PrefsStore.getInstance().prefs
        // A banner never shown reads 0, many days back, so the first call shows; a clock set back
        // gives a negative count and skips.
        if (AppContext.daysBetween(prefs.getLong("key_mini_last_show_time", 0L), now) <= 0) {
            return
        }
        // Stored before the start, so a start that throws still uses up today's show.
        prefs.edit().putLong("key_mini_last_show_time", now).apply()
        val intent = Intent(context, MiniActivity::class.java)
        // Needed because the application context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        RecallCounter.getInstance().addShowCount()
    }

    companion object {
        private val INSTANCE by lazy { MiniActivityManager() }

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
