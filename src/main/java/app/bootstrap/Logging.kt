package app.bootstrap

import android.util.Log

/**
 * The app's one log call.
 */
fun String.printMsg() {
    // Always at debug level and under one fixed tag, so filter by that tag.
    Log.d("GalvoBex", this)
}
