/*
 * Robolectric tests check the records written under the Stats log tag: fields polls the log for a
 * record of a given type holding a marker and splits it on ||, and each test compares chosen
 * fields with the values the app was given.
 */
package app.statistics

import android.os.Looper
import com.galvobex.beldafen.R
import com.galvobex.beldafen.UnityPlayerActivity
import com.galvobex.beldafen.storedByAnEarlierStart
import com.galvobex.beldafen.unityevent.UnityEventHandler
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.Date
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * Up to 100 rounds of idling the main looper and sleeping 50 ms, about 5 s of real time, before
 * failing.
 */
private fun fields(type: Int, marker: String): List<String> {
    repeat(100) {
        shadowOf(Looper.getMainLooper()).idle()
        ShadowLog.getLogsForTag("Stats").map { it.msg }.firstOrNull { it.startsWith("type=$type ") && marker in it }
            ?.let { return it.removePrefix("type=$type ").split("||") }
        Thread.sleep(50)
    }
    error("no type=$type record with $marker")
}

@RunWith(RobolectricTestRunner::class)
class StatisticsTest {
    private val game = UnityEventHandler.getInstance()

    @Test
    fun upload103RecordsTheFieldsInOrder() {
        game.Upload103Bridge("c000", "level_5", "home", "2", "win")
        val functionId = RuntimeEnvironment.getApplication().getString(R.string.beldafen_103function_id)
        // The record puts the function id first and level_5 before c000, adds a 1 after them, and
        // leaves three empty fields before win and one after it.
        assertEquals(listOf(functionId, "level_5", "c000", "1", "home", "2", "", "", "", "win", ""), fields(103, "level_5"))
    }

    @Test
    fun upload59RecordsAnOrderWithItsSubtype() {
        game.Upload59("vip_pack", "shop", true)
        game.Upload59("coins_50", "store", false)
        val sub = fields(3, "||vip_pack||")
        val item = fields(3, "||coins_50||")
        // Fields 0, 5, 6, 11, 13 and 18 are compared; only field 18 differs, 2 for the
        // subscription and 1 for the item.
        assertEquals(listOf("59", "f000", "1", "shop", "", "2"), listOf(0, 5, 6, 11, 13, 18).map { sub[it] })
        assertEquals(listOf("59", "f000", "1", "store", "", "1"), listOf(0, 5, 6, 11, 13, 18).map { item[it] })
    }
}

@LazyApplication(LazyLoad.ON)
@RunWith(RobolectricTestRunner::class)
class FirebaseRecordTest {
    @Test
    fun aStartAfterAnEarlierOneSendsTheRecordOnce() {
        storedByAnEarlierStart("com.galvobex.beldafen", """<int name="version_code" value="1" />""")
        storedByAnEarlierStart("buy_channel_sdk", """<boolean name="protocal19_called" value="true" />""")

        // Under LazyApplication the app is created here, after both prefs files are in place, and
        // its start sends the type 3 record beginning with 28.
        RuntimeEnvironment.getApplication()
        val record = fields(3, "28||com.galvobex.beldafen||")
        // Half a second more lets a second record appear if one were sent, so a count of 1 means
        // it went out once; field 12 must be the Firebase app instance id.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, ShadowLog.getLogsForTag("Stats").count { it.msg.startsWith("type=3 28||") })
        assertEquals(u.i.d.s.g_2.g().a(false).result.token, record[14])
        assertEquals(FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).appInstanceId.result, record[12])
    }
}

@RunWith(RobolectricTestRunner::class)
class PredictionRecordTest {
    @Test
    fun aPredictionFetchedAtLaunchIsReported() {
        // What the remote config server answered a moment ago: the stand-in's fetch gives it again.
        val fetched = JSONObject().put(UnityPlayerActivity.NORMAL_PREDICTION_KEY, "high")
        u.i.d.g_2.b().d.a(u.i.d.v.l_2::class.java).c().d.e(u.i.d.v.n.f_2(fetched, Date(), null, JSONObject()))
        Robolectric.buildActivity(UnityPlayerActivity::class.java).setup()
        // Field 6 of the firebase_p001 record carries the prediction value from the fetched
        // config.
        assertEquals("high", fields(3, "||firebase_p001||")[6])
    }
}
