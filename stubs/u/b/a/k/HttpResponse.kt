// Stand-in for the HTTP client library's response: status code and body text.
package u.b.a.k

class HttpResponse(val code: Int, val body: String)
