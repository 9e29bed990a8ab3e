/*
 * An EditText whose constructors each apply a font from layout attributes through
 * UiUtils.applyFontFromAttributes, with the same styleable as FontableTextView.
 */
package com.selvilor.specialtyrx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.selvilor.specialtyrx.Styleables;
import com.selvilor.specialtyrx.utils.UiUtils;

public class FontableEditText extends EditText {

    public FontableEditText(final Context context) {
        super(context);
        applyFont(context, null);
    }

    public FontableEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        applyFont(context, attrs);
    }

    public FontableEditText(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        applyFont(context, attrs);
    }

    /**
     * Final, so the constructors always run this version; the one-argument constructor passes null
     * attrs.
     */
    public final void applyFont(final Context context, final AttributeSet attrs) {
        UiUtils.applyFontFromAttributes(this, context, FontableEditText.class, attrs, Styleables.FontableTextView);
    }
}
