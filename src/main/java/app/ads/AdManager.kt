/*
 * Holds the shared ad state and logic for rewarded, interstitial and app-open ads, with
 * AdLifecycleListener reading and writing the same fields. init must run first, because several
 * loaders dereference activity with !!. A rewarded request either shows a ready ad and arms a
 * timeout, or shows a loading dialog. Once that load finishes, the listener shows the ad. Every
 * rewarded outcome reaches Unity as a "103:" message, and the rewardPending and rewardIdle flags
 * keep the close and reward paths from both answering. Interstitials reload themselves through
 * InterstitialCallback, and the app-open ad loads during init and shows from
 * AppOpenCallback.onLoaded.
 */
package app.ads

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.galvobex.beldafen.ads.LoadingAdDialogFragment
import com.galvobex.beldafen.unityevent.UnityEventHandler
import com.beldafen.advertisingsdk.R
import com.beldafen.advertisingsdk.adsdk.view.CombinationAdLayout
import com.google.android.gms.ads.appopen.AppOpenAd
import com.ironsource.mediationsdk.IronSource
import app.statistics.Analytics
import app.abtest.NetworkUtils
import adsdk.AdCallback
import adsdk.AdConfig
import app.abtest.AbTestManager
import adsdk.pool.AdPool
import adsdk.pool.service.AdService
import adsdk.pool.item.IronPayload
import adsdk.pool.item.MaxAdPayload
import adsdk.scene.AdCloseListener
import adsdk.scene.AdDialog
import adsdk.scene.InterstitialManager
import adsdk.reward.RewardedAdManager
import adsdk.appopen.AppOpenManager
import adsdk.handle.AdHandle
import app.abtest.PrefStore
import com.applovin.sdk.AppLovinSdk
import shared.sdk.ads.debug.callback.AdsTestCallback
import shared.sdk.ads.manager.AdsManager

object AdManager {
    /**
     * Delay of ten seconds after a successful rewarded show before onRewardTimeout runs, unless
     * the listener's onShown or onHidden removes the task first.
     */
    private const val AD_TIMER_WAIT_TIME = 10 * 1000L
    /**
     * Limits interstitial reload attempts made from InterstitialCallback.onFailed.
     */
    private const val MAX_RETRY_COUNT = 20

    /**
     * Set by init. loadAppOpenAd, reloadAppOpenAd, loadInterstitialAd and the loading-dialog step
     * of showRewardedAd use activity!!, so they throw if called before init.
     */
    var activity: AppCompatActivity? = null
    var isInitialized = false
    /**
     * releaseCurrentAd destroys this handle but leaves the reference set, so later isReady and
     * show calls reach the same object.
     */
    var currentAd: AdHandle? = null
    /**
     * True from a rewarded show until a reward, close or timeout. notifyRewardGranted replies only
     * while this is true.
     */
    var rewardPending = false
    /**
     * Counts listener retries. onLoadingFinished resets it to 0, and onRetry stops acting once it
     * reaches 20.
     */
    @JvmField var retryCount = 0
    var pendingLoad = false
    /**
     * Created once and reused, so the listener's removeCallbacks with this same instance cancels
     * the delayed timeout.
     */
    var timeoutTask: Runnable? = null
    var loadingDismissTask: Runnable? = null

    // 插屏广告
    var interstitialAd: InterstitialManager? = null
    /**
     * Treated as seconds by showInterstitialAd, which multiplies it by 1000. The default of 100
     * means 100,000 ms between interstitials.
     */
    var adIntervalMs = 100L
    var minLevelToShow = 5
    /**
     * Starting at 0 lets the first interstitial pass the interval check, since the current time is
     * far beyond any interval.
     */
    var lastShowTime = 0L
    /**
     * Set true only by InterstitialCallback.onLoaded, and cleared on failure or close.
     * showInterstitialAd refuses to show while it is false.
     */
    var interstitialReady = false
    var interstitialRetryCount = 0

    // 开屏广告
    var appOpenDisabled = false
    var appOpenRetryCount = 0
    /**
     * Set true in AppOpenCallback.onLoaded before the enabled and item checks, and false on close.
     */
    var appOpenShowing = false

    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * False while exactly one Unity reply is still owed. Each sender that checks it sets it back
     * to true, so only the first of reward or close answers.
     */
    var rewardIdle = true

    // The game's loading screen, ended by FinishLoadingBridge
    var loading = true
    var loadingFinished = false

    /**
     * Keeps the activity, builds the rewarded and interstitial ads, hands the ad debug screen its
     * callback, applies the stored ad config and loads the app-open ad.
     */
    fun init(activity: AppCompatActivity) {
        this.activity = activity
        currentAd = AdHandle(activity, AdLifecycleListener())
        interstitialAd = InterstitialManager()
        isInitialized = true
        AdsManager.getInstance().testCallback = object : AdsTestCallback {
            override fun onAdsSwitchChanged(on: Boolean) {
                PrefStore.removeAd = !on
            }

            override fun onBuySwitchChanged(on: Boolean) {
                UnityEventHandler.getInstance().notifyTargetState(if (on) "1" else "0")
            }

            override fun showMediationDebugger() {
                AppLovinSdk.getInstance(activity).showMediationDebugger()
            }

            override fun playRewardAds() {
                showRewardedAd()
            }

            override fun playSceneAds() {
                showInterstitialAd(minLevelToShow, "ads_test")
            }
        }
        // With no stored config, the current defaults (100 and 5) are applied unchanged.
        val config = AbTestManager.adConfig() ?: AdConfig(adIntervalMs, minLevelToShow)
        applyAdConfig(config)
        // applyAdConfig has already started the interstitial load, so the app-open load follows
        // it.
        loadAppOpenAd(config)
    }

    @JvmStatic
    fun applyAdConfig(config: AdConfig) {
        adIntervalMs = config.adIntervalMs
        minLevelToShow = config.completeLevel
        // Any config change reloads the interstitial with the new values.
        loadInterstitialAd()
    }

    fun releaseCurrentAd() {
        currentAd?.destroy()
    }

    fun grantVirtualReward() {
        // Integer.parseInt throws NumberFormatException if the A/B value is not a whole number.
        val abValueStr = AbTestManager.getAbValue(772, "reward_virtual_id", 0)
        val virtualId = Integer.parseInt(abValueStr)
        (AdPool.getInstance().service as AdService).rewardVirtual(virtualId)
    }

    @JvmStatic
    fun onRewardTimeout() {
        // The timeout sends the same "103:0" message that sendRewardCallback(false) sends.
        UnityEventHandler.getInstance().sendResponseToUnity("103:" + 0)

        // Resetting both flags stops a late onAdRewarded or onAdClose from sending a second reply.
        rewardIdle = true
        rewardPending = false
        val abValueStr = AbTestManager.getAbValue(772, "reward_virtual_id", 0)
        val virtualId = Integer.parseInt(abValueStr)
        (AdPool.getInstance().service as AdService).rewardVirtual(virtualId)
    }

    @JvmStatic
    fun notifyRewardGranted() {
        // Does nothing unless a rewarded show is in progress and still unanswered.
        if (rewardPending && !rewardIdle) {
            UnityEventHandler.getInstance().sendResponseToUnity("103:" + 0)
            rewardIdle = true
            rewardPending = false
        }
    }

    fun sendRewardCallback(success: Boolean) {
        // Success sends "103:1", and anything else sends "103:0".
        UnityEventHandler.getInstance().sendResponseToUnity("103:" + (if (success) 1 else 0))
    }

    fun isAdDisabled(): Boolean {
        return PrefStore.removeAd || PrefStore.hasSubscribe
    }

    @JvmStatic
    fun loadAppOpenAd(config: AdConfig) {
        val manager = AppOpenManager.getInstance()
        val callback = AppOpenCallback()
        val act = activity!!
        // A disabled manager reports failure, which counts toward the app-open retry limit. An
        // enabled but not-ready manager does nothing.
        if (!manager.enabled) {
            callback.onFailed()
        } else if (manager.ready) {
            manager.activity = act
            manager.callback = callback
            // Loads only when the pool holds no item for this id, and always asks the pool to
            // preload afterwards.
            if (AdPool.getInstance().find(manager.adId) == null) {
                manager.loadAd()
            }
            AdPool.getInstance().preload(manager.adId)
        }
    }

    /**
     * Same steps as loadAppOpenAd without a config argument, used by AppOpenCallback retries.
     */
    fun reloadAppOpenAd() {
        val manager = AppOpenManager.getInstance()
        val callback = AppOpenCallback()
        val act = activity!!
        if (!manager.enabled) {
            callback.onFailed()
        } else if (manager.ready) {
            manager.activity = act
            manager.callback = callback
            if (AdPool.getInstance().find(manager.adId) == null) {
                manager.loadAd()
            }
            AdPool.getInstance().preload(manager.adId)
        }
    }

    fun loadInterstitialAd() {
        // Ads turned off or a subscription skips loading entirely, so the interstitial callbacks
        // never fire.
        if (isAdDisabled()) return
        val ad = interstitialAd ?: return
        val callback = InterstitialCallback()
        val act = activity!!
        if (!ad.enabled) {
            callback.onFailed()
        } else if (ad.ready) {
            ad.activity = act
            ad.callback = callback
            if (AdPool.getInstance().find(ad.adId) == null) {
                ad.loadAd()
            }
            AdPool.getInstance().preload(ad.adId)
        }
    }

    fun showRewardedAd() {
        val ad = currentAd
        if (ad == null) {
            sendRewardCallback(false)
            return
        }

        // The ready path either shows and starts the timeout, or reports the failure, replies no
        // reward and destroys the handle.
        if (ad.isReady) {
            if (ad.show()) {
                rewardPending = true
                rewardIdle = false
                if (timeoutTask == null) {
                    timeoutTask = Runnable { onRewardTimeout() }
                }
                // Posts on the main looper, so onRewardTimeout runs on the main thread.
                mainHandler.postDelayed(timeoutTask!!, AD_TIMER_WAIT_TIME)
            } else {
                Analytics.report("galvoBex_adshow_faild", "", "rewardvideo", "", "")
                sendRewardCallback(false)
                releaseCurrentAd()
            }
        } else {
            // When the ad is not ready, being offline ends the request at once with no reward.
            var connected = false
            val act = activity
            if (act != null) {
                try {
                    val net = act.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    val info = net.activeNetworkInfo
                    connected = (info != null && info.isConnected)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if (!connected) {
                sendRewardCallback(false)
                return
            }

            // The handle is destroyed before waiting. The listener's onLoadingFinished shows the
            // ad only if this dialog is still visible when loading ends.
            releaseCurrentAd()
            try {
                // Shown at once, so a second ask in the same turn finds it added. A show that
                // fails, for example after state is saved, ends the wait with no reward.
                if (!LoadingAdDialogFragment.isAdded() && !LoadingAdDialogFragment.isVisible()) {
                    LoadingAdDialogFragment.showNow(activity!!.supportFragmentManager, "LoadingAdDialogFragment")
                }
            } catch (ignored: Exception) {
                sendRewardCallback(false)
            }
        }
    }

    fun showInterstitialAd(level: Int, entrance: String) {
        if (isAdDisabled()) return
        // Level gate, for example: with minLevelToShow 5, level 4 returns without reporting
        // anything.
        if (level < minLevelToShow) return

        val ad = interstitialAd ?: return
        if (!interstitialReady) return
        // For example, with adIntervalMs 100 the gap is 100,000 ms, so a request 60 s after the
        // last show returns silently.
        val intervalMs = adIntervalMs * 1000
        if (System.currentTimeMillis() - lastShowTime < intervalMs) return

        // The pool learns which id is about to show before any attempt, even one that fails.
        AdPool.getInstance().pendingAdId = ad.adId
        var shown = false

        if (ad.enabled) {
            val dialog = ad.dialog
            // An already visible dialog means no new show, and the request is reported as not
            // shown.
            if (dialog == null || !dialog.isShowing) {
                val item = AdPool.getInstance().get(ad.adId)
                if (item != null) {
                    val placement = item.type
                    if (placement == 102) {
                        // MaxInterstitialAd
                        val maxAd = ad.interstitialAd
                        if (maxAd != null && maxAd.isReady) {
                            maxAd.showAd()
                            shown = true
                        } else {
                            // When the ad object is not ready, the pooled payload is attached and
                            // a new ad is requested. shown stays false, so this call reports a
                            // failure and reloads.
                            val payload = item.payload() as MaxAdPayload
                            ad.attachAd(payload.ad)
                            item.markShown()
                            (AdPool.getInstance().service as AdService).requestAd(ad.adId)
                            item.reset()
                        }
                    } else if (placement == 150) {
                        // IronSource
                        if (IronSource.isInterstitialReady()) {
                            IronSource.showInterstitial()
                            shown = true
                        } else {
                            val payload = item.payload() as IronPayload
                            ad.attachAd(payload.ad)
                            item.markShown()
                            (AdPool.getInstance().service as AdService).requestAd(ad.adId)
                            item.reset()
                        }
                    } else if (!item.isCustomStyle) {
                        // A missing or finishing activity cannot host the dialog.
                        val act = ad.activity
                        if (act == null || act.isFinishing) {
                            shown = false
                        } else {
                            val adDialog = AdDialog(act)
                            ad.dialog = adDialog
                            adDialog.item = item
                            adDialog.layout = LayoutInflater.from(adDialog.context)
                                .inflate(R.layout.adsdk_scene_ad_layout_style_one, adDialog.parent, false) as CombinationAdLayout
                            val leaveId = R.id.right_enter
                            adDialog.layout.bindAd(adDialog.item, null, adDialog.parent, leaveId)
                            adDialog.layout.findViewById<View>(R.id.ad_close)?.setOnClickListener(AdCloseListener(adDialog))
                            adDialog.setOnDismissListener(adDialog)
                            adDialog.showDialog()
                            // The item is released right after the dialog shows.
                            item.release()
                            shown = true
                        }
                    } else {
                        shown = true
                    }
                }
            }
        }

        // The final argument marks the outcome: "2" for not shown, "1" for shown. Only a show
        // updates lastShowTime for the interval check.
        if (!shown) {
            Analytics.report("galvoBex_adshow_faild", "", entrance, "", "2")
            loadInterstitialAd()
        } else {
            Analytics.report("galvoBex_adshow_faild", "", entrance, "", "1")
            lastShowTime = System.currentTimeMillis()
        }
    }

    /**
     * Drives the interstitial readiness flag and retry loop from the ad callbacks.
     */
    class InterstitialCallback : AdCallback() {
        override fun onLoaded() {
            interstitialReady = true
            interstitialRetryCount = 0
        }

        override fun onFailed() {
            interstitialReady = false
            // The count is reset only by onLoaded. For example, after the 20th failure the count
            // is 20, so the reloads stop; a lost network also stops them.
            interstitialRetryCount++
            if (interstitialRetryCount < MAX_RETRY_COUNT && NetworkUtils.isNetworkAvailable(activity)) {
                loadInterstitialAd()
            }
        }

        override fun onClosed() {
            interstitialReady = false
            // A closed interstitial is no longer ready, so the next one loads at once.
            loadInterstitialAd()
        }
    }

    class AppOpenCallback : AdCallback() {
        override fun onLoaded() {
            // With app-open or all ads turned off, a finished load shows nothing and leaves
            // appOpenShowing unchanged.
            if (appOpenDisabled || isAdDisabled()) return
            appOpenShowing = true
            val manager = AppOpenManager.getInstance()
            if (!manager.enabled) return
            val item = AdPool.getInstance().get(manager.adId) ?: return
            val placement = item.type
            if (placement == 41) {
                // AppOpen
                val appOpenAd = item.payload() as AppOpenAd
                appOpenAd.show(manager.activity)
            } else if (placement == 185) {
                // Rewarded
                if (!manager.rewardedEnabled) return
                // hasPlacement chooses between a placement-specific readiness check and a general
                // one before showing the rewarded ad.
                if (manager.hasPlacement) {
                    val rewardedMgr = RewardedAdManager.getInstance()
                    if (rewardedMgr.rewardedAd.isReady(rewardedMgr.placement)) {
                        rewardedMgr.show(manager.activity, 1)
                    }
                } else {
                    val rewardedMgr = RewardedAdManager.getInstance()
                    if (rewardedMgr.rewardedAd.isReady) {
                        rewardedMgr.show(manager.activity, 1)
                    }
                }
            }
        }

        override fun onFailed() {
            // Nothing here resets this count. Failures 1 and 2 trigger a reload, and from the
            // third on, none happen.
            appOpenRetryCount++
            if (appOpenRetryCount < 3 && NetworkUtils.isNetworkAvailable(activity)) {
                reloadAppOpenAd()
            }
        }

        override fun onClosed() {
            appOpenShowing = false
        }
    }
}
