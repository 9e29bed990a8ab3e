package app.accessibility

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.util2.UrlUtils
import font.FontCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Rules of the library-like helpers that the chat views call. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LibraryRulesTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()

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
}
