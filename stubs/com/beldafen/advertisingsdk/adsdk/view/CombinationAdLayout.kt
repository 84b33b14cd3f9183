// Stand-in for the ad SDK's scene-ad layout view: the root of adsdk_scene_ad_layout_style_one; bindAd puts a blank ad view naming the ad under its own children.
package com.beldafen.advertisingsdk.adsdk.view

import adsdk.pool.item.AdItem
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

class CombinationAdLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /** [options] is unused here (callers pass null); [leaveId] is the id of the view that leads into the ad. */
    fun bindAd(item: AdItem, options: Any?, parent: ViewGroup, leaveId: Int) {
        val adView = TextView(context).apply {
            text = "Ad ${item.id}: ${item.payload()}"
            gravity = Gravity.CENTER
        }
        // Index 0 keeps the layout's own children (enter, close) above the ad.
        addView(adView, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        Log.d("Ads", "CombinationAdLayout bound $item, leave view ${if (findViewById<android.view.View>(leaveId) != null) "found" else "missing"}")
    }
}
