/*
 * Robolectric tests open the ad debug screen through the back-key gesture: pressBack sends
 * key-down events with virtual time between them, and startedActivity takes the next intent the
 * app started, or null.
 */
package app.ads

import android.view.KeyEvent
import android.view.View
import app.abtest.PrefStore
import com.beldafen.advertisingsdk.view.AdsTestView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

private fun startedActivity() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

private fun pressBack(host: android.app.Activity, times: Int, gapMs: Long) {
    repeat(times) {
        if (it > 0) looper.idleFor(Duration.ofMillis(gapMs))
        host.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
    }
}

@RunWith(RobolectricTestRunner::class)
class AdDebugGestureTest {
    /**
     * Four presses 700 ms apart are too few; five 800 ms apart span 3200 ms, past the 3000 ms
     * window; five 700 ms apart span 2800 ms and open the screen. The 4 s pauses push earlier
     * presses out of the window.
     */
    @Test
    fun onlyFiveBackPressesWithinThreeSecondsOpenTheAdDebugScreen() {
        val host = startGame()
        pressBack(host, 4, 700)
        assertNull(startedActivity())
        looper.idleFor(Duration.ofSeconds(4))
        pressBack(host, 5, 800)
        assertNull(startedActivity())
        looper.idleFor(Duration.ofSeconds(4))
        pressBack(host, 5, 700)

        val intent = startedActivity()
        assertEquals(AdsTestView::class.java.name, intent.component!!.className)
        assertTrue(intent.getBooleanExtra("Ad_Switch", false))
    }
}

@RunWith(RobolectricTestRunner::class)
class AdDebugScreenTest {
    @Test
    fun debugScreenPlaysTheRewardedAdAndSwitchesAdsOff() {
        val host = startGame()
        pressBack(host, 5, 100)
        // The screen is built from the intent the gesture started, with its Ad_Switch and
        // Buy_Switch extras.
        val screen = Robolectric.buildActivity(AdsTestView::class.java, startedActivity()).setup().get()

        val buttons = ArrayList<View>()
        screen.window.decorView.findViewsWithText(buttons, "Rewarded ad", View.FIND_VIEWS_WITH_TEXT)
        buttons.single().performClick()
        looper.idleFor(Duration.ofSeconds(11))
        assertEquals(listOf("PlatformToUnity.Response(103:1)"), rewardReplies())

        // Clicking the ads switch must end with PrefStore.removeAd set.
        screen.adsSwitch.performClick()
        assertTrue(PrefStore.removeAd)
    }
}
