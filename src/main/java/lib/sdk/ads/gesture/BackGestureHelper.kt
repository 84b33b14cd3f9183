package lib.sdk.ads.gesture

import android.app.Activity
import android.os.SystemClock
import lib.game.app.ads.AdInputListener

/**
 * Watches the back key: PRESSES presses within WINDOW_MS make the gesture that is handed to the
 * listener with the activity given to init.
 */
class BackGestureHelper private constructor() {
    var activity: Activity? = null
    var listener: AdInputListener? = null
    private val pressTimes = ArrayDeque<Long>()

    /**
     * Clearing keeps presses made against an earlier activity from counting toward the gesture.
     */
    fun init(activity: Activity) {
        this.activity = activity
        pressTimes.clear()
    }

    fun onBackPressed() {
        // Uptime does not jump when the wall clock is changed.
        val now = SystemClock.uptimeMillis()
        pressTimes.addLast(now)
        // The deque is never empty here, because the current press was just added. The comparison
        // is strict, so a press exactly WINDOW_MS old still counts.
        while (now - pressTimes.first() > WINDOW_MS) {
            pressTimes.removeFirst()
        }
        // For example, presses 700 ms apart put five presses within 2800 ms, which makes the
        // gesture. Presses 800 ms apart span 3200 ms, so the first press is dropped and the
        // gesture is not made.
        if (pressTimes.size >= PRESSES) {
            // After a gesture the count restarts, so a sixth quick press does not trigger it
            // again.
            pressTimes.clear()
            activity?.let { listener?.onGesture(it) }
        }
    }

    companion object {
        const val PRESSES = 5
        const val WINDOW_MS = 3000L
        private val instance = BackGestureHelper()

        @JvmStatic
        fun getInstance(): BackGestureHelper = instance
    }
}
