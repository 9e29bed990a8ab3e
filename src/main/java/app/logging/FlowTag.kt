package app.logging

/**
 * The flow a log line belongs to; the logger folds its label into the tag as "tag::label".
 */
enum class FlowTag(private val label: String) {
    LOGIN("LOGIN"),
    DIALOGS("DIALOGS"),
    QUICK_REPLIES("QUICK_REPLIES");

    fun label(): String = label
}
