/*
 * A Button whose constructors each apply a font from layout attributes through
 * UiUtils.applyFontFromAttributes, using the styleable shared with FontableTextView.
 */
package com.selvilor.specialtyrx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.selvilor.specialtyrx.Styleables;
import com.selvilor.specialtyrx.utils.UiUtils;

public class FontableButton extends Button {

    public FontableButton(final Context context) {
        super(context);
        applyFont(context, null);
    }

    public FontableButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        applyFont(context, attrs);
    }

    public FontableButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        applyFont(context, attrs);
    }

    /**
     * Final, so subclasses cannot change what the constructors call; attrs is null from the
     * one-argument constructor, and the font choice itself happens in UiUtils.
     */
    public final void applyFont(final Context context, final AttributeSet attrs) {
        UiUtils.applyFontFromAttributes(this, context, FontableButton.class, attrs, Styleables.FontableTextView);
    }
}
