package app.accessibility

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.util2.UrlUtils
import com.selvilor.specialtyrx.view.FontableButton
import com.selvilor.specialtyrx.view.FontableEditText
import com.selvilor.specialtyrx.view.FontableTextView
import font.FontCache
import font.FontableViewFactory
import locale.LocaleManager
import java.util.Locale
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Rules of the library-like helpers that the chat views call. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LibraryRulesTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()

    private fun announce(json: String) = getAccessibilityAnnouncement(JSONObject(json), context)

    @Test
    fun structuredContentAnnouncements() {
        // only the first of tooltip, title and text is read
        assertEquals("Text, Tip", announce("""{"type":"text","tooltip":"Tip","text":"Body"}"""))
        // children depth-first; an image without a title is still announced by its type
        assertEquals("Text, A, Image",
            announce("""{"type":"vertical","elements":[{"type":"text","text":"A"},{"type":"image"}]}"""))
        // a button with a link action is announced as a link, not a button
        assertEquals("Pay, Link",
            announce("""{"type":"button","title":"Pay","click":{"actions":[{"type":"link","uri":"u"}]}}"""))
        // a carousel with elements gives only its element count
        assertEquals("2 elements",
            announce("""{"type":"carousel","elements":[{"type":"text","text":"A"},{"type":"text","text":"B"}]}"""))
    }

    @Test
    fun resolveUrlKeepsAbsoluteAndJoinsRelativeToHost() {
        assertEquals("https://a.b/img.png", UrlUtils.resolveUrl("https://x.y/p/q", "https://a.b/img.png"))
        assertEquals("https://x.y/img.png", UrlUtils.resolveUrl("https://x.y/p/q", "img.png"))
        assertEquals("https://x.y/img.png", UrlUtils.resolveUrl("https://x.y", "/img.png"))
        assertEquals("img.png", UrlUtils.resolveUrl(null, "img.png"))
    }

    @Test
    fun containsUrlFindsAWebAddressAnywhereInTheText() {
        assertTrue(UrlUtils.containsUrl("see https://example.com/p?q=1 please"))
        assertTrue(UrlUtils.containsUrl("www.example.com"))
        assertFalse(UrlUtils.containsUrl("no link here, call 555-0100"))
        assertFalse(UrlUtils.containsUrl(null))
    }

    @Test
    fun fontCacheKeepsOneTypefacePerAssetAndNoneForAMissingOne() {
        val bold = FontCache.loadTypeface("fonts/Roboto-Bold.ttf", context)
        assertNotNull(bold)
        assertSame(bold, FontCache.loadTypeface("fonts/Roboto-Bold.ttf", context))
        assertNull(FontCache.loadTypeface("fonts/missing.ttf", context))
    }

    @Test
    fun fontableViewFactoryReplacesOnlyTextViewsButtonsAndEditTexts() {
        val factory = FontableViewFactory()
        val attrs = Robolectric.buildAttributeSet().build()
        assertTrue(factory.onCreateView("TextView", context, attrs) is FontableTextView)
        assertTrue(factory.onCreateView("Button", context, attrs) is FontableButton)
        // only the EditText tag is matched ignoring case
        assertTrue(factory.onCreateView("edittext", context, attrs) is FontableEditText)
        assertNull(factory.onCreateView("textview", context, attrs))
        assertNull(factory.onCreateView("ImageView", context, attrs))
    }

    @Test
    fun localeManagerFollowsTheDefaultLocale() {
        val saved = Locale.getDefault()
        try {
            Locale.setDefault(Locale.CANADA_FRENCH)
            assertEquals("fr-CA", LocaleManager.getInstance().locale)
            assertEquals("fr", LocaleManager.getInstance().language)
        } finally {
            Locale.setDefault(saved)
        }
    }
}
