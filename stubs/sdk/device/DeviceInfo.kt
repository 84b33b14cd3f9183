// Stand-in for the device/app info utility: every value is read from Android at the time of the call.
package sdk.device

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.provider.Settings
import java.util.Locale

object DeviceInfo {

    /** Settings.Secure.ANDROID_ID, "" when the system gives none. */
    @JvmStatic
    fun getDeviceId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /**
     * The advertising id comes from Google Play services, which this build does not have, so
     * there is no id to give: always "".
     */
    @JvmStatic
    fun getAdvertisingId(context: Context): String = ""

    @JvmStatic
    fun getOsVersion(context: Context): String = Build.VERSION.RELEASE ?: ""

    @JvmStatic
    fun getModel(context: Context): String = Build.MODEL ?: ""

    @JvmStatic
    fun getBrand(context: Context): String = Build.BRAND ?: ""

    /** Country code of the default locale (e.g. "US"), "" when the locale has none. */
    @JvmStatic
    fun getCountry(context: Context): String = Locale.getDefault().country

    /** Language code of the default locale (e.g. "en"). */
    @JvmStatic
    fun getLanguage(context: Context): String = Locale.getDefault().language

    /** versionName of this package, "" when unknown. */
    @JvmStatic
    fun getVersionName(context: Context): String = packageInfo(context)?.versionName ?: ""

    /** versionCode of this package, 0 when unknown. */
    @JvmStatic
    fun getVersionCode(context: Context): Int {
        val info = packageInfo(context) ?: return 0
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            info.longVersionCode.toInt()
        } else {
            @Suppress("DEPRECATION")
            info.versionCode
        }
    }

    /** Package name of the app that installed this one, "" if none (e.g. installed by adb). */
    @JvmStatic
    fun getChannel(context: Context): String {
        val pm = context.packageManager
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                pm.getInstallSourceInfo(context.packageName).installingPackageName ?: ""
            } else {
                @Suppress("DEPRECATION")
                pm.getInstallerPackageName(context.packageName) ?: ""
            }
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        } catch (e: IllegalArgumentException) {
            ""
        }
    }

    /** "1" when animations are on (animator duration scale not 0), "0" when they are off. */
    @JvmStatic
    fun getAnimationFlag(context: Context): String {
        val scale = Settings.Global.getFloat(
            context.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f
        )
        return if (scale != 0f) "1" else "0"
    }

    /**
     * "WIFI", "MOBILE", "ETHERNET" or "OTHER" for the active network, "" when there is none or
     * the network state cannot be read.
     */
    @JvmStatic
    fun getNetworkType(context: Context): String {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return ""
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val network = cm.activeNetwork ?: return ""
                val caps = cm.getNetworkCapabilities(network)
                if (caps != null) {
                    return when {
                        caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WIFI"
                        caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "MOBILE"
                        caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ETHERNET"
                        else -> "OTHER"
                    }
                }
            }
            // Before API 23, or when no capabilities are reported for the active network.
            @Suppress("DEPRECATION")
            val info = cm.activeNetworkInfo
            @Suppress("DEPRECATION")
            if (info == null || !info.isConnected) return ""
            @Suppress("DEPRECATION")
            return when (info.type) {
                ConnectivityManager.TYPE_WIFI -> "WIFI"
                ConnectivityManager.TYPE_MOBILE -> "MOBILE"
                ConnectivityManager.TYPE_ETHERNET -> "ETHERNET"
                else -> "OTHER"
            }
        } catch (e: SecurityException) {
            // ACCESS_NETWORK_STATE not granted.
            return ""
        }
    }

    private fun packageInfo(context: Context): PackageInfo? =
        try {
            context.packageManager.getPackageInfo(context.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
}
