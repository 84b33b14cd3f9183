/*
 * Robolectric tests fire the usertag alarm by hand and follow its effect on the shared preferences
 * and on whether a receiver for CONNECTIVITY_ACTION is registered.
 */
package app.network.connectivity

import android.app.AlarmManager
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import app.sdk.core.client.PreferenceStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class UserTagTest {
    private val app = RuntimeEnvironment.getApplication()
    private val alarms = app.getSystemService(AlarmManager::class.java)
    private val prefs = PreferenceStore.getInstance(app).preferences

    @Before
    fun checkerOfThisApp() {
        // Clears any checker held from an earlier test, so each test starts without one.
        NetworkConnectivityChecker.instance = null
    }

    /**
     * The scheduled alarm whose pending intent carries the package name plus
     * ".alarm.usertag_alarm", or null when none is set; fireAlarm needs it to exist.
     */
    private fun userTagAlarm() = shadowOf(alarms).scheduledAlarms
        .firstOrNull { shadowOf(it.operation).savedIntent.action == app.packageName + ".alarm.usertag_alarm" }

    private fun fireAlarm() {
        shadowOf(alarms).fireAlarm(userTagAlarm()!!)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun listening() = shadowOf(app).getReceiversForIntent(Intent(ConnectivityManager.CONNECTIVITY_ACTION)).isNotEmpty()

    /**
     * Polls in rounds of 50 ms real time, ms / 50 rounds in all, so 10000 gives 200 tries; true as
     * soon as no receiver is left.
     */
    private fun stopsListeningWithin(ms: Long): Boolean {
        repeat((ms / 50).toInt()) {
            shadowOf(Looper.getMainLooper()).idle()
            if (!listening()) return true
            Thread.sleep(50)
        }
        return false
    }

    @Test
    fun alarmArmsTheOldUserCheck() {
        fireAlarm()
        assertEquals("check_usertag_usertable_olduser", prefs.getString("check_server_type", null))
        assertTrue(listening())
    }

    @Test
    fun alarmTwoDaysAfterTheFirstCheckCancelsItself() {
        // 172 800 000 ms is 48 hours; one minute more puts the first check just past two days ago,
        // so the alarm cancels itself and clears check_server_type.
        prefs.edit().putLong("usertag_first_checktime", System.currentTimeMillis() - 172_800_000L - 60_000L).commit()
        fireAlarm()
        assertNull(userTagAlarm())
        assertNull(prefs.getString("check_server_type", null))
        assertFalse(listening())
    }

    @Test
    fun connectivityRunsTheCheckThenStopsAndDropsARepeatWithin5s() {
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        fireAlarm()
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // The first broadcast runs the check and the receiver goes within 10 s; after the second
        // alarm, a broadcast right away leaves it registered through 1.5 s.
        assertTrue(stopsListeningWithin(10000))
        fireAlarm()
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        assertFalse(stopsListeningWithin(1500))
    }
}
