// Stand-in for the statistics upload client: logs each record with its type instead of uploading it.
package sdk.stats

import android.content.Context
import android.util.Log

class StatsClient private constructor() {

    /** Logs `type=<type> <record>` under the tag "Stats". */
    fun upload(record: String, type: Int) {
        Log.i(TAG, "type=$type $record")
    }

    companion object {
        private const val TAG = "Stats"

        @Volatile
        private var instance: StatsClient? = null

        /** One client per process. */
        @JvmStatic
        fun getInstance(context: Context): StatsClient =
            instance ?: synchronized(this) {
                instance ?: StatsClient().also { instance = it }
            }
    }
}
