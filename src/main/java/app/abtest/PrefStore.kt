package app.abtest

import app.prefs.PrefsDelegate

/**
 * The game's stored flags and values, in the app's private preferences file.
 */
object PrefStore {
    var removeAd by PrefsDelegate("remove_ad", false)
    var hasSubscribe by PrefsDelegate("has_subscribe", false)
    var historySubscriber by PrefsDelegate("history_subscriber", false)
    var firstUseBuySdk by PrefsDelegate("first_use_buy_sdk", false)
    /**
     * 0 here means no version has been stored yet.
     */
    var versionCode by PrefsDelegate("version_code", 0)
    var firstStartAppTime by PrefsDelegate("first_start_app_time", 0L)
    var hasUploadUserStay by PrefsDelegate("has_upload_user_stay", false)

    /**
     * Subscription orders that did not reach the backend, each a JSON object, joined by '#'.
     */
    var subscribeInfo2 by PrefsDelegate("subscribe_info", "")
    var hasUpload28 by PrefsDelegate("has_upload_28", false)
    var firstStartState by PrefsDelegate("first_start_state", false)
    /**
     * The only flag that starts true; it reads true until something stores false.
     */
    var firstStartApp by PrefsDelegate("first_start_app", true)

    /**
     * There is only this one object; this accessor lets callers use the getInstance() style.
     */
    fun getInstance(): PrefStore = this
}
