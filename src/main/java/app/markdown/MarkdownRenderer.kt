package app.markdown

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import android.text.style.URLSpan
import java.util.regex.Pattern
import util.MarkdownUtils

/**
 * Renders the markdown of a controller message as styled text: `code` in a monospace face (its
 * content is left as written), [title](url) as a link in the link colour, **bold** and *italic*
 * (or _italic_); the markers are dropped.
 */
object MarkdownRenderer {

    /** Where the code runs are in the markdown: each one's start and end (exclusive), in pairs. */
    fun computeSpans(markdown: String): List<Int> {
        val spans = ArrayList<Int>()
        val code = MarkdownUtils.CODE.matcher(markdown)
        while (code.find()) {
            spans.add(code.start())
            spans.add(code.end())
        }
        return spans
    }

    fun render(markdown: String, codeSpans: List<Int>, linkColor: Int): SpannableStringBuilder {
        val out = SpannableStringBuilder(markdown)
        // from the last code run back, so the earlier runs keep their places
        var i = codeSpans.size - 2
        while (i >= 0) {
            val start = codeSpans[i]
            val end = codeSpans[i + 1]
            out.replace(end - 1, end, "")
            out.replace(start, start + 1, "")
            out.setSpan(TypefaceSpan("monospace"), start, end - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            i -= 2
        }
        apply(out, MarkdownUtils.HYPERLINK) { text, start, end ->
            val link = text.substring(start, end)
            val middle = link.indexOf("](")
            Pair(link.substring(1, middle), listOf(URLSpan(link.substring(middle + 2, link.length - 1)), ForegroundColorSpan(linkColor)))
        }
        apply(out, MarkdownUtils.BOLD) { text, start, end ->
            Pair(text.substring(start + 2, end - 2), listOf(StyleSpan(Typeface.BOLD)))
        }
        apply(out, MarkdownUtils.ITALIC) { text, start, end ->
            Pair(text.substring(start + 1, end - 1), listOf(StyleSpan(Typeface.ITALIC)))
        }
        return out
    }

    /** Replaces each match outside the code runs by its shown text, with the spans over it. */
    private fun apply(out: SpannableStringBuilder, pattern: Pattern, shown: (String, Int, Int) -> Pair<String, List<Any>>) {
        var from = 0
        while (from <= out.length) {
            val match = pattern.matcher(out.toString())
            if (!match.find(from)) return
            val start = match.start()
            val end = match.end()
            if (inCode(out, start, end)) {
                from = start + 1
                continue
            }
            val (text, spans) = shown(out.toString(), start, end)
            out.replace(start, end, text)
            for (span in spans) out.setSpan(span, start, start + text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            from = start + text.length
        }
    }

    private fun inCode(out: SpannableStringBuilder, start: Int, end: Int): Boolean =
        out.getSpans(0, out.length, TypefaceSpan::class.java).any { out.getSpanStart(it) < end && out.getSpanEnd(it) > start }
}
