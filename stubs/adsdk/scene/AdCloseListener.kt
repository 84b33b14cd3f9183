// Stand-in for the ad SDK's close button listener: a click on the ad's close view dismisses its dialog.
package adsdk.scene

import android.util.Log
import android.view.View

class AdCloseListener(private val adDialog: AdDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        Log.d("Ads", "AdCloseListener: close clicked")
        adDialog.dismiss()
    }
}
