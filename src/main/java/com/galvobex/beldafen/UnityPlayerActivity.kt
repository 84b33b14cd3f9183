/*
 * Hosts a full-screen Unity player and forwards input, lifecycle, memory, focus and configuration
 * events to it. On creation it updates the PrefStore launch flags, requests server time, connects
 * billing, starts the ad SDKs and back-gesture handling, and starts two remote prediction lookups.
 * It then registers a bridge observer under the class's simple name, which onDestroy removes with
 * the same key. Replies to Unity go through UnityEventHandler as "code:payload" strings: "107:"
 * with a picked image path, or "107:-1" when the permission is denied, and "102:0" or "106:0" when
 * a payment returns through onNewIntent. Ad state in AdManager is shared between onPause and
 * onResume.
 */
package com.galvobex.beldafen

import android.Manifest
import android.content.ContentResolver
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Process
import android.provider.MediaStore
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.Window

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.android.volley.toolbox.JsonObjectRequest
import com.applovin.sdk.AppLovinSdk
import com.galvobex.beldafen.ads.LoadingAdDialogFragment
import com.galvobex.beldafen.unityevent.UnityEventHandler
import com.google.android.gms.tasks.Tasks
import com.ironsource.mediationsdk.IronSource
import com.safedk.android.utils.Logger
import com.unity3d.player.UnityPlayer

import org.json.JSONException
import org.json.JSONObject

import sdk.device.DeviceInfo
import app.abtest.PrefStore
import lib.game.app.ads.AdInputListener
import app.ads.AdManager
import app.pay.PayHelper
import app.pay.upload
import app.unity.bridge.UnityBridgeImpl
import lib.sdk.ads.gesture.BackGestureHelper
import app.recall.config.DebugFlags
import lib.sdk.net.volley.VolleyClient
import lib.util.common.time.TimeStore
import u.i.d.g_2
import u.i.d.v.b_2
import u.i.d.v.c_2
import u.i.d.v.d_2
import u.i.d.v.e_2
import u.i.d.v.l_2
import u.i.d.v.n.f_2
import u.i.d.v.n.k_2
import u.i.d.v.n.m_2

class UnityPlayerActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate. Every input and lifecycle override below dereferences it, so none of
     * them may run before onCreate.
     */
    lateinit var mUnityPlayer: UnityPlayer

    private fun getRealFilePath(uri: Uri): String? {
        var data: String? = null
        val scheme = uri.scheme
        if (scheme == null) {
            data = uri.path
        } else if (ContentResolver.SCHEME_FILE == scheme) {
            data = uri.path
        } else if (ContentResolver.SCHEME_CONTENT == scheme) {
            val cursor = contentResolver.query(uri, arrayOf(MediaStore.Images.ImageColumns.DATA), null, null, null)
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    val index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
                    // getColumnIndex returns -1 when the column is absent from the cursor, and the
                    // path then stays null.
                    if (index > -1) {
                        data = cursor.getString(index)
                    }
                }
                // The cursor is closed whether or not a row was read.
                cursor.close()
            }
        }

        return data
    }

    /**
     * Returns the command line unchanged. onCreate writes the result back into the intent under
     * "unity" before the player is built.
     */
    fun updateUnityCommandLineArguments(cmdLine: String): String {
        return cmdLine
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before any content is set, so this call comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        // A missing "unity" extra becomes "", so the extra is always present on the intent
        // afterwards.
        val cmdLine = updateUnityCommandLineArguments(intent.getStringExtra("unity") ?: "")
        intent.putExtra("unity", cmdLine)

        mUnityPlayer = UnityPlayer(this)
        setContentView(mUnityPlayer)
        // Focus goes to the player so that key events reach it through the overrides below.
        mUnityPlayer.requestFocus()

        // 记录UnityPlayerActivity实例
        instance = this
        // The first launch only sets firstStartState; firstStartApp is cleared on a later launch.
        if (PrefStore.firstStartState) {
            if (PrefStore.firstStartApp) {
                PrefStore.firstStartApp = false // 不是第一次，刷新结束
            }
        } else {
            PrefStore.firstStartState = true
        }
        requestTime()
        PayHelper.connectBilling(this)
        AppLovinSdk.getInstance(this).mediationProvider = "max"
        AppLovinSdk.initializeSdk(this)
        AppLovinSdk.getInstance(this).userIdentifier = DeviceInfo.getDeviceId(this)
        // 初始化广告
        AdManager.init(this)

        // 初始化手势监听
        BackGestureHelper.getInstance().init(this)
        // Back presses seen in onKeyDown are routed through this helper, whose listener is an
        // AdInputListener.
        BackGestureHelper.getInstance().listener = AdInputListener()

        // 初始化普通用户第一次预测firebase节点
        initFireBasePrediction(NORMAL_PREDICTION_KEY, NORMAL_STATISTIC_CODE)
        //初始化订阅用户第一次预测firebase节点
        initFireBasePrediction(SUBSCRIBE_PREDICTION_KEY, SUBSCRIBE_STATISTIC_CODE)

        // 注册Unity事件回调
        UnityEventHandler.getInstance().registerObserver(
            UnityPlayerActivity::class.java.simpleName, UnityBridgeImpl()
        )
    }

    /**
     * Registers "unknown" as the default for the key and runs a task chain: fetch, then an
     * activation step only if the fetch succeeded, then a read of the key from the fetched values
     * with the defaults as fallback. A real value is reported with statisticCode. onCreate calls
     * this twice, with separate key and code pairs, and the two chains run independently.
     */
    private fun initFireBasePrediction(firebasePredictionKey: String, statisticCode: String) {

        // 获取HashSet数据
        val defaultsMap: MutableMap<String, Any?> = HashMap()
        defaultsMap[firebasePredictionKey] = DEFAULT_VALUE
        val map = mutableMapOf<String, String>()
        // ByteArray values are decoded with the platform default charset and everything else goes
        // through toString. With the single entry above, map ends as {key: "unknown"}.
        for ((key, value) in defaultsMap) {
            if (value is ByteArray) {
                map[key] = String(value)
            } else {
                map[key] = value.toString()
            }
        }

        val firebaseRemoteConfig = g_2.b()
        firebaseRemoteConfig.a()
        val firebaseRemoteConfigs: e_2 = firebaseRemoteConfig.d.a(l_2::class.java).c()

        // 设置默认值
        try {
            val builder = f_2.b()
            // The defaults are passed as one JSONObject. The task built from them is not awaited,
            // and the fetch chain below starts at once.
            builder.a = JSONObject(map)
            firebaseRemoteConfigs.f.e(
                f_2(
                    builder.a, builder.b, builder.c, builder.d
                )
            ).onSuccessTask(d_2.a)
        } catch (jsonException: JSONException) {
            // The task created here is discarded, so a JSONException only skips writing the
            // defaults.
            Tasks.forResult<Void?>(null)
        }

        val fetchHandler = firebaseRemoteConfigs.g
        // Each stage runs on the executor passed as its first argument. onSuccessTask skips its
        // step when the previous task failed and passes the failure on to the isSuccessful check
        // below.
        fetchHandler.f.b()
            .continueWithTask(fetchHandler.c) { task ->
                k_2.b(fetchHandler, 86400000L, task)
            }
            .onSuccessTask(c_2.a)
            .continueWithTask(firebaseRemoteConfigs.c) {

                // Activation runs only after a successful fetch, and the value is read once it has
                // ended, so a failed fetch falls back to the last active config or the default.
                if (it.isSuccessful) {
                    val firstConfigsTask = firebaseRemoteConfigs.d.b()
                    val secondConfigsTask = firebaseRemoteConfigs.e.b()
                    // whenAllComplete finishes once both tasks have ended, even if one failed, and
                    // b_2 then receives both tasks.
                    Tasks.whenAllComplete(firstConfigsTask, secondConfigsTask)
                        .continueWithTask(
                            firebaseRemoteConfigs.c,
                            b_2(firebaseRemoteConfigs, firstConfigsTask, secondConfigsTask)
                        )
                } else {
                    Tasks.forResult(false)
                }
            }
            .addOnCompleteListener(this) {
                // The listener is bound to this activity, so Tasks removes it when the activity
                // stops, and a chain that ends after that reports nothing.
                val getHandler = firebaseRemoteConfigs.h

                // A JSONException while reading the key is treated the same as a missing key and
                // yields null.
                val configs = m_2.a(getHandler.c)
                val configValue: String? =
                    if (configs != null) {
                        try {
                            configs.b.getString(firebasePredictionKey)
                        } catch (exception: JSONException) {
                            null
                        }
                    } else {
                        null
                    }

                val value: String
                if (configValue != null) {
                    // For a found value, each consumer in getHandler.a is notified on getHandler.b
                    // with the key and results. The loop holds the collection's lock while it
                    // iterates.
                    val results = m_2.a(getHandler.c)
                    if (results != null) {
                        synchronized(getHandler.a) {
                            for (consumer in getHandler.a) {
                                getHandler.b.execute { m_2.b(consumer, firebasePredictionKey, results) }
                            }
                        }
                    }
                    value = configValue
                } else {
                    //取默认值
                    val default = m_2.a(getHandler.d)
                    var defaultValue: String? = null
                    if (default != null) {
                        try {
                            defaultValue = default.b.getString(firebasePredictionKey)
                        } catch (exception: JSONException) {
                            // 没有默认值
                        }
                    }
                    // A key absent from both the read values and the defaults ends as "", which
                    // the check below does not report.
                    value = if (defaultValue != null) {
                        defaultValue
                    } else {
                        String.format(
                            "No value of type '%s' exists for parameter key '%s'.", "String", firebasePredictionKey
                        )
                        ""
                    }
                }

                // Only a real fetched or default value other than "unknown" is reported; a missing
                // key ends as "" and is not reported either.
                if (value.isNotEmpty() && value != DEFAULT_VALUE) {
                    //预测结果有效,上传
                    upload(
                        this@UnityPlayerActivity,
                        "",
                        statisticCode,
                        "",
                        value,
                        "",
                        ""
                    )
                } else {
                    //预测结果为空或者是默认值，不上传59协议
                }
            }
    }

    /**
     * 读取网络时间
     */
    private fun requestTime() {
        // With the debug flag on, the local clock is stored. Otherwise a GET to the URL in
        // net_time_url stores its "currentTime" field, and optLong gives 0 if that field is
        // missing. A network error also falls back to the local clock.
        if (DebugFlags.isAbTestServerEnabled()) {
            TimeStore.saveServerTime(System.currentTimeMillis()) // 记录毫秒数
        } else {
            val jsonObjectRequest = JsonObjectRequest(
                getString(R.string.net_time_url), null, {
                    TimeStore.saveServerTime(it.optLong("currentTime"))
                }
            ) {
                TimeStore.saveServerTime(System.currentTimeMillis())
            }
            VolleyClient.getInstance().getRequestQueue().add(jsonObjectRequest)
        }
    }

    /**
     * With read permission, this opens an image picker whose result arrives in onActivityResult
     * under request_image_code. Without it, this asks for the permission, and
     * onRequestPermissionsResult calls this method again on grant.
     */
    fun openGallery() {
        if (ContextCompat.checkSelfPermission(
                this@UnityPlayerActivity, READ_PERMISSION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            val intent = Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"
            );
            safedk_FragmentActivity_startActivityForResult(
                this, intent, request_image_code
            );
        } else {
            ActivityCompat.requestPermissions(
                this@UnityPlayerActivity, arrayOf(READ_PERMISSION), request_permission_read
            )
        }
    }

    /**
     * Only the first result is examined. An empty result array, as when the request is
     * interrupted, returns without any reply to Unity.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (grantResults.isEmpty()) {
            return
        }
        // Every denial, whether or not it is permanent, ends in the same "107:-1" reply.
        if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
            if (permissions.first() == READ_PERMISSION) {
                // 用户拒绝了读取存储的权限
            }
            //用户点击了“拒绝并不再询问”，永久拒绝了
            if (!ActivityCompat.shouldShowRequestPermissionRationale(
                    this, permissions.first()
                )
            ) {
                val permission: String = permissions.first()

            }
            // 点击拒绝权限
            UnityEventHandler.getInstance().sendResponseToUnity("107:-1")
        } else {
            //用户点击同意
            openGallery()
        }
    }

    /**
     * ACTION_MULTIPLE key events go straight to the player. All others take the normal dispatch
     * path, which reaches onKeyDown and onKeyUp.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        return if (event.action == KeyEvent.ACTION_MULTIPLE) mUnityPlayer.injectEvent(
            event
        ) else super.dispatchKeyEvent(event)
    }

    /**
     * A picked image is sent as "107:/path/to/img.jpg". A cancelled pick, or a path that
     * getRealFilePath cannot resolve, is sent as "107:" with nothing after the colon.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            request_image_code -> {
                // 照片的原始资源地址
                if (resultCode == RESULT_OK && null != data && data.data != null) {
                    UnityEventHandler.getInstance().sendResponseToUnity(
                        "107:" + (getRealFilePath(data.data!!) ?: "")
                    )
                } else {
                    UnityEventHandler.getInstance().sendResponseToUnity("107:")
                }
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        mUnityPlayer.configurationChanged(newConfig)
    }

    /**
     * The current ad is destroyed, the observer is unregistered with the key used in onCreate, and
     * the player is destroyed. Only then does super run and the process get killed, so no state
     * outlives this activity and a relaunch starts a new process.
     */
    override fun onDestroy() {
        if (AdManager.currentAd != null) {
            AdManager.currentAd!!.destroy()
        }

        UnityEventHandler.getInstance().unRegisterObserver(UnityPlayerActivity::class.java.simpleName)

        mUnityPlayer.destroy()
        super.onDestroy()
        Process.killProcess(Process.myPid())
    }

    override fun onGenericMotionEvent(event: MotionEvent): Boolean {
        return mUnityPlayer.injectEvent(event)
    }

    /**
     * The back key reaches BackGestureHelper first and is still injected into the player
     * afterwards, so Unity sees it too.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Android 返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            BackGestureHelper.getInstance().onBackPressed()
        }
        return mUnityPlayer.injectEvent(event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return mUnityPlayer.injectEvent(event)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mUnityPlayer.lowMemory()
    }

    override fun onNewIntent(intent: Intent) {
        // To support deep linking, we need to make sure that the client can get access to
        // the last sent intent. The clients access this through a JNI api that allows them
        // to get the intent set on launch. To update that after launch we have to manually
        // replace the intent with the one caught here.
        setIntent(intent)
        // The new intent is set first, then handed to the player.
        mUnityPlayer.newIntent(intent)
        super.onNewIntent(intent)
        if (PayHelper.isPaying) {
            PayHelper.isPaying = false
            // PayHelper.isPaying is cleared before the reply is sent, so a later onNewIntent does
            // not report the same payment twice; the reply is "106:0" for a subscription and
            // "102:0" otherwise.
            val response = (if (PayHelper.isSubPayment) "106" else "102") + ":0"
            UnityEventHandler.getInstance().sendResponseToUnity(response)
        }
    }

    /**
     * A visible loading dialog is dismissed with state loss allowed, because state may already be
     * saved at this point. pendingLoad records the dismissal, and onResume turns it into a failed
     * reward callback. The player keeps running while AdManager.appOpenShowing is true.
     */
    override fun onPause() {
        if (AdManager.currentAd != null) {
            IronSource.onPause(AdManager.currentAd!!.activity)
        }
        if (LoadingAdDialogFragment.isAdded && LoadingAdDialogFragment.isVisible) {
            AdManager.pendingLoad = true
            LoadingAdDialogFragment.dismissAllowingStateLoss()
        }
        super.onPause()
        if (!AdManager.appOpenShowing) {
            mUnityPlayer.pause()
        }
    }

    override fun onResume() {
        if (AdManager.currentAd != null) {
            IronSource.onResume(AdManager.currentAd!!.activity)
        }
        // The runnable is created once and reused. Removing it before posting keeps at most one
        // copy queued, so every resume restarts the 10000 ms countdown to notifyRewardGranted.
        if (AdManager.loadingDismissTask == null) {
            AdManager.loadingDismissTask =
                Runnable { AdManager.notifyRewardGranted() }
        }
        AdManager.mainHandler.removeCallbacks(AdManager.loadingDismissTask!!)
        AdManager.mainHandler.postDelayed(AdManager.loadingDismissTask!!, 10000L)
        // A dialog dismissed in onPause is answered with sendRewardCallback(false), and the flag
        // is then cleared so the callback fires only once.
        if (AdManager.pendingLoad) {
            AdManager.sendRewardCallback(false)
            AdManager.pendingLoad = false
        }
        super.onResume()
        mUnityPlayer.resume()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return mUnityPlayer.injectEvent(event)
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Only TRIM_MEMORY_RUNNING_CRITICAL is forwarded to the player, and lower trim levels are
        // ignored.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            mUnityPlayer.lowMemory()
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        mUnityPlayer.windowFocusChanged(hasFocus)
    }

    companion object {
        const val NORMAL_PREDICTION_KEY: String = "GalvoBex_Normal_Prediction"
        const val SUBSCRIBE_PREDICTION_KEY: String = "GalvoBex_Subscribe_Prediction"

        const val NORMAL_STATISTIC_CODE: String = "firebase_p001"
        const val SUBSCRIBE_STATISTIC_CODE: String = "firebase_j005"

        /**
         * Request codes that separate picker results from permission results.
         */
        const val request_image_code: Int = 1
        const val request_permission_read: Int = 2 // 读取存储的权限

        const val READ_PERMISSION: String = Manifest.permission.READ_EXTERNAL_STORAGE

        /**
         * Set in onCreate and not cleared anywhere in this class.
         */
        var instance: UnityPlayerActivity? = null

        const val TAG: String = "UnityPlayerActivity"

        /**
         * Registered as the default for both prediction keys. A read that returns it counts as
         * having no prediction and is not uploaded.
         */
        const val DEFAULT_VALUE: String = "unknown"

        @JvmStatic
        fun safedk_FragmentActivity_startActivityForResult(activity: FragmentActivity, intent: Intent?, requestCode: Int) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/FragmentActivity;->startActivityForResult(Landroid/content/Intent;I)V")
            if (intent == null) {
                return
            }
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
