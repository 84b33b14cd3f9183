package com.galvobex.beldafen

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.app.job.JobService
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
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
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

/**
 * The start: Robolectric plays Android's part (the manifest's Application, then the launcher
 * activity) and the lines of a command file play the game's and the user's part. Not a test of
 * the suite; run it as the README says:
 *   mvn -q test -Dtest=GameConsole -Dsurefire.failIfNoSpecifiedTests=false -Dcommands=FILE
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class GameConsole {
    /**
     * This block must stay above the context property: Kotlin runs initializers in order, and
     * reading that property starts the Application.
     */
    init {
        // Before the Application starts: its start-up log is printed and its alarms fall due on the clock.
        ShadowLog.stream = System.out
        ShadowAlarmManager.setAutoSchedule(true)
    }
    /**
     * Under lazy loading, the Application is created here.
     */
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * This counts the notifications already printed, so settle() prints only new ones.
     */
    private var shownNotifications = 0
    private var shownFragments = emptyList<String>()
    private lateinit var game: ActivityController<UnityPlayerActivity>
    /**
     * These are started activities other than the game; the last unfinished one is the front one
     * for clicks.
     */
    private val activities = ArrayList<Activity>()
    /**
     * Services are kept by class, so a repeated start sends another start command to the same
     * created instance.
     */
    private val services = HashMap<Class<*>, ServiceController<out android.app.Service>>()

    @Test
    fun play() {
        val file = System.getProperty("commands") ?: error("give the command file as -Dcommands=FILE")
        game = Robolectric.buildActivity(UnityPlayerActivity::class.java).setup()
        settle()
        // Lines are trimmed, and blank lines and lines starting with # are skipped.
        for (line in File(file).readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }) {
            println("> $line")
            val words = line.split(Regex("\\s+"))
            when (words[0]) {
                "broadcast" -> context.sendBroadcast(Intent(words[1]))
                "start" -> start(Intent(context, Class.forName(words[1])))
                "pause" -> game.pause()
                "stop" -> game.stop()
                "resume" -> game.resume()
                "back" -> game.get().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
                "wait" -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(words[1].toLong()))
                "grant", "deny" -> shadowOf(game.get()).lastRequestedPermission.requestedPermissions.let { asked ->
                    if (words[0] == "grant") shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*asked)
                    // The permission answer comes back as the result of the request activity. Each
                    // permission's result is read from checkSelfPermission, so "deny" reports a
                    // permission as granted if it was already granted.
                    result(Activity.RESULT_OK, Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, IntArray(asked.size) { context.checkSelfPermission(asked[it]) }))
                }
                "result" -> result(if (words[1] == "OK") Activity.RESULT_OK else Activity.RESULT_CANCELED, words.getOrNull(2)?.let { Intent().setData(Uri.parse(it)) })
                "click" -> click(line.substringAfter(' ').trim())
                else -> callGame(words[0], words.drop(1))
            }
            // Every command is followed by a settle, so its effects are printed before the next
            // line runs.
            settle()
        }
    }

    /**
     * Lets requests to this machine's services end, runs the main looper, starts what the app asked
     * Android to start, shows new notifications and the game's dialogs that opened or closed.
     */
    private fun settle() {
        // This is a fixed wait for work on other threads; anything slower than 200 ms is only seen
        // at a later settle.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        val android = shadowOf(RuntimeEnvironment.getApplication())
        // Starting one component can queue more, so the loop repeats until no service or activity
        // is left to start.
        while (true) start(android.nextStartedService ?: android.nextStartedActivity ?: break)
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val all = shadowOf(manager).allNotifications
        for (n in all.drop(shownNotifications)) {
            println("notification: ${n.extras.getCharSequence(Notification.EXTRA_TITLE)} | ${n.extras.getCharSequence(Notification.EXTRA_TEXT)}")
        }
        shownNotifications = all.size
        // Fragments are compared by simple class name and list minus drops every match, so when
        // one of two same-named fragments closes, nothing is printed.
        val fragments = game.get().supportFragmentManager.fragments.filter { it.isVisible }.map { it.javaClass.simpleName }
        (shownFragments - fragments).forEach { println("closed $it") }
        (fragments - shownFragments).forEach { println("shown $it") }
        shownFragments = fragments
    }

    private fun start(intent: Intent) {
        // An intent without a component is only printed, not run.
        val component = Class.forName(intent.component?.className ?: return println("start ${intent.action} ${intent.type} ${intent.data}"))
        println("start ${component.simpleName}")
        when {
            // The game activity gets the intent through newIntent rather than as a second
            // instance.
            component == UnityPlayerActivity::class.java -> game.newIntent(intent)
            Activity::class.java.isAssignableFrom(component) ->
                activities += Robolectric.buildActivity(component.asSubclass(Activity::class.java), intent).setup().get()
            // A JobService is created and given onStartJob(null) directly, without a scheduler.
            JobService::class.java.isAssignableFrom(component) ->
                Robolectric.buildService(component.asSubclass(JobService::class.java), intent).create().get().onStartJob(null)
            else -> services.getOrPut(component) {
                Robolectric.buildService(component.asSubclass(android.app.Service::class.java), intent).create()
            }.startCommand(0, 1)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Gives back to the game the result of the last activity it started for a result (a permission request is one). */
    private fun result(code: Int, data: Intent?) = shadowOf(game.get()).run { receiveResult(nextStartedActivityForResult.intent, code, data) }

    /**
     * Clicks the view whose id name or text is [name]: in the open dialog, else in the front activity, else in the
     * latest notification's own layout (whose clicks send its PendingIntents).
     */
    private fun click(name: String) {
        val notification = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.lastOrNull()
        // An open dialog hides the activity's views; the notification's views are always searched
        // second.
        val roots = listOfNotNull(ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView
            ?: (activities.lastOrNull { !it.isFinishing } ?: game.get()).window.decorView,
            notification?.let { (it.bigContentView ?: it.contentView)?.apply(context, FrameLayout(context)) })
        roots.firstNotNullOfOrNull { root ->
            root.findViewById(context.resources.getIdentifier(name, "id", context.packageName))
                ?: ArrayList<View>().also { root.findViewsWithText(it, name, View.FIND_VIEWS_WITH_TEXT) }.firstOrNull()
        }?.performClick() ?: error("no view $name to click")
    }

    /** A call the game makes on UnityEventHandler: the method's name and its arguments. */
    private fun callGame(name: String, args: List<String>) {
        // The first method with this name and number of arguments is used, so overloads of equal
        // arity are not told apart.
        val method = UnityEventHandler::class.java.methods.firstOrNull { it.name == name && it.parameterCount == args.size }
            ?: error("UnityEventHandler has no $name with ${args.size} arguments")
        // Only int and boolean parameters are converted, and any other text than "true" gives
        // false. Other parameter types get the raw string.
        val values = method.parameterTypes.zip(args).map { (type, arg) ->
            when (type) {
                Int::class.javaPrimitiveType -> arg.toInt()
                Boolean::class.javaPrimitiveType -> arg.toBoolean()
                else -> arg
            }
        }
        val result = method.invoke(UnityEventHandler.getInstance(), *values.toTypedArray())
        // Void methods print nothing; any other method prints its result after "< ".
        if (method.returnType != Void.TYPE) println("< $result")
    }
}
