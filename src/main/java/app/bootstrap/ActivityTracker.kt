/*
 * Lifecycle callback receiver that hands a line for each activity event to printMsg and keeps a
 * running count of started activities. The count rises in onActivityStarted and falls in
 * onActivityStopped, so it stays balanced only if the receiver is registered before any activity
 * starts.
 */
package app.bootstrap

import android.app.Activity
import android.app.Application
import android.os.Bundle

class ActivityTracker : Application.ActivityLifecycleCallbacks {
    /**
     * Number of activities between onStart and onStop; nothing in this class reads it.
     */
    private var startedCount = 0

    override fun onActivityPaused(activity: Activity) {
        "onActivityPaused = ${activity.localClassName}".printMsg()
    }

    override fun onActivityStarted(activity: Activity) {
        startedCount++
        activity.localClassName.printMsg()
    }

    override fun onActivityDestroyed(activity: Activity) {
        "onActivityDestroyed = ${activity.localClassName}".printMsg()
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        "onActivitySaveInstanceState = ${activity.localClassName}".printMsg()
    }

    override fun onActivityStopped(activity: Activity) {
        startedCount--
        activity.localClassName.printMsg()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        "onActivityCreated = ${activity.localClassName}".printMsg()
    }

    override fun onActivityResumed(activity: Activity) {
        "onActivityResumed = ${activity.localClassName}".printMsg()
    }
}
