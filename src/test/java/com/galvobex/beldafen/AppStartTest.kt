/*
 * Three Robolectric tests drive UnityPlayerActivity through its start and check what it leaves for
 * the game. The first test covers a message queued during start: it is held in UnityEventHandler's
 * messageMap and is logged under tag "Unity" as a PlatformToUnity call only after the game enters.
 * The second checks that the first-install flag holds for the first launch only. The third seeds
 * preferences before a lazily created Application, then checks that the config and a saved order
 * are read back.
 */
package com.galvobex.beldafen

import android.os.Looper
import app.game.sdk.util.AppContext
import com.galvobex.beldafen.unityevent.UnityEventHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /**
     * A message counts as delivered to the game once it is logged under the "Unity" tag.
     */
    private fun gameMessages() = ShadowLog.getLogsForTag("Unity").map { it.msg }

    @Test
    fun enteringTheGameDeliversWhatTheStartQueued() {
        Robolectric.buildActivity(UnityPlayerActivity::class.java).setup()
        // Idling runs what the start posted to the main looper, so the assertions see the state
        // after that work is done.
        shadowOf(Looper.getMainLooper()).idle()
        // The billing check ends in a subscription state that waits for the game.
        assertEquals("0", UnityEventHandler.getInstance().messageMap["NotifySubscribeState"])
        // Before EnterGameBridge nothing has reached the game: the value "0" waits under its
        // message name.
        assertTrue(gameMessages().none { it.startsWith("PlatformToUnity.") })

        // After this call and an idle, the queued entry is sent as
        // PlatformToUnity.NotifySubscribeState(0) and the map is emptied.
        UnityEventHandler.getInstance().EnterGameBridge()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(gameMessages().contains("PlatformToUnity.NotifySubscribeState(0)"))
        assertTrue(UnityEventHandler.getInstance().messageMap.isEmpty())
    }
}

@RunWith(RobolectricTestRunner::class)
class FirstInstallTest {
    @Test
    fun onlyTheFirstLaunchIsAFirstInstall() {
        // The first activity is taken through to destroy before a second is built in the same
        // test, so the second build is a later launch.
        Robolectric.buildActivity(UnityPlayerActivity::class.java).setup().pause().stop().destroy()
        assertTrue(UnityEventHandler.getInstance().IsFirstInstallBridge())

        Robolectric.buildActivity(UnityPlayerActivity::class.java).setup()
        // The flag now reads false, so the first launch stored that it had happened.
        assertFalse(UnityEventHandler.getInstance().IsFirstInstallBridge())
    }
}

/**
 * LazyApplication delays creating the Application until RuntimeEnvironment.getApplication(), so
 * storedByAnEarlierStart can write the preferences file first.
 */
@LazyApplication(LazyLoad.ON)
@RunWith(RobolectricTestRunner::class)
class LaterLaunchTest {
    @Test
    fun theRecallConfigKeepsTheFirstLaunchsTimeAndASavedOrderIsSentAgain() {
        // The file named after the package holds a first start time and a subscribe_info string
        // whose JSON, in XML escapes, carries orderId "GPA.7".
        storedByAnEarlierStart("com.galvobex.beldafen", """<long name="first_start_app_time" value="1700000000000" />""",
            """<string name="subscribe_info">#{&quot;orderId&quot;:&quot;GPA.7&quot;,&quot;token&quot;:&quot;t&quot;,&quot;productId&quot;:&quot;vip&quot;}</string>""")
        // This call creates the Application, which reads the seeded file as it starts.
        RuntimeEnvironment.getApplication()
        // The stored 1700000000000 comes back unchanged rather than being replaced by the current
        // time.
        assertEquals(1700000000000L, AppContext.config!!.firstStartTime)
        // The order is packed again (the request itself stops at the upload's empty key).
        assertTrue(ShadowLog.getLogs().any { it.msg.startsWith("the Content string is: ") && "\"orderId\":\"GPA.7\"" in it.msg })
    }
}
