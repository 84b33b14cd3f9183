package app.game.sdk.util

import android.content.Context
import app.recall.ConfigParams
import java.util.TimeZone

/**
 * The recall SDK's context: the application context and the ConfigParams given at start-up.
 */
object AppContext {
    private const val DAY_MS = 24 * 60 * 60 * 1000L

    @JvmField
    var context: Context? = null

    @JvmField
    var config: ConfigParams? = null

    /**
     * start does not set this; isEnabled stays false until a caller sets it.
     */
    @JvmField
    var initialized = false

    fun start(context: Context, config: ConfigParams) {
        // Only the application context is kept, so an activity passed in is not retained here.
        this.context = context.applicationContext
        this.config = config
    }

    fun isEnabled(): Boolean = initialized

    /**
     * Calendar days from a to b in the local time zone: 23:59 and 00:01 of the next day give 1,
     * two instants of the same day give 0, and b before a gives a negative count.
     */
    @JvmStatic
    fun daysBetween(a: Long, b: Long): Int {
        val zone = TimeZone.getDefault()
        // Adding the zone offset before dividing puts day boundaries at local midnight; floorDiv
        // keeps instants before 1970 on the right day.
        val dayA = (a + zone.getOffset(a)).floorDiv(DAY_MS)
        val dayB = (b + zone.getOffset(b)).floorDiv(DAY_MS)
        return (dayB - dayA).toInt()
    }
}
