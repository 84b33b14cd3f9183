// Stand-in for the HTTP client library's request method: toString() gives the method name sent on the wire.
package u.b.a

enum class HttpMethod {
    GET,
    POST,
}
