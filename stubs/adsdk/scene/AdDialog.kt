// Stand-in for the ad SDK's scene-ad dialog: shows the bound ad layout full screen; its dismissal reports the item's close.
package adsdk.scene

import adsdk.pool.item.AdItem
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.util.Log
import android.view.ViewGroup
import android.widget.FrameLayout
import com.beldafen.advertisingsdk.adsdk.view.CombinationAdLayout

class AdDialog(activity: Activity) :
    Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen), DialogInterface.OnDismissListener {

    lateinit var item: AdItem
    lateinit var layout: CombinationAdLayout

    /** The dialog's content; the ad layout is inflated against it and put into it. */
    val parent: ViewGroup = FrameLayout(context)

    fun showDialog() {
        if (layout.parent == null) parent.addView(layout)
        setContentView(parent)
        show()
        Log.d("Ads", "AdDialog shown: $item")
    }

    override fun onDismiss(dialog: DialogInterface) {
        Log.d("Ads", "AdDialog dismissed: $item")
        item.onClosed()
    }
}
