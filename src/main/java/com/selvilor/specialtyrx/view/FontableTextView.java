/*
 * A TextView whose constructors each apply a font from layout attributes through UiUtils, except
 * when drawn in the layout editor.
 */
package com.selvilor.specialtyrx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.selvilor.specialtyrx.Styleables;
import com.selvilor.specialtyrx.utils.UiUtils;

public class FontableTextView extends TextView {

    public FontableTextView(final Context context) {
        super(context);
        applyFont(context, null);
    }

    public FontableTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        applyFont(context, attrs);
    }

    public FontableTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        applyFont(context, attrs);
    }

    public final void applyFont(final Context context, final AttributeSet attrs) {
        // isInEditMode is true when design tools draw the view, so font loading is skipped there;
        // the button and edit text variants have no such check.
        if(!isInEditMode())
            UiUtils.applyFontFromAttributes(this, context, FontableTextView.class, attrs, Styleables.FontableTextView);
    }
}
