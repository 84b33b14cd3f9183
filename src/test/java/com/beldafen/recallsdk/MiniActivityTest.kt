/*
 * Robolectric tests of the mini banner activity, created anew for each test without being started.
 */
package com.beldafen.recallsdk

import android.os.Looper
import android.view.View
import com.beldafen.recallsdk.mini.MiniActivity
import com.galvobex.beldafen.UnityPlayerActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MiniActivityTest {
    private val banner = Robolectric.buildActivity(MiniActivity::class.java).create().get()

    @Test
    fun theButtonOpensTheGameAndClosesTheBanner() {
        banner.findViewById<View>(R.id.style_one_btn)!!.performClick()
        // nextStartedActivity is read from the banner's own shadow, so only an activity it started
        // counts.
        assertEquals(UnityPlayerActivity::class.java.name, shadowOf(banner).nextStartedActivity.component!!.className)
        assertTrue(banner.isFinishing)
    }

    @Test
    fun theBannerAtTheTopClosesItselfAfterSevenSeconds() {
        // 6999 ms of virtual time leave the banner open and one more millisecond finishes it, so
        // it closes at exactly 7000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6_999))
        assertFalse(banner.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        assertTrue(banner.isFinishing)
    }
}
