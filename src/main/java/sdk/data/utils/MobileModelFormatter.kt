package sdk.data.utils

/** Text helpers for the mobile models' toString dumps. */
object MobileModelFormatter {
    /** Indents every line of s by n spaces. */
    fun indent(s: String, n: Int = 2): String {
        val pad = " ".repeat(n)
        return s.lines().joinToString("\n") { pad + it }
    }

    /** Joins the non-blank parts with " | ". */
    fun joinCompact(vararg parts: String?): String =
        parts.filterNot { it.isNullOrBlank() }.joinToString(" | ")
}
