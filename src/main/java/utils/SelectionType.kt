package utils

/**
 * Whether the date picker selects one date or a range.
 */
enum class SelectionType {
    SINGLE,
    RANGE
}
