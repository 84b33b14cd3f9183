// Stand-in for the HTTP client library's request and its builder.
package u.b.a.j

import u.b.a.HttpMethod

/** The request is sent to [url] + [path]. Timeouts are in milliseconds. */
class HttpRequest private constructor(
    val url: String,
    val method: HttpMethod,
    val path: String,
    val connectTime: Int,
    val retryNum: Int,
    val headers: Map<String, String>,
    val content: String,
) {
    class Builder {
        private var url: String = ""
        var method: HttpMethod = HttpMethod.GET
        var path: String = ""
        var connectTime: Int = 15000
        /** How many times the request is tried in all when it fails with an IOException (at least once). */
        var retryNum: Int = 1
        val headers: MutableMap<String, String> = LinkedHashMap()
        var content: String = ""

        fun url(url: String): Builder {
            this.url = url
            return this
        }

        fun build(): HttpRequest =
            HttpRequest(url, method, path, connectTime, retryNum, LinkedHashMap(headers), content)
    }

    override fun toString(): String = "$method $url$path"
}
