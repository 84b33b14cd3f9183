// Stand-in for the HTTP client library's result callback: told the response, or the error that ended the request.
package u.b.a

import u.b.a.k.HttpResponse

interface HttpCallback {
    /** Any answer from the server, whatever its status code. */
    fun onResponse(response: HttpResponse)

    /** No answer: the last try failed (or the request could not be made). */
    fun onError(e: Exception)
}
