package app.core.common.util

object StringUtils {
    /**
     * Appends a and b to builder and returns its whole text; a null is appended as "null", as
     * StringBuilder does.
     */
    @JvmStatic
    fun appendAndBuild(builder: StringBuilder, a: String?, b: String?): String {
        // The builder keeps the appended text, so a reused builder grows across calls.
        builder.append(a).append(b)
        return builder.toString()
    }
}
