/*
 * A TextView that, in every constructor, reads a font style from a styled attribute, maps it to
 * one of four font assets and applies it through FontCache. Unlike the edit-text variant, it keeps
 * the default line settings, and its two-argument constructor passes no default style attribute of
 * its own.
 */
package com.selvilor.specialtyrx.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.selvilor.specialtyrx.Styleables;

import font.FontCache;

/**
 * Custom Font TextView for helvetica neue
 */

public class CVSHelveticaTextView extends AppCompatTextView {
    public static final String TAG = CVSHelveticaTextView.class.getName();
   public String fontPath = null;

    public CVSHelveticaTextView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public CVSHelveticaTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public CVSHelveticaTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

   /**
    * Index 0 of the styleable holds the style, default 0, and values outside 0 to 3 leave fontPath
    * null. A null typeface leaves the default font, a RuntimeException is logged instead of
    * failing construction, and the TypedArray is recycled afterwards.
    */
   private void initAttributes(Context context, AttributeSet attrs){
        final TypedArray attributeArray = context.obtainStyledAttributes(attrs,Styleables.CVSTextViewHelveticaNeue);
        int fontStyle = attributeArray.getInt(0,0);
        switch (fontStyle){
            case 0:
                fontPath = "fonts/helveticaneue.ttf";
                break;
            case 1:
                fontPath = "fonts/HelveticaNeueLight.ttf";
                break;
            case 2:
                fontPath = "fonts/HelveticaNeueBold.ttf";
                break;
            case 3:
                fontPath = "fonts/HelveticaNeueCondensedBold.ttf";
                break;
        }
        try {
            final Typeface customFont = FontCache.loadTypeface(fontPath, getContext());
            if(customFont!=null)
            this.setTypeface(customFont);
        } catch (RuntimeException e) {
            Log.e(TAG, "Exception in init",e);
        }
        attributeArray.recycle();
    }

    /**
     * A String overload that only forwards to the CharSequence setText.
     */
    public void setText(String text) {
        super.setText(text);
    }

    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(tf);
    }
}
