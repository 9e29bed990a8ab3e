/*
 * Three visibility states; parse maps the exact uppercase names, and anything else, null included,
 * becomes UNKNOWN.
 */
package app.chat

enum class ViewVisibility {
    UNKNOWN,
    VISIBLE,
    HIDDEN;

    companion object {
        fun parse(name: String?): ViewVisibility = when (name) {
            "VISIBLE" -> VISIBLE
            "HIDDEN" -> HIDDEN
            else -> UNKNOWN
        }
    }
}
