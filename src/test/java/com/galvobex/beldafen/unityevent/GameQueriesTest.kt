/*
 * Tests the game's calls on UnityEventHandler and the replies they produce. Device info and A/B
 * data come back directly as JSON strings, with the buy channel set through BuyChannelApi's test
 * hook and cleared after each test. Gallery requests are answered later, so those tests first
 * enter the game through UnityPlayerActivity. They then feed activity and permission results
 * through Robolectric's shadows and read the replies from "Unity" log lines.
 */
package com.galvobex.beldafen.unityevent

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Looper
import app.abtest.AbTestManager
import com.cs.bd.buychannel.BuyChannelApi
import com.cs.bd.buychannel.BuyChannelBean
import com.galvobex.beldafen.UnityPlayerActivity
import java.util.Locale
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class GameQueriesTest {
    private val game = UnityEventHandler.getInstance()
    /**
     * Its "userbuy" should appear as user_type, and it changes the default A/B data of id 728.
     */
    private val bought = BuyChannelBean("fb", 1, true, "userbuy")

    /**
     * The buy channel is shared static state; clearing it keeps the next test organic.
     */
    @After
    fun organicAgain() = BuyChannelApi.setBuyChannelBeanForTest(null)

    /**
     * Other PlatformToUnity messages logged on start, such as NotifySubscribeState, are left out.
     */
    private fun replies() = ShadowLog.getLogsForTag("Unity").map { it.msg }.filter { it.startsWith("PlatformToUnity.Response(") }

    /**
     * Entering and idling delivers what the start queued, so replies() holds only what the test
     * itself causes.
     */
    private fun enterGame() = Robolectric.buildActivity(UnityPlayerActivity::class.java).setup().also {
        game.EnterGameBridge()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun devicesInfoHoldsTheDeviceFields() {
        BuyChannelApi.setBuyChannelBeanForTest(bought)
        val info = JSONObject(game.GetDevicesInfoBridge())
        assertEquals(Locale.getDefault().country, info.getString("country"))
        assertEquals(Locale.getDefault().language, info.getString("lang"))
        assertEquals(Build.MODEL, info.getString("phone_model"))
        assertEquals(Build.VERSION.RELEASE, info.getString("system_version_name"))
        assertEquals("userbuy", info.getString("user_type"))
        assertEquals(game.GetVersionCodeBridge(), info.getInt("app_version_number"))
        // For did, net_type and channel only presence is checked, not the values.
        assertEquals(listOf(true, true, true), listOf("did", "net_type", "channel").map { info.has(it) })
    }

    @Test
    fun abData728DefaultFollowsTheBuyChannelUntilAnAnswerIsStored() {
        // Without a channel or stored answer, 728 gives config id 20109 with switch "0"; a bought
        // channel gives 20110 with "1".
        assertEquals("""[{"cfg_tb_id":0,"cfg_id":20109,"switch":"0"}]""", game.GetABDataByIdBridge(728))
        BuyChannelApi.setBuyChannelBeanForTest(bought)
        assertEquals("""[{"cfg_tb_id":0,"cfg_id":20110,"switch":"1"}]""", game.GetABDataByIdBridge(728))
        // A stored answer is returned as given, whatever the channel, without cfg_tb_id.
        AbTestManager.onAnswer(JSONObject("""{"728":[{"cfg_id":1,"switch":"0"}]}"""))
        assertEquals("""[{"cfg_id":1,"switch":"0"}]""", game.GetABDataByIdBridge(728))
    }

    @Test
    fun galleryRepliesThePickedPathOrAnEmptyOneWithoutAPath() {
        val activity = enterGame().get()
        // With the permission granted up front, OpenGalleryBridge starts the ACTION_PICK intent
        // without asking.
        shadowOf(activity.application).grantPermissions(READ_EXTERNAL_STORAGE)
        game.OpenGalleryBridge()
        val pick = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_PICK, pick.action)
        // A file URI yields its path, so the first reply is 107:/sdcard/DCIM/cat.jpg.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.parse("file:///sdcard/DCIM/cat.jpg")))
        game.OpenGalleryBridge()
        // For an https URI the test expects an empty path after 107:.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("https://host/cat.jpg")))
        game.OpenGalleryBridge()
        // A cancelled pick with no data also replies with the empty path.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        // There is one reply per pick, in call order.
        assertEquals(listOf("PlatformToUnity.Response(107:/sdcard/DCIM/cat.jpg)", "PlatformToUnity.Response(107:)", "PlatformToUnity.Response(107:)"), replies())
    }

    @Test
    fun refusedGalleryPermissionReplies107Minus1() {
        val activity = enterGame().get()
        // Without the grant, the call asks for READ_EXTERNAL_STORAGE instead of opening the
        // picker.
        game.OpenGalleryBridge()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(READ_EXTERNAL_STORAGE), request.requestedPermissions.toList())
        // The denial is passed to onRequestPermissionsResult directly, with the request's own
        // code, because Robolectric does not answer the request by itself.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        // A refusal gives -1 after 107: as the only reply.
        assertEquals(listOf("PlatformToUnity.Response(107:-1)"), replies())
    }
}
