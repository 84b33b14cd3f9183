/*
 * Keeps the mini banner's style, gravity and bitmap in one instance built on first getInstance();
 * creation and each later load() copy style and gravity from the shared prefs, with defaults 1 and
 * Gravity.TOP, and never touch the bitmap.
 */
package shared.sdk.recall.config

import android.graphics.Bitmap
import android.view.Gravity
import app.recall.config.PrefsStore

/**
 * The mini banner's settings, read from PrefsStore where RemoteConfigLoader stores them.
 */
class RecallConfig private constructor() {

    @JvmField
    var miniStyle = 1

    @JvmField
    var miniBitmap: Bitmap? = null

    @JvmField
    var miniGravity = Gravity.TOP

    init {
        load()
    }

    fun load() {
        val prefs = PrefsStore.getInstance().prefs
        miniStyle = prefs.getInt("key_mini_style", 1)
        miniGravity = prefs.getInt("key_mini_gravity", Gravity.TOP)
    }

    companion object {
        private val INSTANCE by lazy { RecallConfig() }

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
