package locale

import java.util.Locale

/**
 * Mimics the Java [Locale].
 * It encapsulates the Java locale object and provides its language tag.
 * @param locale wrapped locale object
 */

class LocaleItem(
    val locale: Locale
) {
    constructor(languageTag: String) : this(
        LocaleResolver.instance().a(languageTag)
    )

    /**
     * BCP47 language tag representing this locale.
     *
     * Note that this is a BCP47 tag which uses '-' (hyphen) as the delimiter.
     */
    val languageTag: String get() = LocaleFormatter.format(locale)

    companion object
    /**
     * Determines if the specified object is "equal to" this one.
     */
    override fun equals(other: Any?): Boolean {
        return if (other == null) {
            false
        } else if (other is LocaleItem && this === other) {
            true
        } else if (other is LocaleItem) {
            languageTag == other.languageTag
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        return languageTag.hashCode()
    }

    override fun toString(): String = languageTag
}
