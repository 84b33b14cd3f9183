/*
 * Runs one-time startup wiring for the buy-channel, ad, config and analytics SDKs, guarded by a
 * flag so later calls return at once. init reads ids from resources and builds the buy-channel
 * parameters. It then reads the resulting channel bean into the ad-client and config parameters.
 * Last, it schedules the wake job, fetches remote and A/B configs, resubmits stored subscription
 * orders and records the version code. Later, the buy-channel listener calls onBuyChannelUpdate,
 * which pushes the new channel into the ad SDK and the shared config and refetches remote config.
 */
package app.bootstrap

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Process
import app.abtest.AbTestManager
import app.abtest.NetworkUtils
import app.abtest.PrefStore
import app.game.sdk.util.AppContext
import app.pay.SubscriptionOrder
import app.recall.ConfigParams.ConfigParamsBuilder
import app.recall.config.DebugFlags
import app.recall.config.RemoteConfigLoader
import app.recall.notification.NotificationScheduler
import app.statistics.Analytics
import com.appsflyer.AppsFlyerLib
import com.galvobex.beldafen.GameApplication
import com.galvobex.beldafen.R
import com.galvobex.beldafen.UnityPlayerActivity
import com.galvobex.beldafen.unityevent.UnityEventHandler
import com.cs.bd.ad.AdSdkApi
import com.cs.bd.buychannel.BuyChannelApi
import com.cs.bd.buychannel.BuySdkInitParams
import java.io.File
import org.json.JSONObject
import sdk.ad.config.AdSdkConfig
import sdk.ad.params.AdClientParams
import sdk.device.DeviceInfo

/**
 * 门面初始化入口：AppsFlyer/AB尝试/远程配置/召回等
 */
object AppInitializer {
    /**
     * Both are read when the object is first touched, so GameApplication must already hold them;
     * the !! on application throws if it is still null.
     */
    private val context = GameApplication.getContext()
    private val application = GameApplication.application!!
    /**
     * Set before any work runs, so a second call returns even if the first one threw part way
     * through.
     */
    private var initialized = false
    fun init() {
        if (initialized) return
        initialized = true
        val appName = context!!.resources.getString(R.string.application_name)
        // Resource string parsed with toInt; a non-numeric value throws NumberFormatException.
        val productId = context!!.getString(R.string.beldafen_45function_id).toInt()
        val cid = context!!.getString(R.string.cid)
        // The buy-channel SDK calls this handler, which only triggers refreshState.
        val handler19 = BuySdkInitParams.IProtocal19Handler {
            refreshState()
        }
        val dap = context!!.getString(R.string.data_analysis_partner)
        val dapv = context!!.getString(R.string.data_analysis_partner_version)
        val builder = BuySdkInitParams.Builder(
                appName, productId, cid, handler19, false,
                dap, dapv).apply {
            isApkUpLoad45(true)
            upLoad45Imediately(true)
        }
        // Only on the first run with the buy SDK: a non-zero stored version code marks the user as
        // old, with an empty old channel. versionCode is written at the end of init, so a fresh
        // install still reads 0 here and is not marked old.
        if (!PrefStore.firstUseBuySdk) {
            PrefStore.firstUseBuySdk = true
            if (PrefStore.versionCode != 0) {
                builder.isOldUserWithoutSdk(true).oldBuyChannel("")
            }
        }
        AdSdkConfig.setDebugMode(false)
        BuyChannelApi.init(application, builder.build())
        BuyChannelApi.registerBuyChannelListener(context!!) { onBuyChannelUpdate(it) }

        AdSdkApi.setEnableLog(false)
        val bean = BuyChannelApi.getBuyChannelBean(context!!)
        val channel = bean.buyChannel
        val userFrom = bean.userFrom
        // First launch time is stored once; later launches reuse it. For example, 0 on a fresh
        // install is replaced by the current millis and saved.
        var firstStartTime = PrefStore.firstStartAppTime
        if (firstStartTime == 0L) {
            firstStartTime = System.currentTimeMillis()
            PrefStore.firstStartAppTime = firstStartTime
        }
        val networkAvailable = NetworkUtils.isNetworkAvailable(context!!)
        val clientParam = AdClientParams(channel, firstStartTime, networkAvailable).apply {
            this.userFrom = "$userFrom"
        }
        // Name of the current process, null when it cannot be found
        var processName: String? = null
        // Finds this process's name by matching its pid against the running processes; an
        // exception or no match leaves it null.
        try {
            val pid = Process.myPid()
            val manager = context!!.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            for (process in manager.runningAppProcesses) {
                if (process.pid == pid) {
                    processName = process.processName
                    break
                }
            }
        } catch (e: Exception) {
        }

        AdSdkApi.initSDK(context!!, processName, DeviceInfo.getDeviceId(context!!),
                DeviceInfo.getAdvertisingId(context!!), context!!.resources.getString(R.string.application_name), clientParam)

        val legacyStartTime = PrefStore.firstStartAppTime
        val buyChannelBean = BuyChannelApi.getBuyChannelBean(context!!)
        val legacyChannel = buyChannelBean.buyChannel
        val legacyUserFrom = buyChannelBean.userFrom
        AppContext.start(context!!, ConfigParamsBuilder().apply {
            this.cid = context!!.getString(R.string.cid).toInt()
            this.productId = context!!.resources.getInteger(R.integer.mom_product_id)
            this.buyChannel = legacyChannel
            this.userFrom = legacyUserFrom
            this.networkAvailable = NetworkUtils.isNetworkAvailable(context!!)
            this.firstStartTime = legacyStartTime
            this.isRelease = false
        }.build())

        val buyChannelBeanParam = BuyChannelApi.getBuyChannelBean(context!!)
        val buyChannel = buyChannelBeanParam.buyChannel
        val userFromParam = buyChannelBeanParam.userFrom

        val configParams = ConfigParamsBuilder().apply {
            this.cid = context!!.getString(R.string.cid).toInt()
            this.productId = context!!.resources.getInteger(R.integer.mom_product_id)
            this.buyChannel = buyChannel
            this.userFrom = userFromParam
            this.isRelease = false
            this.networkAvailable = NetworkUtils.isNetworkAvailable(context!!)
            this.firstStartTime = PrefStore.firstStartAppTime
            this.afKey = context!!.getString(R.string.afkey)
            this.packageId = context!!.getString(R.string.packageId)
            this.activityClassName = UnityPlayerActivity::class.qualifiedName
            this.iconSize = 48
        }.build()
        // After start, AppContext's context and config are set directly; debug follows isRelease,
        // which is false here, so debug is on and the directory branch below does not run.
        AppContext.context = context!!.applicationContext
        AppContext.config = configParams
        DebugFlags.isDebugEnabled = !configParams.isRelease
        if (configParams.isRelease) {
            val exists = try {
                File(DebugFlags.sdkDirectory).exists()
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
            if (!exists) {
                File(DebugFlags.sdkDirectory).mkdir()
            }
        }
        NotificationScheduler.inst().scheduleWakeJob()
        AppContext.initialized = true
        // networkAvailable was sampled when the config was built, so an offline start skips the
        // remote fetch here.
        if (configParams.networkAvailable) {
            RemoteConfigLoader.getInstance(AppContext.context!!).fetchConfig()
        }

        AbTestManager.requestConfig()
        u.i.d.g_2.e(context!!)
        if (!PrefStore.hasUploadUserStay) {
            // Elapsed milliseconds divided by 3,600,000 gives whole hours. The event is logged
            // once, on the first init at least 12 hours after first launch. For example, 13 hours
            // fires it, while 11.9 hours truncates to 11 and waits.
            if ((System.currentTimeMillis() - PrefStore.firstStartAppTime) / (60 * 60 * 1000) >= 12) {
                PrefStore.hasUploadUserStay = true
                AppsFlyerLib.getInstance().logEvent(context, "coin_new_stay", null)
            }
        }
        try {
            // Stored orders are JSON objects joined by '#'; empty pieces are dropped and each
            // remaining order is resubmitted. If one piece fails to parse, the loop stops and
            // later pieces are skipped silently.
            val s = PrefStore.subscribeInfo2
            if (!s.isNullOrEmpty()) {
                val v = s.split("#").filter { it.isNotEmpty() }
                if (v.isNotEmpty()) {
                    v.forEach { info ->
                        val json = JSONObject(info)
                        val orderId = json.optString("orderId")
                        val token = json.optString("token")
                        val pid = json.optString("productId")
                        SubscriptionOrder.submitOrder(orderId, token, pid, false)
                    }
                }
            }
        } catch (e: Exception) {
        }
        // Only for users with a non-zero stored version code while hasUpload28 is unset;
        // completion goes to Analytics::onFirebaseToken.
        if (!PrefStore.hasUpload28) {
            if (PrefStore.versionCode != 0) {
                u.i.d.s.g_2.g().a(false).addOnCompleteListener(Analytics::onFirebaseToken)
            }
        }

        // Stays 0 if the package lookup fails; the stored value is what the next launch reads for
        // the old-user checks above.
        var vercode = 0
        try {
            vercode = context!!.packageManager.getPackageInfo(context!!.packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        PrefStore.versionCode = vercode
    }

    private fun refreshState() {
        u.i.d.s.g_2.g().a(false).addOnCompleteListener(Analytics::onFirebaseToken)
    }

    private fun onBuyChannelUpdate(buyChannel: String) {
        "onBuyChannelUpdate buyChannel:$buyChannel".printMsg()
        val buyChannelBean = BuyChannelApi.getBuyChannelBean(context!!)
        val channel = buyChannelBean.buyChannel
        val userFrom = buyChannelBean.userFrom
        "onBuyChannelUpdate userFrom:$userFrom".printMsg()
        // Users who are not buy users cause target state "1" to be sent to Unity and a new A/B
        // config request.
        if (!buyChannelBean.isUserBuy()) {
            UnityEventHandler.getInstance().notifyTargetState("1")
            AbTestManager.requestConfig()
        }
        // The ad SDK gets new client params built from the updated channel, the stored first start
        // time and the current network state.
        var firstStartTime = PrefStore.firstStartAppTime
        var clientParam = AdClientParams(channel, firstStartTime, NetworkUtils.isNetworkAvailable(context!!))
        clientParam.userFrom = "$userFrom"
        AdSdkApi.setClientParams(context!!, clientParam)
        // Two blocks update the shared config and refetch remote config, one gated by isEnabled
        // and one by initialized; when both hold, the fetch runs twice.
        AppContext.config?.let {
            if (AppContext.isEnabled()) {
                it.buyChannel = channel
                it.userFrom = userFrom
                RemoteConfigLoader.getInstance(AppContext.context!!).fetchConfig()
            }
        }
        AppContext.config?.let {
            if (AppContext.initialized) {
                it.buyChannel = channel
                it.userFrom = userFrom
                RemoteConfigLoader.getInstance(AppContext.context!!).fetchConfig()
            }
        }
    }
}
