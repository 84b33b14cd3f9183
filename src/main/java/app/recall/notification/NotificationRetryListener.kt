package app.recall.notification

import com.android.volley.Response
import com.android.volley.VolleyError
import com.beldafen.recallsdk.notification.NotificationMessageReceiver

/**
 * The time request failed: the receiver's checks run with the device clock.
 */
class NotificationRetryListener(private val receiver: NotificationMessageReceiver) : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError?) {
        // Any failure, a timeout included, falls back to the device clock, so the checks still
        // run.
        receiver.onTimeReady(System.currentTimeMillis())
    }
}
