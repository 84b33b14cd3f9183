package app.recall.config

import android.content.Context
import android.net.Uri
import app.bootstrap.printMsg
import app.game.sdk.util.AppContext
import com.android.volley.toolbox.ImageRequest
import com.android.volley.toolbox.JsonObjectRequest
import com.galvobex.beldafen.GameApplication
import com.galvobex.beldafen.R
import lib.sdk.net.volley.VolleyClient
import org.json.JSONObject
import shared.sdk.recall.config.RecallConfig

/**
 * Asks the recall config service (string resource recall_config_url) for the settings of the
 * current AppContext.config, sent as the query parameters cid, productId, buyChannel, userFrom,
 * packageId, firstStartTime and isRelease.
 *
 * The answer is a JSON object; each field below that is present is stored in PrefsStore, a
 * missing one leaves the stored value as it is:
 * ```
 * {
 *   "notification_switch": true,        // Boolean -> key_notification_switch
 *   "mini_switch": true,                // Boolean -> key_mini_switch
 *   "notification_start_time": 9,       // Int, local hour before which nothing is shown -> key_notification_start_time
 *   "notification_logic": 1,            // Int, 1 or 2 -> key_notification_logic
 *   "notification_data": [              // Array, stored as its JSON text -> key_notification_data
 *     {"title": "...", "content": "...", "ordinal": "1", "circle": "1", "push_time": 24}
 *   ],
 *   "start_text": "START",              // String -> key_start_text
 *   "later_text": "LATER",              // String -> key_later_text
 *   "mini_style": 1,                    // Int, 1 or 2 -> key_mini_style
 *   "mini_gravity": 48,                 // Int, an android.view.Gravity value -> key_mini_gravity
 *   "mini_image": "http://..."          // String, style two's image, loaded with Volley -> RecallConfig.miniBitmap
 * }
 * ```
 * On an error the failure is logged and nothing changes.
 */
class RemoteConfigLoader private constructor(private val context: Context) {

    fun fetchConfig() {
        // Nothing is asked before AppContext.start has given a config.
        val config = AppContext.config ?: return
        // Nulls go as empty strings, so every parameter is always present.
        val url = Uri.parse(context.getString(R.string.recall_config_url)).buildUpon()
                .appendQueryParameter("cid", config.cid.toString())
                .appendQueryParameter("productId", config.productId.toString())
                .appendQueryParameter("buyChannel", config.buyChannel.orEmpty())
                .appendQueryParameter("userFrom", config.userFrom.toString())
                .appendQueryParameter("packageId", config.packageId.orEmpty())
                .appendQueryParameter("firstStartTime", config.firstStartTime.toString())
                .appendQueryParameter("isRelease", config.isRelease.toString())
                .build().toString()
        val request = JsonObjectRequest(url, null, { save(it) }) {
            "recall config request failed: $it".printMsg()
        }
        VolleyClient.getInstance().getRequestQueue().add(request)
    }

    private fun save(answer: JSONObject) {
        val editor = PrefsStore.getInstance().prefs.edit()
        // has() comes first because optBoolean alone would store false for a missing field.
        if (answer.has("notification_switch")) {
            editor.putBoolean("key_notification_switch", answer.optBoolean("notification_switch"))
        }
        if (answer.has("mini_switch")) {
            editor.putBoolean("key_mini_switch", answer.optBoolean("mini_switch"))
        }
        if (answer.has("notification_start_time")) {
            // A present value that is not a number stores 0.
            editor.putInt("key_notification_start_time", answer.optInt("notification_start_time"))
        }
        if (answer.has("notification_logic")) {
            // A present value that is not a number stores 1.
            editor.putInt("key_notification_logic", answer.optInt("notification_logic", 1))
        }
        // Only a real array is stored; a field of another type is skipped like a missing one.
        answer.optJSONArray("notification_data")?.let {
            editor.putString("key_notification_data", it.toString())
        }
        if (answer.has("start_text")) {
            editor.putString("key_start_text", answer.optString("start_text"))
        }
        if (answer.has("later_text")) {
            editor.putString("key_later_text", answer.optString("later_text"))
        }
        if (answer.has("mini_style")) {
            editor.putInt("key_mini_style", answer.optInt("mini_style", 1))
        }
        if (answer.has("mini_gravity")) {
            editor.putInt("key_mini_gravity", answer.optInt("mini_gravity"))
        }
        // An empty or missing mini_image leaves the current bitmap; the image loads on its own and
        // may arrive after load has run.
        if (answer.optString("mini_image").isNotEmpty()) {
            // Zero width and height keep the image at full size.
            val image = ImageRequest(answer.optString("mini_image"), { RecallConfig.getInstance().miniBitmap = it }, 0, 0, null, null) {
                "recall mini image request failed: $it".printMsg()
            }
            VolleyClient.getInstance().getRequestQueue().add(image)
        }
        // All fields go in one apply, so a reader sees none or all of them.
        editor.apply()
        // Runs after apply, whose values are already in memory, so load reads this answer.
        RecallConfig.getInstance().load()
    }

    companion object {
        private var instance: RemoteConfigLoader? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context?): RemoteConfigLoader {
            // The first caller's context wins; later contexts are ignored, and only the
            // application context is kept.
            return instance ?: RemoteConfigLoader((context ?: GameApplication.getContext()).applicationContext)
                    .also { instance = it }
        }
    }
}
