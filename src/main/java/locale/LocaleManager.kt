package locale

import java.util.Locale

/**
 * The locale the messaging SDK reports to its server and analytics: the device's default locale.
 */
class LocaleManager {
    /** BCP47 tag of the default locale, e.g. "en-US". */
    val locale: String get() = Locale.getDefault().toLanguageTag()

    /** Language code of the default locale, e.g. "en". */
    val language: String get() = Locale.getDefault().language

    companion object {
        private val instance = LocaleManager()

        @JvmStatic
        fun getInstance(): LocaleManager = instance
    }
}
