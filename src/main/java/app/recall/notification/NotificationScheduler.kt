package app.recall.notification

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import app.game.sdk.util.AppContext
import com.beldafen.recallsdk.notification.NotificationJobService
import com.beldafen.recallsdk.notification.NotificationMessageReceiver
import com.beldafen.recallsdk.notification.NotificationService

/**
 * Holds the one notification receiver, registers it, and keeps it running through
 * NotificationService and an hourly NotificationJobService job.
 */
class NotificationScheduler private constructor() {

    @JvmField
    var registered = false

    /**
     * AppContext.start must have run before the first inst(), or creating the instance throws.
     */
    @JvmField
    val context: Context = AppContext.context!!

    @JvmField
    val receiver = NotificationMessageReceiver()

    fun registerReceiver() {
        // registered is never reset here, so the receiver is registered at most once per instance.
        if (registered) return
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        filter.addAction(Intent.ACTION_SCREEN_ON)
        filter.addAction(Intent.ACTION_USER_PRESENT)
        // The two custom actions are this app's own broadcasts, sent with the package's action
        // names.
        filter.addAction(alarmAction)
        filter.addAction(inAppAction)
        // From API 33 a target of 34 or more must say whether others may send to the receiver;
        // the system and this app's own PendingIntents still reach a not-exported one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(receiver, filter)
        }
        registered = true
    }

    fun scheduleWakeJob() {
        try {
            // Started on every call, even when the job is already pending.
            context.startService(Intent(context, NotificationService::class.java))
        } catch (e: Exception) {
            // From API 26 a service cannot be started while the app is in the background; the job
            // below still runs.
            e.printStackTrace()
        }
        val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        // Scheduling again would restart the period, so a pending job is left as it is.
        if (jobScheduler.allPendingJobs.any { it.id == JOB_ID }) return
        // Hourly is above the JobScheduler minimum of 15 minutes; the system may run it anywhere
        // within each period.
        val job = JobInfo.Builder(JOB_ID, ComponentName(context, NotificationJobService::class.java))
                .setPeriodic(60 * 60 * 1000L)
                .build()
        jobScheduler.schedule(job)
    }

    companion object {
        @JvmField
        val alarmAction = "com.beldafen.recallsdk.notification.ACTION_LATER"

        @JvmField
        val inAppAction = "com.beldafen.recallsdk.notification.ACTION_IN_APP"

        /**
         * Must differ from every other job id in the app, since scheduling an existing id replaces
         * that job.
         */
        private const val JOB_ID = 7301

        private val INSTANCE by lazy { NotificationScheduler() }

        @JvmStatic
        fun inst() = INSTANCE
    }
}
