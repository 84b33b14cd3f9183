/*
 * Full-screen, non-cancelable loading dialog shown while an ad loads, declared as an object so one
 * instance is reused. When its activity is created, a 10-second timeout is posted. The back key
 * and the timeout both send "103:0" to Unity and dismiss the dialog, and any dismissal removes the
 * pending timeout.
 */
package com.galvobex.beldafen.ads

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.galvobex.beldafen.R
import com.galvobex.beldafen.unityevent.UnityEventHandler

object LoadingAdDialogFragment : DialogFragment() {

    private val mHandler = Handler(Looper.getMainLooper())

    // Gives up waiting for the ad once the timeout has passed
    private val mRunnable = Runnable {
        Toast.makeText(activity, getString(R.string.ad_network_loading_error_text), Toast.LENGTH_SHORT).show()
        UnityEventHandler.getInstance().sendResponseToUnity("103:0")
        if (isVisible && isAdded) {
            dismissAllowingStateLoss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.fullScreenDialog)
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fullscreen_loading_ad_layout, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        dialog?.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE
        // Back is always consumed: it dismisses only when the dialog is shown, but it always sends
        // the response to Unity.
        dialog?.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (isVisible && isAdded) {
                    dismissAllowingStateLoss()
                }
                UnityEventHandler.getInstance().sendResponseToUnity("103:0")
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }
        // Because the object is a single instance, each showing posts the same runnable again, and
        // onDismiss removes it.
        mHandler.postDelayed(mRunnable, 10000)
        super.onActivityCreated(savedInstanceState)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        mHandler.removeCallbacks(mRunnable)
    }
}
