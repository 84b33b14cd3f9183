package app.recall.notification

import com.android.volley.Response
import com.beldafen.recallsdk.notification.NotificationMessageReceiver
import org.json.JSONObject

/**
 * The time server's answer: its "currentTime" (ms) drives the receiver's checks; an answer
 * without it falls back to the device clock.
 */
class TimeSyncListener(private val receiver: NotificationMessageReceiver) : Response.Listener<JSONObject> {
    override fun onResponse(response: JSONObject?) {
        // A null answer, a missing currentTime or a non-number one all use the device clock.
        receiver.onTimeReady(response?.optLong("currentTime", System.currentTimeMillis()) ?: System.currentTimeMillis())
    }
}
