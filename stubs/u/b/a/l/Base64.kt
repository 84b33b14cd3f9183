// Stand-in for the HTTP client library's Base64 helper, over java.util.Base64.
package u.b.a.l

object Base64 {
    /** URL-safe alphabet ('-' and '_'), no padding, no line breaks. */
    @JvmStatic
    fun encodeBase64URLSafeString(data: ByteArray): String =
        java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(data)

    /**
     * Decodes standard or URL-safe Base64, with or without padding; whitespace is skipped.
     * Throws IllegalArgumentException for text that is not Base64.
     */
    @JvmStatic
    fun decodeBase64(text: String): ByteArray {
        val normalized = text.filterNot { it.isWhitespace() }.replace('-', '+').replace('_', '/')
        return java.util.Base64.getDecoder().decode(normalized)
    }
}
