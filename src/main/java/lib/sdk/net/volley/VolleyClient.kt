package lib.sdk.net.volley

import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.galvobex.beldafen.GameApplication

/**
 * The app's one Volley queue, made on first use.
 */
class VolleyClient private constructor() {
    private val queue: RequestQueue by lazy { Volley.newRequestQueue(GameApplication.getContext()) }

    fun getRequestQueue(): RequestQueue = queue

    companion object {
        private val instance = VolleyClient()

        @JvmStatic
        fun getInstance(): VolleyClient = instance
    }
}
