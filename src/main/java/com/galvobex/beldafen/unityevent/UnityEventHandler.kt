/*
 * Relays calls between the Unity game and the Android side. Unity-facing bridge calls are posted
 * to the main looper and passed to every registered UnityGameBridge observer. Native-to-Unity
 * notifications go through UnityPlayer.UnitySendMessage to the "PlatformToUnity" object, or wait
 * in messageMap while UnityBridgeImpl.entered is false; sendAllPendingMessage later flushes them.
 * The remaining methods answer Unity's synchronous queries from device info, buy-channel data,
 * stored preferences, ad state and billing caches. An observer gets a posted call only if it is in
 * the map when the posted block runs, not when the call was made.
 */
package com.galvobex.beldafen.unityevent

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import sdk.device.DeviceInfo
import app.ads.AdManager
import app.pay.PayHelper
import app.pay.upload
import app.unity.bridge.GameBridge
import app.unity.bridge.UnityBridgeImpl
import app.unity.bridge.UnityGameBridge
import app.abtest.PrefStore
import app.prefs.PrefsDelegate
import app.statistics.Analytics
import com.appsflyer.AppsFlyerLib
import com.galvobex.beldafen.GameApplication
import com.galvobex.beldafen.UnityPlayerActivity
import com.cs.bd.buychannel.BuyChannelApi
import com.unity3d.player.UnityPlayer
import org.json.JSONException
import org.json.JSONObject

/**
 * Process-wide singleton, reached only through getInstance because the constructor is private. It
 * is both the GameBridge that Unity calls into and the sender of messages back to Unity.
 */
class UnityEventHandler private constructor() : GameBridge {
    /**
     * Handler on the main looper. Observer dispatch, Upload59 and Upload103Bridge run on the main
     * thread whatever thread calls them, in the order they were posted.
     */
    private val mHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Key-to-observer map. It stays null until the first valid registerObserver call. Registering
     * again under an existing key replaces the earlier observer, so each key holds at most one
     * observer.
     */
    private var mObservers: HashMap<String?, UnityGameBridge>? = null
    /**
     * Captured once at construction from GameApplication. Every query method below that uses
     * mContext shares this one context.
     */
    private var mContext: Context = GameApplication.getContext()
    /**
     * Messages held back until Unity has entered, keyed by Unity method name with the argument as
     * value. A second call before entry overwrites the first: setUseNetTime(true) then
     * setUseNetTime(false) leaves only "SetUseNetWorkTime" -> "0". Because it is a HashMap, flush
     * order is not call order.
     */
    var messageMap: HashMap<String, String> = HashMap()

    companion object {
        private const val TAG = "UnityEventHandler"

        // @Volatile makes the reference written inside the lock visible to threads that read it in
        // the unlocked first check of getInstance.
        @Volatile
        private var instance: UnityEventHandler? = null

        @JvmStatic
        fun getInstance(): UnityEventHandler {
            // The first check skips locking once the instance exists. The second check inside the
            // lock stops two threads that both saw null from each creating an instance.
            if (instance == null) {
                synchronized(UnityEventHandler::class) {
                    if (instance == null) {
                        instance = UnityEventHandler()
                    }
                }
            }
            // Non-null here, because both paths either found or created the instance.
            return instance!!
        }
    }

    /**
     * Captures level and entrance in the posted lambda and calls every observer with the same
     * values. Observers run in HashMap iteration order, not registration order.
     */
    override fun PlayAdsBridge(level: Int, entrance: String) {
        mHandler.post {
            mObservers?.let {
                if (it.isNotEmpty()) {
                    for (observer in it.values) {
                        observer.PlayAdsBridge(level, entrance)
                    }
                }
            }
        }
    }

    /**
     * Same posted fan-out with no arguments. With no map or an empty map, the posted block does
     * nothing.
     */
    override fun WatchVideoBridge() {
        mHandler.post {
            mObservers?.let {
                if (it.isNotEmpty()) {
                    for (observer in it.values) {
                        observer.WatchVideoBridge()
                    }
                }
            }
        }
    }

    override fun EnterGameBridge() {
        mHandler.post {
            mObservers?.let {
                if (it.isNotEmpty()) {
                    for (observer in it.values) {
                        observer.EnterGameBridge()
                    }
                }
            }
        }
    }

    /**
     * Forwards productId, entrance and isSubPayment unchanged to each observer. This class does no
     * billing work itself for a purchase request.
     */
    override fun PayBridge(
        productId: String,
        entrance: String,
        isSubPayment: Boolean
    ) {
        mHandler.post {
            mObservers?.let {
                if (it.isNotEmpty()) {
                    for (observer in it.values) {
                        observer.PayBridge(productId, entrance, isSubPayment)
                    }
                }
            }
        }
    }

    /**
     * The quit request only reaches observers. Nothing here finishes an activity or the process.
     */
    override fun QuitGameBridge() {
        mHandler.post {
            mObservers?.let {
                if (it.isNotEmpty()) {
                    for (observer in it.values) {
                        observer.QuitGameBridge()
                    }
                }
            }
        }
    }

    /**
     * isShow is passed through as given; observers decide whether the banner is shown or hidden.
     */
    override fun SetBannerActiveBridge(isShow: Boolean) {
        mHandler.post {
            mObservers?.let {
                if (it.isNotEmpty()) {
                    for (observer in it.values) {
                        observer.SetBannerActiveBridge(isShow)
                    }
                }
            }
        }
    }

    override fun FinishLoadingBridge() {
        mHandler.post {
            mObservers?.let {
                if (it.isNotEmpty()) {
                    for (observer in it.values) {
                        observer.FinishLoadingBridge()
                    }
                }
            }
        }
    }

    /**
     * Adds or replaces the observer stored under key.
     */
    fun registerObserver(
        key: String?,
        observer: UnityGameBridge?
    ) {
        // A null observer, or a null or empty key, is ignored without any signal to the caller.
        if (observer == null || TextUtils.isEmpty(key)) {
            return
        }

        // Lazy creation, so the map exists only after the first accepted registration.
        if (mObservers == null) {
            mObservers = HashMap()
        }

        // The put is wrapped in try/catch, so any exception from it is printed and the call still
        // returns normally.
        try {
            mObservers!![key] = observer
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns true only when an observer was actually stored under key and has now been removed.
     * It returns false for a null or empty key, before any registration, or for an unknown key.
     */
    fun unRegisterObserver(key: String?): Boolean {
        if (!TextUtils.isEmpty(key) && mObservers != null) {
            val value = mObservers!!.remove(key)
            return value != null
        }
        return false
    }


    /**
     * Empties the map but keeps it, so later registrations reuse the same map. Before the first
     * registration this does nothing.
     */
    fun clearAllObserver() {
        if (mObservers != null) {
            mObservers!!.clear()
        }
    }

    /**
     * Sends the notification with an empty-string argument. Before entry it is queued with "" as
     * its value and delivered on flush.
     */
    fun notifyBaseDataUpdate() {
        if (UnityBridgeImpl.entered) {
            UnityPlayer.UnitySendMessage("PlatformToUnity", "NotifyBaseDataUpdate", "")
        } else {
            messageMap!!["NotifyBaseDataUpdate"] = ""
        }
    }

    // delivers the messages queued while Unity was not ready
    fun sendAllPendingMessage() {
        // Sends every queued method/argument pair, whatever the current value of
        // UnityBridgeImpl.entered, so callers decide when Unity is ready.
        if (messageMap != null && messageMap.size > 0) {
            for ((key, value) in messageMap) {
                UnityPlayer.UnitySendMessage("PlatformToUnity", key, value)
            }
            // Clearing after the loop means each queued message is delivered once. A second call
            // right after sends nothing.
            messageMap.clear()
        }
    }

    /**
     * Before entry only the latest response survives. If two responses arrive before Unity enters,
     * only the second is delivered.
     */
    fun sendResponseToUnity(arg: String) {
        if (UnityBridgeImpl.entered) {
            UnityPlayer.UnitySendMessage("PlatformToUnity", "Response", arg)
        } else {
            messageMap!!["Response"] = arg
        }
    }

    /**
     * Reports an item upload on the main thread. isSubscribe defaults to false, so callers that
     * omit it are reported with subType "1".
     */
    fun Upload59(itemIds: String, entrance: String, isSubscribe: Boolean = false) {
        mHandler.post {
            val context = GameApplication.getContext()
            // Subscription flag to string: true gives "2", false gives "1".
            val subType = if (isSubscribe) {
                "2"
            } else {
                "1"
            }
            // opcode "f000", result "1", no order id
            upload(
                context,
                itemIds,
                "f000",
                entrance,
                "1",
                "",
                subType
            )
        }
    }

    /**
     * Posts the five values to Analytics.report in the argument order received, so the report runs
     * on the main thread after earlier posted work.
     */
    fun Upload103Bridge(
        operationCode: String,
        statisticObject: String?,
        entrance: String,
        tab: String,
        remark: String
    ) {
        // statisticObject is declared nullable but asserted non-null inside the posted block. A
        // null therefore throws on the main thread rather than in the caller.
        mHandler.post { Analytics.report(operationCode, statisticObject!!, entrance, tab, remark) }
    }

    /**
     * Encodes the flag as "1" or "0", sent now or queued under "SetUseNetWorkTime" until Unity
     * enters.
     */
    fun setUseNetTime(enabled: Boolean) {
        if (UnityBridgeImpl.entered) {
            UnityPlayer.UnitySendMessage("PlatformToUnity", "SetUseNetWorkTime", if (enabled) "1" else "0")
        } else {
            messageMap!!["SetUseNetWorkTime"] = if (enabled) "1" else "0"
        }
    }

    /**
     * True when the buy-channel bean is not organic. It is read fresh on every call, so the answer
     * follows any change in stored channel data. GetABDataByIdBridge uses it for id 728.
     */
    fun IsTargetBridge(): Boolean {
        val buyChannelBean =
            BuyChannelApi.getBuyChannelBean(GameApplication.getContext())
        return !buyChannelBean.isOrganic
    }

    /**
     * Builds a flat JSON object of device and channel fields for Unity. The user type comes from
     * the buy-channel bean; the rest comes from DeviceInfo and Build.
     */
    fun GetDevicesInfoBridge(): String {
        val buyChannelBean =
            BuyChannelApi.getBuyChannelBean(
                mContext
            )
        val jsonObject = JSONObject()
        // A JSONException is swallowed, so the string holds whatever keys were added before the
        // failure. If the very first put threw, the result would be "{}".
        try {
            jsonObject.put("app_version_number", DeviceInfo.getVersionCode(mContext))
            jsonObject.put("channel", DeviceInfo.getChannel(mContext))
            jsonObject.put("country", DeviceInfo.getCountry(mContext))
            jsonObject.put("did", DeviceInfo.getDeviceId(mContext))
            jsonObject.put("lang", DeviceInfo.getLanguage(mContext))
            jsonObject.put("net_type", DeviceInfo.getNetworkType(mContext))
            // Model and OS release come straight from the platform Build constants, not from
            // DeviceInfo.
            jsonObject.put("phone_model", Build.MODEL)
            jsonObject.put("system_version_name", Build.VERSION.RELEASE)

            jsonObject.put("user_type", buyChannelBean.userType)
        } catch (e: JSONException) {
        }
        return jsonObject.toString()
    }

    /**
     * 补单信息
     */
    fun resetPayInfo(ids: String) {
        // The ids string is forwarded unchanged, or queued under "ResetPayInfo"; a later call
        // before entry replaces it.
        if (UnityBridgeImpl.entered) {
            UnityPlayer.UnitySendMessage("PlatformToUnity", "ResetPayInfo", ids)
        } else {
            messageMap!!["ResetPayInfo"] = ids
        }
    }

    /**
     * Same send-or-queue pattern under "NotifyTargetState"; value is passed through untouched.
     */
    fun notifyTargetState(value: String) {
        if (UnityBridgeImpl.entered) {
            UnityPlayer.UnitySendMessage("PlatformToUnity", "NotifyTargetState", value)
        } else {
            messageMap!!["NotifyTargetState"] = value
        }
    }

    /**
     * Same send-or-queue pattern under "NotifySubscribeState"; only the last value given before
     * entry reaches Unity.
     */
    fun notifySubscribeState(value: String) {
        if (UnityBridgeImpl.entered) {
            UnityPlayer.UnitySendMessage("PlatformToUnity", "NotifySubscribeState", value)
        } else {
            messageMap!!["NotifySubscribeState"] = value
        }
    }

    /**
     * Logs an AppsFlyer event with parameterName as the event name and a null values map, so no
     * event attributes are attached.
     */
    fun UploadAfEvent(parameterName: String) {
        AppsFlyerLib.getInstance().logEvent(mContext, parameterName, null)
    }

    /**
     * Returns true through the whole first launch; the next launch clears firstStartApp.
     */
    fun IsFirstInstallBridge(): Boolean {
        return PrefStore.firstStartApp
    }

    /**
     * Reads the int versionCode from this package's PackageInfo.
     */
    fun GetVersionCodeBridge(): Int {
        var versionCode = 0
        try {
            versionCode =
                mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0)
                    .versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            // On lookup failure the trace is printed and the method returns the initial 0, so
            // Unity sees 0 rather than an error.
            e.printStackTrace()
        }
        return versionCode
    }

    /**
     * Returns false when AdManager has no current ad. The == true comparison turns the nullable
     * isReady into false for a missing ad.
     */
    fun IsVideoHasLoadBridge(): Boolean {
        val videoAdsInstance = AdManager.currentAd
        return videoAdsInstance?.isReady == true
    }

    /**
     * Precondition: UnityPlayerActivity.instance must be set. The !! throws a NullPointerException
     * on the calling thread when it is not.
     */
    fun OpenGalleryBridge() {
        val instance: UnityPlayerActivity? = UnityPlayerActivity.instance
        instance!!.openGallery()
    }

    /**
     * 传递打开日志指令
     */
    fun openUnityLog(enabled: Boolean) {
        // Encodes the flag as "1" or "0" under the Unity method name "UnityLog", sent now or
        // queued until entry.
        if (UnityBridgeImpl.entered) {
            UnityPlayer.UnitySendMessage("PlatformToUnity", "UnityLog", if (enabled) "1" else "0")
        } else {
            messageMap!!["UnityLog"] = if (enabled) "1" else "0"
        }
    }

    /**
     * Returns the stored A/B string for id, or a built-in JSON default for a few ids. For any
     * other id with nothing stored, it returns "".
     */
    fun GetABDataByIdBridge(id: Int): String {
        var str = ""

        // Preference key is "key_event_data" followed by the id; for id 930 it is
        // "key_event_data930". The default "" means that nothing is stored.
        val eventData: String by PrefsDelegate("key_event_data$id", "")
        // A non-empty stored value always wins over the built-in defaults below, so stored data
        // replaces the default for that id.
        if (eventData != "") {
            str = eventData
        } else {
            // built-in defaults when nothing is stored
            if (id == 728) {
                // Chooses between two one-element arrays by IsTargetBridge at call time, so the
                // default for this id can differ between calls if the buy channel changes.
                str =
                    if (IsTargetBridge()) "[{\"cfg_tb_id\":0,\"cfg_id\":20110,\"switch\":\"1\"}]" else "[{\"cfg_tb_id\":0,\"cfg_id\":20109,\"switch\":\"0\"}]"
            } else if (id == 929) {
                str =
                    "[{\"cfg_tb_id\":0,\"cfg_id\":20117,\"init_nickel\":99,\"full_nickel\":40,\"cd_nickel\":25,\"time_wall\":60,\"cd_shake\":15,\"sync_interval\":1000,\"video_nickel\":40,\"video_count_nickel\":40,\"slot_token_threshold\":3000000,\"slot_cash_threshold\":2500,\"first_rate\":1,\"second_rate\":3,\"onemore\":3,\"bonus\":3,\"slot_token_threshold2\":6000000,\"slot_cash_threshold2\":4000,\"box_shake_switch\":\"1\",\"collect_shake_switch\":\"1\",\"rate_switch\":\"0\",\"guide_switch\":\"1\"}]"
            } else if (id == 930) {
                str =
                    "[{\"cfg_tb_id\":0,\"cfg_id\":20132,\"slot_key\":1,\"slot_type\":1,\"slot_weight\":30,\"slot_group\":5,\"slot_count\":-1,\"slot_index\":5,\"slot_wight2\":1,\"slot_weight3\":0},{\"cfg_tb_id\":0,\"cfg_id\":20131,\"slot_key\":2,\"slot_type\":2,\"slot_weight\":30,\"slot_group\":6,\"slot_count\":-1,\"slot_index\":2,\"slot_wight2\":0,\"slot_weight3\":0},{\"cfg_tb_id\":0,\"cfg_id\":20130,\"slot_key\":3,\"slot_type\":3,\"slot_weight\":9,\"slot_group\":7,\"slot_count\":-1,\"slot_index\":3,\"slot_wight2\":9,\"slot_weight3\":9},{\"cfg_tb_id\":0,\"cfg_id\":20129,\"slot_key\":4,\"slot_type\":4,\"slot_weight\":7,\"slot_group\":8,\"slot_count\":1,\"slot_index\":4,\"slot_wight2\":30,\"slot_weight3\":30},{\"cfg_tb_id\":0,\"cfg_id\":20128,\"slot_key\":5,\"slot_type\":5,\"slot_weight\":15,\"slot_group\":0,\"slot_count\":1,\"slot_index\":1,\"slot_wight2\":1,\"slot_weight3\":1},{\"cfg_tb_id\":0,\"cfg_id\":20127,\"slot_key\":6,\"slot_type\":6,\"slot_weight\":0,\"slot_group\":0,\"slot_count\":0,\"slot_index\":6,\"slot_wight2\":0,\"slot_weight3\":0},{\"cfg_tb_id\":0,\"cfg_id\":20126,\"slot_key\":7,\"slot_type\":7,\"slot_weight\":5,\"slot_group\":1,\"slot_count\":300,\"slot_index\":7,\"slot_wight2\":5,\"slot_weight3\":5},{\"cfg_tb_id\":0,\"cfg_id\":20125,\"slot_key\":8,\"slot_type\":8,\"slot_weight\":2,\"slot_group\":2,\"slot_count\":75,\"slot_index\":8,\"slot_wight2\":8,\"slot_weight3\":8},{\"cfg_tb_id\":0,\"cfg_id\":20124,\"slot_key\":9,\"slot_type\":9,\"slot_weight\":1,\"slot_group\":3,\"slot_count\":25,\"slot_index\":9,\"slot_wight2\":10,\"slot_weight3\":10},{\"cfg_tb_id\":0,\"cfg_id\":20123,\"slot_key\":10,\"slot_type\":10,\"slot_weight\":4,\"slot_group\":4,\"slot_count\":-1,\"slot_index\":10,\"slot_wight2\":9,\"slot_weight3\":9},{\"cfg_tb_id\":0,\"cfg_id\":20122,\"slot_key\":11,\"slot_type\":0,\"slot_weight\":0,\"slot_group\":0,\"slot_count\":0,\"slot_index\":-1,\"slot_wight2\":23,\"slot_weight3\":24}]"
            } else if (id == 931) {
                str =
                    "[{\"cfg_id\":20223,\"cfg_tb_id\":0,\"reward_content\":[{\"cfg_id\":20173,\"cfg_tb_id\":61,\"reward_goods\":1001,\"reward_group\":1,\"reward_key\":1,\"reward_weight\":600},{\"cfg_id\":20172,\"cfg_tb_id\":61,\"reward_goods\":1002,\"reward_group\":1,\"reward_key\":2,\"reward_weight\":250},{\"cfg_id\":20171,\"cfg_tb_id\":61,\"reward_goods\":1003,\"reward_group\":1,\"reward_key\":3,\"reward_weight\":105},{\"cfg_id\":20170,\"cfg_tb_id\":61,\"reward_goods\":1004,\"reward_group\":1,\"reward_key\":4,\"reward_weight\":40},{\"cfg_id\":20169,\"cfg_tb_id\":61,\"reward_goods\":1005,\"reward_group\":1,\"reward_key\":5,\"reward_weight\":5}],\"reward_group\":1},{\"cfg_id\":20222,\"cfg_tb_id\":0,\"reward_content\":[{\"cfg_id\":20168,\"cfg_tb_id\":61,\"reward_goods\":1001,\"reward_group\":2,\"reward_key\":6,\"reward_weight\":130},{\"cfg_id\":20167,\"cfg_tb_id\":61,\"reward_goods\":1002,\"reward_group\":2,\"reward_key\":7,\"reward_weight\":330},{\"cfg_id\":20166,\"cfg_tb_id\":61,\"reward_goods\":1003,\"reward_group\":2,\"reward_key\":8,\"reward_weight\":53},{\"cfg_id\":20165,\"cfg_tb_id\":61,\"reward_goods\":1004,\"reward_group\":2,\"reward_key\":9,\"reward_weight\":50},{\"cfg_id\":20164,\"cfg_tb_id\":61,\"reward_goods\":1005,\"reward_group\":2,\"reward_key\":10,\"reward_weight\":50}],\"reward_group\":2},{\"cfg_id\":20221,\"cfg_tb_id\":0,\"reward_content\":[{\"cfg_id\":20161,\"cfg_tb_id\":61,\"reward_goods\":1003,\"reward_group\":3,\"reward_key\":13,\"reward_weight\":494},{\"cfg_id\":20162,\"cfg_tb_id\":61,\"reward_goods\":1002,\"reward_group\":3,\"reward_key\":12,\"reward_weight\":300},{\"cfg_id\":20160,\"cfg_tb_id\":61,\"reward_goods\":1004,\"reward_group\":3,\"reward_key\":14,\"reward_weight\":50},{\"cfg_id\":20159,\"cfg_tb_id\":61,\"reward_goods\":1005,\"reward_group\":3,\"reward_key\":15,\"reward_weight\":10},{\"cfg_id\":20163,\"cfg_tb_id\":61,\"reward_goods\":1001,\"reward_group\":3,\"reward_key\":11,\"reward_weight\":200}],\"reward_group\":3},{\"cfg_id\":20220,\"cfg_tb_id\":0,\"reward_content\":[{\"cfg_id\":20157,\"cfg_tb_id\":61,\"reward_goods\":4001,\"reward_group\":4,\"reward_key\":17,\"reward_weight\":0},{\"cfg_id\":20158,\"cfg_tb_id\":61,\"reward_goods\":1001,\"reward_group\":4,\"reward_key\":16,\"reward_weight\":100},{\"cfg_id\":20156,\"cfg_tb_id\":61,\"reward_goods\":4002,\"reward_group\":4,\"reward_key\":18,\"reward_weight\":1}],\"reward_group\":4},{\"cfg_id\":20219,\"cfg_tb_id\":0,\"reward_content\":[{\"cfg_id\":20155,\"cfg_tb_id\":61,\"reward_goods\":3001,\"reward_group\":5,\"reward_key\":19,\"reward_weight\":10}],\"reward_group\":5},{\"cfg_id\":20218,\"cfg_tb_id\":0,\"reward_content\":[{\"cfg_id\":20154,\"cfg_tb_id\":61,\"reward_goods\":3001,\"reward_group\":6,\"reward_key\":20,\"reward_weight\":20}],\"reward_group\":6},{\"cfg_id\":20217,\"cfg_tb_id\":0,\"reward_content\":[{\"cfg_id\":20153,\"cfg_tb_id\":61,\"reward_goods\":5001,\"reward_group\":7,\"reward_key\":21,\"reward_weight\":1}],\"reward_group\":7},{\"cfg_id\":20216,\"cfg_tb_id\":0,\"reward_content\":[{\"cfg_id\":20206,\"cfg_tb_id\":61,\"reward_goods\":6016,\"reward_group\":8,\"reward_key\":37,\"reward_weight\":156},{\"cfg_id\":20212,\"cfg_tb_id\":61,\"reward_goods\":6010,\"reward_group\":8,\"reward_key\":31,\"reward_weight\":313},{\"cfg_id\":20211,\"cfg_tb_id\":61,\"reward_goods\":6011,\"reward_group\":8,\"reward_key\":32,\"reward_weight\":313},{\"cfg_id\":20210,\"cfg_tb_id\":61,\"reward_goods\":6012,\"reward_group\":8,\"reward_key\":33,\"reward_weight\":313},{\"cfg_id\":20209,\"cfg_tb_id\":61,\"reward_goods\":6013,\"reward_group\":8,\"reward_key\":34,\"reward_weight\":156},{\"cfg_id\":20208,\"cfg_tb_id\":61,\"reward_goods\":6014,\"reward_group\":8,\"reward_key\":35,\"reward_weight\":156},{\"cfg_id\":20207,\"cfg_tb_id\":61,\"reward_goods\":6015,\"reward_group\":8,\"reward_key\":36,\"reward_weight\":156},{\"cfg_id\":20205,\"cfg_tb_id\":61,\"reward_goods\":6017,\"reward_group\":8,\"reward_key\":38,\"reward_weight\":78},{\"cfg_id\":20204,\"cfg_tb_id\":61,\"reward_goods\":6018,\"reward_group\":8,\"reward_key\":39,\"reward_weight\":78},{\"cfg_id\":20203,\"cfg_tb_id\":61,\"reward_goods\":6019,\"reward_group\":8,\"reward_key\":40,\"reward_weight\":78},{\"cfg_id\":20202,\"cfg_tb_id\":61,\"reward_goods\":6020,\"reward_group\":8,\"reward_key\":41,\"reward_weight\":78},{\"cfg_id\":20201,\"cfg_tb_id\":61,\"reward_goods\":6021,\"reward_group\":8,\"reward_key\":42,\"reward_weight\":39},{\"cfg_id\":20200,\"cfg_tb_id\":61,\"reward_goods\":6022,\"reward_group\":8,\"reward_key\":43,\"reward_weight\":39},{\"cfg_id\":20199,\"cfg_tb_id\":61,\"reward_goods\":6023,\"reward_group\":8,\"reward_key\":44,\"reward_weight\":39},{\"cfg_id\":20198,\"cfg_tb_id\":61,\"reward_goods\":6024,\"reward_group\":8,\"reward_key\":45,\"reward_weight\":39},{\"cfg_id\":20197,\"cfg_tb_id\":61,\"reward_goods\":6025,\"reward_group\":8,\"reward_key\":46,\"reward_weight\":19},{\"cfg_id\":20196,\"cfg_tb_id\":61,\"reward_goods\":6026,\"reward_group\":8,\"reward_key\":47,\"reward_weight\":19},{\"cfg_id\":20195,\"cfg_tb_id\":61,\"reward_goods\":6027,\"reward_group\":8,\"reward_key\":48,\"reward_weight\":19},{\"cfg_id\":20194,\"cfg_tb_id\":61,\"reward_goods\":6028,\"reward_group\":8,\"reward_key\":49,\"reward_weight\":19},{\"cfg_id\":20193,\"cfg_tb_id\":61,\"reward_goods\":6029,\"reward_group\":8,\"reward_key\":50,\"reward_weight\":9},{\"cfg_id\":20192,\"cfg_tb_id\":61,\"reward_goods\":6030,\"reward_group\":8,\"reward_key\":51,\"reward_weight\":9},{\"cfg_id\":20191,\"cfg_tb_id\":61,\"reward_goods\":6031,\"reward_group\":8,\"reward_key\":52,\"reward_weight\":9},{\"cfg_id\":20190,\"cfg_tb_id\":61,\"reward_goods\":6032,\"reward_group\":8,\"reward_key\":53,\"reward_weight\":9},{\"cfg_id\":20189,\"cfg_tb_id\":61,\"reward_goods\":6033,\"reward_group\":8,\"reward_key\":54,\"reward_weight\":0},{\"cfg_id\":20188,\"cfg_tb_id\":61,\"reward_goods\":6034,\"reward_group\":8,\"reward_key\":55,\"reward_weight\":4},{\"cfg_id\":20187,\"cfg_tb_id\":61,\"reward_goods\":6035,\"reward_group\":8,\"reward_key\":56,\"reward_weight\":4},{\"cfg_id\":20186,\"cfg_tb_id\":61,\"reward_goods\":6036,\"reward_group\":8,\"reward_key\":57,\"reward_weight\":4},{\"cfg_id\":20152,\"cfg_tb_id\":61,\"reward_goods\":6001,\"reward_group\":8,\"reward_key\":22,\"reward_weight\":1252},{\"cfg_id\":20151,\"cfg_tb_id\":61,\"reward_goods\":6002,\"reward_group\":8,\"reward_key\":23,\"reward_weight\":1252},{\"cfg_id\":20150,\"cfg_tb_id\":61,\"reward_goods\":6003,\"reward_group\":8,\"reward_key\":24,\"reward_weight\":1272},{\"cfg_id\":20149,\"cfg_tb_id\":61,\"reward_goods\":6004,\"reward_group\":8,\"reward_key\":25,\"reward_weight\":1252},{\"cfg_id\":20148,\"cfg_tb_id\":61,\"reward_goods\":6005,\"reward_group\":8,\"reward_key\":26,\"reward_weight\":626},{\"cfg_id\":20147,\"cfg_tb_id\":61,\"reward_goods\":6006,\"reward_group\":8,\"reward_key\":27,\"reward_weight\":626},{\"cfg_id\":20146,\"cfg_tb_id\":61,\"reward_goods\":6007,\"reward_group\":8,\"reward_key\":28,\"reward_weight\":626},{\"cfg_id\":20145,\"cfg_tb_id\":61,\"reward_goods\":6008,\"reward_group\":8,\"reward_key\":29,\"reward_weight\":626},{\"cfg_id\":20144,\"cfg_tb_id\":61,\"reward_goods\":6009,\"reward_group\":8,\"reward_key\":30,\"reward_weight\":313}],\"reward_group\":8},{\"cfg_id\":20215,\"cfg_tb_id\":0,\"reward_content\":[{\"cfg_id\":20185,\"cfg_tb_id\":61,\"reward_goods\":1001,\"reward_group\":0,\"reward_key\":58,\"reward_weight\":15},{\"cfg_id\":20184,\"cfg_tb_id\":61,\"reward_goods\":1002,\"reward_group\":0,\"reward_key\":59,\"reward_weight\":11},{\"cfg_id\":20183,\"cfg_tb_id\":61,\"reward_goods\":1003,\"reward_group\":0,\"reward_key\":60,\"reward_weight\":3},{\"cfg_id\":20182,\"cfg_tb_id\":61,\"reward_goods\":1004,\"reward_group\":0,\"reward_key\":61,\"reward_weight\":1}],\"reward_group\":0},{\"cfg_id\":20214,\"cfg_tb_id\":0,\"reward_content\":[{\"cfg_id\":20181,\"cfg_tb_id\":61,\"reward_goods\":7001,\"reward_group\":9,\"reward_key\":62,\"reward_weight\":1}],\"reward_group\":9},{\"cfg_id\":20213,\"cfg_tb_id\":0,\"reward_content\":[{\"cfg_id\":20180,\"cfg_tb_id\":61,\"reward_goods\":1006,\"reward_group\":1000,\"reward_key\":63,\"reward_weight\":1},{\"cfg_id\":20179,\"cfg_tb_id\":61,\"reward_goods\":1004,\"reward_group\":1000,\"reward_key\":64,\"reward_weight\":1},{\"cfg_id\":20178,\"cfg_tb_id\":61,\"reward_goods\":1003,\"reward_group\":1000,\"reward_key\":65,\"reward_weight\":6},{\"cfg_id\":20177,\"cfg_tb_id\":61,\"reward_goods\":1002,\"reward_group\":1000,\"reward_key\":66,\"reward_weight\":10},{\"cfg_id\":20176,\"cfg_tb_id\":61,\"reward_goods\":1001,\"reward_group\":1000,\"reward_key\":67,\"reward_weight\":20},{\"cfg_id\":20175,\"cfg_tb_id\":61,\"reward_goods\":3002,\"reward_group\":1000,\"reward_key\":68,\"reward_weight\":1},{\"cfg_id\":20174,\"cfg_tb_id\":61,\"reward_goods\":3001,\"reward_group\":1000,\"reward_key\":69,\"reward_weight\":1}],\"reward_group\":1000}]"
            } else if (id == 772) {
                // Assembled from live AdManager fields on each call. If minLevelToShow were 5 and
                // adIntervalMs 30000, the result would be [{"ad_finish_show":5,"ad_split":30000}].
                str =
                    "[{\"ad_finish_show\":" + AdManager.minLevelToShow + ",\"ad_split\":" + AdManager.adIntervalMs + "}]"
            }
        }

        return str
    }

    /**
     * 传递 商品价格
     *
     * @param itemId      商品id
     * @param isSubscribe 是否是订阅类商品 true 是
     */
    fun GetPriceByProductIdBridge(itemId: String, isSubscribe: Boolean): String {
        // Stays "" when billing is not ready or the matching cache is null or empty.
        var result = ""
        val billingClient = PayHelper.billingClient
        if (billingClient.isReady) {
            if (isSubscribe) {
                val subSkuDetails = PayHelper.subsDetails
                if (subSkuDetails != null && subSkuDetails.isNotEmpty()) {
                    // itemId is a '#'-separated list: "a#b#c" splits into 3 parts and skips the
                    // query when 3 details are cached. Only the counts are compared, not the ids
                    // themselves.
                    if (itemId.split("#").size == subSkuDetails.size) {
                        // The list's toString with every "SkuDetails: " prefix removed is what
                        // Unity receives.
                        result =
                            PayHelper.subsDetails.toString().replace("SkuDetails: ", "")
                    } else {
                        // After requesting a subs query, the cache is read again at once, so the
                        // return holds whatever the cache contains at that moment.
                        PayHelper.querySkuDetailsAsync(itemId, "subs")
                        result =
                            PayHelper.subsDetails.toString().replace("SkuDetails: ", "")
                    }
                }
            } else {
                val inApSkuDetails =
                    PayHelper.inAppDetails
                if (inApSkuDetails != null && inApSkuDetails.isNotEmpty()) {
                    if (itemId.split("#").size == inApSkuDetails.size) {
                        result =
                            PayHelper.inAppDetails.toString().replace("SkuDetails: ", "")
                    } else {
                        // Same count check and re-read for in-app products, using the "inapp" type
                        // and the inAppDetails cache.
                        PayHelper.querySkuDetailsAsync(itemId, "inapp")
                        result =
                            PayHelper.inAppDetails.toString().replace("SkuDetails: ", "")
                    }
                }
            }
        } else {
            result = ""
        }
        return result
    }

}
