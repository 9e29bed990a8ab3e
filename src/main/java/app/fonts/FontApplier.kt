package app.fonts

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView
import app.logging.Logger

/**
 * Applies the font named by a view's font_name attribute: the font file of that name in the
 * app's assets. A missing attribute or file keeps the view's typeface.
 */
object FontApplier {
    @JvmStatic
    fun apply(view: TextView, context: Context, attrs: AttributeSet?, styleable: IntArray, fontNameIndex: Int) {
        if (attrs == null) return
        val values = context.obtainStyledAttributes(attrs, styleable)
        try {
            val fontName = values.getString(fontNameIndex)
            if (!fontName.isNullOrEmpty()) {
                view.typeface = Typeface.createFromAsset(context.assets, fontName)
            }
        } catch (e: RuntimeException) {
            Logger.warningWithThrowable("FontApplier", "Font not applied", e)
        } finally {
            values.recycle()
        }
    }
}
