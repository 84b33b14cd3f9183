package com.galvobex.beldafen

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.app.job.JobService
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import org.robolectric.RuntimeEnvironment
import com.galvobex.beldafen.unityevent.UnityEventHandler
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowLog

/**
 * The start: Robolectric plays Android's part (the manifest's Application, then the launcher
 * activity) and the lines of a command file play the game's and the user's part. Not a test of
 * the suite; run it as the README says:
 *   mvn -q test -Dtest=GameConsole -Dsurefire.failIfNoSpecifiedTests=false -Dcommands=FILE
 */
@RunWith(RobolectricTestRunner::class)
class GameConsole {
    private val context: Context = RuntimeEnvironment.getApplication()
    private var shownNotifications = 0
    private lateinit var game: ActivityController<UnityPlayerActivity>
    private val services = HashMap<Class<*>, ServiceController<out android.app.Service>>()

    @Test
    fun play() {
        val file = System.getProperty("commands") ?: error("give the command file as -Dcommands=FILE")
        ShadowLog.stream = System.out
        game = Robolectric.buildActivity(UnityPlayerActivity::class.java).setup()
        settle()
        for (line in File(file).readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }) {
            println("> $line")
            val words = line.split(Regex("\\s+"))
            when (words[0]) {
                "broadcast" -> context.sendBroadcast(Intent(words[1]))
                "start" -> start(Intent(context, Class.forName(words[1])))
                "pause" -> game.pause()
                "resume" -> game.resume()
                "back" -> game.get().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
                "wait" -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(words[1].toLong()))
                else -> callGame(words[0], words.drop(1))
            }
            settle()
        }
    }

    /**
     * Lets requests to this machine's services end, runs the main looper, starts what the app asked
     * Android to start, shows new notifications.
     */
    private fun settle() {
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        val android = shadowOf(RuntimeEnvironment.getApplication())
        while (true) start(android.nextStartedService ?: android.nextStartedActivity ?: break)
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val all = shadowOf(manager).allNotifications
        for (n in all.drop(shownNotifications)) {
            println("notification: ${n.extras.getCharSequence(Notification.EXTRA_TITLE)} | ${n.extras.getCharSequence(Notification.EXTRA_TEXT)}")
        }
        shownNotifications = all.size
    }

    private fun start(intent: Intent) {
        val component = Class.forName(intent.component!!.className)
        println("start ${component.simpleName}")
        when {
            component == UnityPlayerActivity::class.java -> game.newIntent(intent)
            Activity::class.java.isAssignableFrom(component) ->
                Robolectric.buildActivity(component.asSubclass(Activity::class.java), intent).setup()
            JobService::class.java.isAssignableFrom(component) ->
                Robolectric.buildService(component.asSubclass(JobService::class.java), intent).create().get().onStartJob(null)
            else -> services.getOrPut(component) {
                Robolectric.buildService(component.asSubclass(android.app.Service::class.java), intent).create()
            }.startCommand(0, 1)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A call the game makes on UnityEventHandler: the method's name and its arguments. */
    private fun callGame(name: String, args: List<String>) {
        val method = UnityEventHandler::class.java.methods.firstOrNull { it.name == name && it.parameterCount == args.size }
            ?: error("UnityEventHandler has no $name with ${args.size} arguments")
        val values = method.parameterTypes.zip(args).map { (type, arg) ->
            when (type) {
                Int::class.javaPrimitiveType -> arg.toInt()
                Boolean::class.javaPrimitiveType -> arg.toBoolean()
                else -> arg
            }
        }
        val result = method.invoke(UnityEventHandler.getInstance(), *values.toTypedArray())
        if (method.returnType != Void.TYPE) println("< $result")
    }
}
