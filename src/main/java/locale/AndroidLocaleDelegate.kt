package locale

import android.os.LocaleList
import android.util.Log
import androidx.compose.ui.text.intl.PlatformLocaleDelegate
import sync.LockObject
import sync.MonitorFactory
import java.util.Locale

/**
 * A locale provider delegate for the Android platform.
 *
 * The [a] method delegates Locale creation to [Locale.forLanguageTag] function
 * The [getCurrent] method collects current preferred and secondary locales.
 */
class AndroidLocaleDelegate : PlatformLocaleDelegate {
    private var cachedLocales: LocaleListState? = null
    private var localeList: LocaleList? = null
    private val lock: LockObject = MonitorFactory.create()

    /**
     * Locale.forLanguageTag does not throw on malformed input; it returns a locale whose tag is
     * "und", so this log is the only sign that the tag was rejected.
     */
    override fun a(langTag: String): Locale = Locale.forLanguageTag(langTag).apply {
        if (toLanguageTag() == "und") {
            Log.e(LocaleLogTags.tag(), "The language tag $langTag is not well-formed. Locale is resolved to Undetermined. Note that underscore '_' is not a valid subtag delimiter and must be replaced with '-'.")
        }
    }

    override fun getCurrent(): LocaleListState {
        // The list is read outside the lock so the system call does not hold it up.
        val newLocaleList = LocaleList.getDefault()

        // The lock keeps cachedLocales and localeList updated as one pair, so the list and the
        // state built from it always match.
        return synchronized(lock) {
            // Rebuild only when the system hands out a different list instance
            if (cachedLocales == null || newLocaleList !== localeList) {
                localeList = newLocaleList
                LocaleListState(
                    (0 until newLocaleList.size()).map { LocaleItem(newLocaleList[it]) }
                ).also { cachedLocales = it }
            } else {
                cachedLocales!!
            }
        }
    }
}
