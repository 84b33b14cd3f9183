// Stand-in for the HTTP client library's task: one request with the callback that gets its result.
package u.b.a.f

import u.b.a.HttpCallback
import u.b.a.j.HttpRequest

class RequestTask(val request: HttpRequest, val callback: HttpCallback)
