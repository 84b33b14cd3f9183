// Stand-in for the HTTP client library's client: runs each request with HttpURLConnection on a worker thread.
package u.b.a

import android.util.Log
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import u.b.a.f.RequestTask
import u.b.a.j.HttpRequest
import u.b.a.k.HttpResponse

class HttpClient private constructor() {

    private val threadCount = AtomicInteger()
    private val executor: ExecutorService = Executors.newCachedThreadPool { r ->
        Thread(r, "HttpClient-" + threadCount.incrementAndGet()).apply { isDaemon = true }
    }

    /**
     * Sends the task's request on a worker thread and reports to its callback on that thread:
     * onResponse for any status code, onError when the last try ends in an IOException or the
     * request cannot be made. An IOException is retried, up to retryNum tries in all.
     */
    fun execute(task: RequestTask) {
        executor.execute { run(task) }
    }

    private fun run(task: RequestTask) {
        val request = task.request
        val tries = maxOf(1, request.retryNum)
        var response: HttpResponse? = null
        var error: Exception? = null
        for (attempt in 1..tries) {
            try {
                response = send(request)
                error = null
                break
            } catch (e: IOException) {
                Log.d(TAG, "$request: try $attempt of $tries failed: $e")
                error = e
            } catch (e: RuntimeException) {
                // Not a network failure (e.g. a bad method or header): trying again cannot help.
                error = e
                break
            }
        }
        try {
            if (response != null) {
                Log.d(TAG, "$request -> ${response.code}")
                task.callback.onResponse(response)
            } else {
                Log.d(TAG, "$request failed: $error")
                task.callback.onError(error ?: IOException("no response"))
            }
        } catch (t: Throwable) {
            Log.w(TAG, "$request: callback threw", t)
        }
    }

    private fun send(request: HttpRequest): HttpResponse {
        val connection = URL(request.url + request.path).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = request.method.name
            connection.connectTimeout = request.connectTime
            // The read timeout is not set by the caller; the connect timeout bounds it too so a
            // silent server cannot hold the worker forever.
            connection.readTimeout = request.connectTime
            connection.useCaches = false
            for ((name, value) in request.headers) {
                connection.setRequestProperty(name, value)
            }
            if (request.method == HttpMethod.POST) {
                val body = request.content.toByteArray(Charsets.UTF_8)
                connection.doOutput = true
                connection.setFixedLengthStreamingMode(body.size)
                connection.outputStream.use { it.write(body) }
            }
            val code = connection.responseCode
            val stream: InputStream? = if (code >= 400) connection.errorStream else connection.inputStream
            val text = stream?.use { String(it.readBytes(), Charsets.UTF_8) } ?: ""
            return HttpResponse(code, text)
        } finally {
            connection.disconnect()
        }
    }

    companion object {
        private const val TAG = "HttpClient"

        private val client by lazy { HttpClient() }

        @JvmStatic
        fun getInstance(): HttpClient = client
    }
}
