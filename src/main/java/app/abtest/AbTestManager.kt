package app.abtest

import adsdk.AdConfig
import android.net.Uri
import app.ads.AdManager
import app.bootstrap.printMsg
import app.prefs.PrefsDelegate
import com.android.volley.toolbox.JsonObjectRequest
import com.galvobex.beldafen.GameApplication
import com.galvobex.beldafen.R
import lib.sdk.net.volley.VolleyClient
import org.json.JSONArray
import org.json.JSONObject
import sdk.device.DeviceInfo

/**
 * The game's A/B data: each id's answer is kept as a JSON array under "key_event_data<id>", which
 * GetABDataByIdBridge hands to the game. The service answers one JSON object with an array per
 * requested id, e.g. {"772":[{"ad_finish_show":5,"ad_split":100}]}.
 */
object AbTestManager {
    /**
     * Ids asked for on every request and stored from every answer; 772 also carries the ad config
     * that adConfig reads.
     */
    private val ids = intArrayOf(728, 929, 930, 931, 772)

    fun requestConfig() {
        val context = GameApplication.getContext()
        // The ids go as one comma-joined value, e.g. "728,929,930,931,772"; the builder encodes
        // each value.
        val url = Uri.parse(context.getString(R.string.ab_url)).buildUpon()
            .appendQueryParameter("ids", ids.joinToString(","))
            .appendQueryParameter("cid", context.getString(R.string.cid))
            .appendQueryParameter("did", DeviceInfo.getDeviceId(context))
            .build().toString()
        VolleyClient.getInstance().getRequestQueue().add(JsonObjectRequest(url, null, { onAnswer(it) }) {
            // Offline or refused: the stored data stays as it is.
            "A/B request failed: ${it.message}".printMsg()
        })
    }

    fun onAnswer(answer: JSONObject) {
        for (id in ids) {
            // An id missing from the answer keeps its earlier stored array instead of being
            // cleared.
            val data = answer.optJSONArray(id.toString()) ?: continue
            var eventData: String by PrefsDelegate("key_event_data$id", "")
            eventData = data.toString()
        }
        // Runs after all ids are stored, so a 772 in this answer is applied at once; without one,
        // the stored config is applied again.
        adConfig()?.let { AdManager.applyAdConfig(it) }
    }

    /**
     * The value of key in the first entry stored for id, or the default when there is none.
     */
    fun getAbValue(id: Int, key: String, default: Int): String {
        val eventData: String by PrefsDelegate("key_event_data$id", "")
        val entry = try {
            // Stored text that is not a JSON array gives no entry and so the default.
            JSONArray(eventData).optJSONObject(0)
        } catch (e: Exception) {
            null
        }
        // An empty string counts as missing, so it also gives the default, e.g. "-1".
        return entry?.optString(key)?.takeIf { it.isNotEmpty() } ?: default.toString()
    }

    /**
     * The stored ad config of id 772, null until the service has answered it.
     */
    fun adConfig(): AdConfig? {
        val split = getAbValue(772, "ad_split", -1).toLongOrNull() ?: -1L
        val finishShow = getAbValue(772, "ad_finish_show", -1).toIntOrNull() ?: -1
        // A negative split or finish count, including the -1 default, means no config.
        return if (split < 0 || finishShow < 0) null else AdConfig(split, finishShow)
    }
}
