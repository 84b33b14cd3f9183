package lib.game.app.ads

import android.app.Activity
import android.content.Intent
import app.ads.AdManager
import com.beldafen.advertisingsdk.view.AdsTestView
import com.galvobex.beldafen.unityevent.UnityEventHandler
import shared.sdk.ads.manager.AdsManager

/**
 * The back-key gesture opens the ad debug screen, once at a time, with the current ad and buyer
 * states on its switches.
 */
class AdInputListener {
    /**
     * Without the flag check a second gesture would stack another debug screen on top. The flag is
     * set before the start, so a gesture during the launch is also dropped.
     */
    fun onGesture(activity: Activity) {
        val manager = AdsManager.getInstance()
        if (manager.testViewShowing) return
        manager.testViewShowing = true
        // Ad_Switch is the inverse of AdManager.isAdDisabled(), so true means ads are on.
        activity.startActivity(Intent(activity, AdsTestView::class.java)
            .putExtra("Ad_Switch", !AdManager.isAdDisabled())
            .putExtra("Buy_Switch", UnityEventHandler.getInstance().IsTargetBridge()))
    }
}
