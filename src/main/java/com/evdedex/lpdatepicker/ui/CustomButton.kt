/*
 * A button that applies a font from layout attributes. The two- and three-argument constructors
 * pass their AttributeSet to FontApplier, along with the CustomTextView styleable and its
 * font_name index. The context-only constructor, used when the view is built in code, never calls
 * FontApplier.
 */
package com.evdedex.lpdatepicker.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import com.selvilor.specialtyrx.R
import app.fonts.FontApplier

class CustomButton : AppCompatButton {

    constructor(context: Context) : super(context) {

    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyFont(context, attrs)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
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
