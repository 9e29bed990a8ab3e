/*
 * A text view that applies a font from layout attributes. The constructors that receive an
 * AttributeSet hand it to FontApplier with the CustomTextView styleable and its font_name index.
 * The context-only constructor never reaches FontApplier, so views built in code keep whatever
 * typeface the superclass gives them.
 */
package com.evdedex.lpdatepicker.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.selvilor.specialtyrx.R
import app.fonts.FontApplier

class CustomTextView : AppCompatTextView {

    constructor(context: Context) : super(context) {

    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyFont(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        applyFont(context, attrs)
    }

    private fun applyFont(context: Context, attrs: AttributeSet?) {
        FontApplier.apply(
            this,
            context,
            attrs,
            R.styleable.CustomTextView,
            R.styleable.CustomTextView_font_name
        )

    }
}
