/*
 * Robolectric tests drive the game's ad bridge calls and check the outcome through the Unity, Ads
 * and Stats log tags and the dialogs shown. Each test first calls startGame; after that, idleFor
 * on the main looper moves the virtual clock that ad loading and playback wait on, while
 * Thread.sleep gives real time to work on other threads.
 */
package app.ads

import adsdk.scene.AdDialog
import android.net.ConnectivityManager
import android.os.Looper
import app.abtest.AbTestManager
import com.galvobex.beldafen.UnityPlayerActivity
import com.galvobex.beldafen.ads.LoadingAdDialogFragment
import com.galvobex.beldafen.storedByAnEarlierStart
import com.galvobex.beldafen.unityevent.UnityEventHandler
import java.time.Duration
import org.json.JSONObject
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

internal val game get() = UnityEventHandler.getInstance()
internal val looper get() = shadowOf(Looper.getMainLooper())

/**
 * Builds and resumes the host through setup and enters the game, then sleeps 200 ms of real time
 * so other threads can post back before idle runs the queued main-looper tasks.
 */
internal fun startGame(): UnityPlayerActivity {
    val host = Robolectric.buildActivity(UnityPlayerActivity::class.java).setup().get()
    game.EnterGameBridge()
    Thread.sleep(200)
    looper.idle()
    return host
}

/**
 * Tests compare this whole list, so a single 103:1 or 103:0 entry proves both the result and that
 * it came once.
 */
internal fun rewardReplies() = ShadowLog.getLogsForTag("Unity").map { it.msg }.filter { it.startsWith("PlatformToUnity.Response(103:") }

/**
 * Dismissed dialogs stay in the shown list, so its size counts every interstitial shown during the
 * test.
 */
private fun adDialogs() = ShadowDialog.getShownDialogs().filterIsInstance<AdDialog>()

private fun playAd(level: Int) {
    game.PlayAdsBridge(level, "level_end")
    looper.idle()
}

@RunWith(RobolectricTestRunner::class)
class RewardedAdTest {
    @Test
    fun watchingALoadedVideoEarnsTheRewardOnceAndGrantsTheVirtualReward() {
        // No video is loaded at first; two virtual seconds finish the load, and running the single
        // posted task shows it, which clears the loaded flag.
        startGame()
        assertFalse(game.IsVideoHasLoadBridge())
        looper.idleFor(Duration.ofSeconds(2))
        assertTrue(game.IsVideoHasLoadBridge())
        game.WatchVideoBridge()
        looper.runOneTask()
        assertFalse(game.IsVideoHasLoadBridge())
        // Eleven more seconds let the ad play out: one reward reply of 1, virtual reward id 0 with
        // no AB answer, and a new video already loaded.
        looper.idleFor(Duration.ofSeconds(11))

        assertEquals(listOf("PlatformToUnity.Response(103:1)"), rewardReplies())
        assertTrue(ShadowLog.getLogsForTag("Ads").any { it.msg == "AdService rewardVirtual 0" })
        assertTrue(game.IsVideoHasLoadBridge())
    }

    @Test
    fun aVideoAskedWhileNoneIsLoadedIsShownWhenTheLoadEnds() {
        // With nothing loaded the ask opens the loading dialog and holds the reply; the load
        // ending at two seconds removes the dialog and shows the ad.
        val host = startGame()
        game.WatchVideoBridge()
        looper.idle()
        assertTrue(LoadingAdDialogFragment.isVisible)
        assertTrue(rewardReplies().isEmpty())

        looper.idleFor(Duration.ofSeconds(2))
        assertFalse(LoadingAdDialogFragment.isAdded)
        assertTrue(ShadowLog.getLogsForTag("Ads").any { it.msg == "AdHandle -> onShown" })
        looper.idleFor(Duration.ofSeconds(11))
        assertEquals(listOf("PlatformToUnity.Response(103:1)"), rewardReplies())
    }

    @Test
    fun aVideoAskedTwiceAtOnceOpensOneLoadingDialogAndEarnsOneReward() {
        // Two asks before the looper runs still add one loading dialog; 13 s cover the 2 s load
        // and 11 s of play, and one reward reply results.
        startGame()
        game.WatchVideoBridge()
        game.WatchVideoBridge()
        looper.idle()
        assertTrue(LoadingAdDialogFragment.isAdded)
        looper.idleFor(Duration.ofSeconds(13))
        assertEquals(listOf("PlatformToUnity.Response(103:1)"), rewardReplies())
    }

    @Test
    fun aLoadThatFailsWhileThePlayerWaitsRepliesNoRewardOnce() {
        startGame()
        game.WatchVideoBridge()
        looper.idle()
        assertTrue(LoadingAdDialogFragment.isVisible)
        // Clearing the active network while the player waits makes the load fail: one reply of 0,
        // none later, and no ad shown.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        looper.idleFor(Duration.ofSeconds(2))
        assertFalse(LoadingAdDialogFragment.isAdded)
        assertEquals(listOf("PlatformToUnity.Response(103:0)"), rewardReplies())
        looper.idleFor(Duration.ofSeconds(11))
        assertEquals(listOf("PlatformToUnity.Response(103:0)"), rewardReplies())
        assertTrue(ShadowLog.getLogsForTag("Ads").none { it.msg == "AdHandle -> onShown" })
    }

    @Test
    fun aVideoAskedWhileTheGameIsStoppedRepliesNoReward() {
        val host = Robolectric.buildActivity(UnityPlayerActivity::class.java).setup()
        game.EnterGameBridge()
        looper.idle()
        // Pausing and stopping the activity before the ask makes the bridge reply 0 at once.
        host.pause().stop()
        game.WatchVideoBridge()
        looper.idle()
        assertEquals(listOf("PlatformToUnity.Response(103:0)"), rewardReplies())
    }
}

@RunWith(RobolectricTestRunner::class)
class InterstitialAdTest {
    @Test
    fun interstitialShowsFromTheMinimumLevelOncePerInterval() {
        startGame()
        val level = AdManager.minLevelToShow
        playAd(level - 1)
        assertTrue(adDialogs().isEmpty())

        playAd(level)
        assertTrue(adDialogs().single().isShowing)
        var stats = emptyList<String>()
        // The Stats record appears only after real time passes, so it is polled for up to 3 s, 30
        // tries 100 ms apart.
        for (i in 1..30) {
            stats = ShadowLog.getLogsForTag("Stats").map { it.msg }.filter { "||galvoBex_adshow_faild||" in it }
            if (stats.isNotEmpty()) break
            Thread.sleep(100)
        }
        assertTrue(stats.single().endsWith("||level_end||||||||||1||"))

        adDialogs().single().dismiss()
        looper.idle()
        playAd(level)
        assertEquals(1, adDialogs().size)
        // The interval is kept by the wall clock, which idleFor does not move.
        AdManager.lastShowTime -= AdManager.adIntervalMs * 1000
        // With lastShowTime moved back by adIntervalMs × 1000 the interval has passed and a second
        // dialog shows.
        playAd(level)
        assertEquals(2, adDialogs().size)
    }
}

@RunWith(RobolectricTestRunner::class)
class AppOpenAdTest {
    @Test
    fun theStartShowsTheAppOpenAdOnce() {
        // Five virtual seconds cover the whole app-open ad: load, show on UnityPlayerActivity,
        // dismiss and close, once each and in that order.
        startGame()
        looper.idleFor(Duration.ofSeconds(5))
        assertEquals(
            listOf("AppOpenManager 1 -> onLoaded", "AppOpenAd app-open #1 shown on UnityPlayerActivity",
                "AppOpenAd app-open #1 dismissed", "AppOpenManager 1 -> onClosed"),
            ShadowLog.getLogsForTag("Ads").map { it.msg }.filter { it.startsWith("AppOpenManager 1 ->") || it.startsWith("AppOpenAd ") }
        )
    }
}

/**
 * With the application created lazily, the remove_ad entry is stored before the app first reads
 * its prefs.
 */
@LazyApplication(LazyLoad.ON)
@RunWith(RobolectricTestRunner::class)
class AdFreeUserTest {
    @Test
    fun aUserWhoRemovedAdsGetsNoAppOpenAdAndNoInterstitial() {
        storedByAnEarlierStart("com.galvobex.beldafen", """<boolean name="remove_ad" value="true" />""")
        startGame()
        playAd(AdManager.minLevelToShow)
        assertTrue(adDialogs().isEmpty())
        assertTrue(ShadowLog.getLogsForTag("Ads").none { it.msg.startsWith("AppOpenAd ") })
    }
}

@RunWith(RobolectricTestRunner::class)
class AbAdConfigTest {
    @Test
    fun abAnswerSetsTheAdLevelIntervalAndVirtualReward() {
        startGame()
        val data = """[{"ad_finish_show":3,"ad_split":30,"reward_virtual_id":7}]"""
        // The answer under id 772 sets level 3, an interval that moving lastShowTime back 30 000
        // ms clears, and virtual reward id 7; the bridge returns the array unchanged.
        AbTestManager.onAnswer(JSONObject("""{"772":$data}"""))
        looper.idle()
        assertEquals(data, game.GetABDataByIdBridge(772))

        playAd(3)
        adDialogs().single().dismiss()
        looper.idle()
        AdManager.lastShowTime -= 30_000
        playAd(3)
        assertEquals(2, adDialogs().size)

        game.WatchVideoBridge()
        looper.idleFor(Duration.ofSeconds(2))
        assertTrue(ShadowLog.getLogsForTag("Ads").any { it.msg == "AdService rewardVirtual 7" })
    }
}
