/*
 * A text view that hands its inflation attributes, with the CustomTextView styleable and its
 * font_name index, to FontApplier.apply.
 */
package com.evdedex.lpappointmentscheduler.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.selvilor.specialtyrx.R
import app.fonts.FontApplier

class CustomTextView : AppCompatTextView {
    /**
     * The code-only constructor has no attributes, so FontApplier is never called and the view
     * keeps its default typeface.
     */
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyFont(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        applyFont(context, attrs)
    }

    private fun applyFont(context: Context, attrs: AttributeSet?) {
        FontApplier.apply(this, context, attrs, R.styleable.CustomTextView, R.styleable.CustomTextView_font_name)
    }
}
