/*
 * Robolectric tests follow the recall notifications and the mini banner through start-up, unlocks,
 * time answers and notification actions. RecallFlow gives each flow one way in: start runs
 * NotificationService and writes switches, logic, app start time and two items to PrefsStore;
 * unlock sends screen-off then user-present; serverTime feeds a time answer to the scheduler's
 * receiver. Outcomes are read from the notifications shown and activities started.
 */
package com.beldafen.recallsdk

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import app.recall.config.PrefsStore
import app.recall.config.RemoteConfigLoader
import app.recall.notification.NotificationScheduler
import app.recall.notification.TimeSyncListener
import com.beldafen.recallsdk.mini.MiniActivity
import com.beldafen.recallsdk.notification.NotificationJobService
import com.beldafen.recallsdk.notification.NotificationService
import com.galvobex.beldafen.UnityPlayerActivity
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.util.Calendar
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import shared.sdk.recall.config.RecallConfig
import shared.sdk.recall.util.RecallCounter

/** Each class starts the app in a JVM of its own (surefire's reuseForks=false in pom.xml), so every flow is a class. */
abstract class RecallFlow {
    val app: Context = RuntimeEnvironment.getApplication()
    val prefs get() = PrefsStore.getInstance().prefs
    val hour = 3600_000L
    /**
     * The title the first item's <emoji>1f600<emoji> markup must turn into: U+1F600 written as its
     * UTF-16 surrogate pair.
     */
    val first = "Hi \uD83D\uDE00"

    fun shown() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
    fun titles() = shown().map { it.extras.getCharSequence(Notification.EXTRA_TITLE).toString() }
    fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Takes the next started activity from the queue, so a second call does not see it again; null
     * when nothing was started.
     */
    fun started() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.component?.className

    /**
     * Defaults put the app start 24 h back with logic 1 and notifications on; mini turns
     * notifications off and the banner on. The second item has no push_time unless last adds one,
     * and last is copied into its JSON as is.
     */
    fun start(appStart: Long = System.currentTimeMillis() - 24 * hour, logic: Int = 1, mini: Boolean = false, last: String = "") {
        Robolectric.buildService(NotificationService::class.java).create().startCommand(0, 1)
        prefs.edit().putBoolean("key_notification_switch", !mini).putBoolean("key_mini_switch", mini)
            .putInt("key_notification_logic", logic).putLong("key_app_start_time", appStart)
            .putString("key_notification_data", """[{"title":"Hi <emoji>1f600<emoji>","content":"Come back",
                "ordinal":"1","push_time":24},{"title":"Next","content":"More","ordinal":"2"$last}]""").apply()
    }

    fun unlock() {
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        app.sendBroadcast(Intent(Intent.ACTION_USER_PRESENT))
        idle()
    }

    /**
     * Hands a JSON answer with currentTime straight to a TimeSyncListener on the scheduler's
     * receiver, skipping the network.
     */
    fun serverTime(ms: Long) =
        TimeSyncListener(NotificationScheduler.inst().receiver).onResponse(JSONObject().put("currentTime", ms))
}

@RunWith(RobolectricTestRunner::class)
class UnlockNotificationTest : RecallFlow() {
    @Test
    fun unlockOnALaterDayThanTheAppStartPostsOneNotificationADay() {
        // An app start at the current time keeps the unlock from posting; 24 h earlier, the first
        // item posts, a second unlock keeps that same object, and a server time a day on replaces
        // it with Next.
        start(appStart = System.currentTimeMillis())
        unlock()
        assertTrue(shown().isEmpty())

        prefs.edit().putLong("key_app_start_time", System.currentTimeMillis() - 24 * hour).apply()
        unlock()
        val posted = shown().single()
        assertEquals(first, posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Come back", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString())

        unlock()
        assertSame(posted, shown().single())

        serverTime(System.currentTimeMillis() + 24 * hour)
        assertEquals(listOf("Next"), titles())
    }
}

@RunWith(RobolectricTestRunner::class)
class TimeServerAnswerTest : RecallFlow() {
    @Test
    fun theServersTimeDecidesTheStartHour() {
        val nine = Calendar.getInstance().apply { set(2024, 2, 5, 9, 0, 0) }.timeInMillis
        // With the start hour set to 9, a server time one minute before 9:00 posts nothing and
        // 9:00 itself posts the first item and stores that time as the last show time.
        start(appStart = nine - 24 * hour)
        prefs.edit().putInt("key_notification_start_time", 9).apply()

        serverTime(nine - 60_000)
        assertTrue(shown().isEmpty())
        serverTime(nine)
        assertEquals(listOf(first), titles())
        assertEquals(nine, prefs.getLong("key_last_show_notification_time", 0))
    }
}

@RunWith(RobolectricTestRunner::class)
class NotificationActionsTest : RecallFlow() {
    @Test
    fun laterShowsTheSameItemAgainAndTheNotificationOpensTheGame() {
        // Click type 2 removes the first item, and a server time 181 s on shows it again; tapping
        // it opens the game and clears it. The next day's Next comes back the same way.
        start(last = ""","circle":"1"""")
        unlock()
        app.sendBroadcast(Intent(NotificationScheduler.alarmAction).putExtra("click_type", "2"))
        idle()
        assertTrue(shown().isEmpty())

        serverTime(System.currentTimeMillis() + 181_000)
        assertEquals(listOf(first), titles())

        shown().single().contentIntent.send()
        idle()
        assertEquals(UnityPlayerActivity::class.java.name, started())
        assertTrue(shown().isEmpty())

        serverTime(System.currentTimeMillis() + 24 * hour)
        assertEquals(listOf("Next"), titles())
        app.sendBroadcast(Intent(NotificationScheduler.alarmAction).putExtra("click_type", "2"))
        idle()
        serverTime(System.currentTimeMillis() + 24 * hour + 181_000)
        assertEquals(listOf("Next"), titles())
    }
}

@RunWith(RobolectricTestRunner::class)
class LogicTwoTest : RecallFlow() {
    @Test
    fun anItemWaitsForItsPushTimeSinceTheAppStart() {
        // Under logic 2 an app start one minute short of 24 h holds the first item back; at 24 h
        // it posts and the next unlock moves to Next. With the app start reset to now, nothing is
        // left showing, even three hours on.
        start(appStart = System.currentTimeMillis() - 24 * hour + 60_000, logic = 2, last = ""","push_time":2""")
        unlock()
        assertTrue(shown().isEmpty())

        prefs.edit().putLong("key_app_start_time", System.currentTimeMillis() - 24 * hour).apply()
        unlock()
        assertEquals(listOf(first), titles())

        unlock()
        assertEquals(listOf("Next"), titles())
        prefs.edit().putLong("key_app_start_time", System.currentTimeMillis()).apply()
        unlock()
        serverTime(System.currentTimeMillis() + 3 * hour)
        assertTrue(shown().isEmpty())
    }
}

@RunWith(RobolectricTestRunner::class)
class NotificationJobTest : RecallFlow() {
    @Test
    fun theHourlyJobPostsTheLoadedItemAgain() {
        start()
        val job = Robolectric.buildService(NotificationJobService::class.java).create().get()
        // Before any unlock the job posts nothing; after the unlock posted the first item and it
        // was cancelled, the job returns false and posts it again.
        job.onStartJob(null)
        assertTrue(shown().isEmpty())

        unlock()
        app.getSystemService(NotificationManager::class.java)!!.cancelAll()
        assertFalse(job.onStartJob(null))
        assertEquals(listOf(first), titles())
    }
}

@RunWith(RobolectricTestRunner::class)
class MiniBannerTest : RecallFlow() {
    @Test
    fun unlockStartsTheBannerOnceADay() {
        // With the banner on, the first unlock starts MiniActivity, the second starts nothing, the
        // counter reads 1 and no notification is posted.
        start(mini = true)
        unlock()
        assertEquals(MiniActivity::class.java.name, started())
        unlock()
        assertNull(started())
        assertEquals(1, RecallCounter.getInstance().getShowCount())
        assertTrue(shown().isEmpty())
    }
}

@RunWith(RobolectricTestRunner::class)
class MiniStyleTwoTest : RecallFlow() {
    @Test
    fun theConfigsImageShowsStyleTwo() {
        // A 3 by 2 PNG, so a width of 3 shows the banner uses this image.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        val config = """{"mini_switch":true,"mini_style":2,"mini_image":"http://localhost:8089/mini.png"}""".toByteArray()
        // A local server on port 8089 answers the config path and the image named in it; stop in
        // finally frees the port even when an assert fails.
        val server = HttpServer.create(InetSocketAddress("localhost", 8089), 0)
        mapOf("/recall/config" to config, "/mini.png" to png).forEach { (path, body) ->
            server.createContext(path) { it.sendResponseHeaders(200, body.size.toLong()); it.responseBody.use { out -> out.write(body) } }
        }
        server.start()
        try {
            Robolectric.buildService(NotificationService::class.java).create().startCommand(0, 1)
            RemoteConfigLoader.getInstance(app).fetchConfig()
            // The image arrives only after real time passes, so miniBitmap is polled up to 100
            // times 50 ms apart before the unlock.
            repeat(100) { if (RecallConfig.getInstance().miniBitmap == null) Thread.sleep(50).also { idle() } }
            unlock()
            val shown = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            assertEquals(MiniActivity::class.java.name, shown.component!!.className)
            val banner = Robolectric.buildActivity(MiniActivity::class.java, shown).setup().get()
            assertEquals(View.VISIBLE, banner.findViewById<View>(R.id.style_two)!!.visibility)
            assertEquals(3, (banner.findViewById<ImageView>(R.id.style_two_bg)!!.drawable as BitmapDrawable).bitmap.width)
        } finally {
            server.stop(0)
        }
    }
}
