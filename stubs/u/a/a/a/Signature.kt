// Stand-in for the request-signing helper: HMAC-SHA256 over method, path, query and body, keyed by the secret.
package u.a.a.a

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object Signature {
    private const val ALGORITHM = "HmacSHA256"

    /**
     * Signs "method\npath\nquery\nbody" (UTF-8) with HMAC-SHA256 keyed by [secret] and returns the
     * MAC as URL-safe Base64 without padding. An empty secret is not a key: SecretKeySpec throws
     * IllegalArgumentException, which goes to the caller.
     */
    @JvmStatic
    fun sign(method: String, path: String, query: String, secret: String, body: String): String {
        val mac = Mac.getInstance(ALGORITHM)
        mac.init(SecretKeySpec(secret.toByteArray(Charsets.UTF_8), ALGORITHM))
        val message = method + "\n" + path + "\n" + query + "\n" + body
        val digest = mac.doFinal(message.toByteArray(Charsets.UTF_8))
        return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(digest)
    }
}
