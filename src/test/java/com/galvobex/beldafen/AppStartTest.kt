package com.galvobex.beldafen

import android.os.Looper
import com.galvobex.beldafen.unityevent.UnityEventHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private fun gameMessages() = ShadowLog.getLogsForTag("Unity").map { it.msg }

    @Test
    fun enteringTheGameDeliversWhatTheStartQueued() {
        Robolectric.buildActivity(UnityPlayerActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        // The billing check ends in a subscription state that waits for the game.
        assertEquals("0", UnityEventHandler.getInstance().messageMap["NotifySubscribeState"])
        assertTrue(gameMessages().none { it.startsWith("PlatformToUnity.") })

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
        Robolectric.buildActivity(UnityPlayerActivity::class.java).setup().pause().stop().destroy()
        assertTrue(UnityEventHandler.getInstance().IsFirstInstallBridge())

        Robolectric.buildActivity(UnityPlayerActivity::class.java).setup()
        assertFalse(UnityEventHandler.getInstance().IsFirstInstallBridge())
    }
}
