package lib.sdk.net.volley

import com.android.volley.RequestQueue
import com.android.volley.toolbox.BasicNetwork
import com.android.volley.toolbox.DiskBasedCache
import com.android.volley.toolbox.HurlStack
import com.galvobex.beldafen.GameApplication
import java.io.File

/**
 * The app's one Volley queue, made and started on first use. It is built over HttpURLConnection
 * (HurlStack) so that no Apache HTTP class is needed.
 */
class VolleyClient private constructor() {
    /**
     * A Kotlin lazy is synchronized by default, so only one queue is built and started. It is
     * created on the first getRequestQueue call.
     */
    private val queue: RequestQueue by lazy {
        // The disk cache lives under cacheDir/volley.
        RequestQueue(DiskBasedCache(File(GameApplication.getContext().cacheDir, "volley")), BasicNetwork(HurlStack())).apply { start() }
    }

    fun getRequestQueue(): RequestQueue = queue

    companion object {
        private val instance = VolleyClient()

        @JvmStatic
        fun getInstance(): VolleyClient = instance
    }
}
