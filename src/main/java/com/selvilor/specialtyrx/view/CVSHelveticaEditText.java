/*
 * An EditText that, in every constructor, forces a single line and picks one of four font assets
 * from a styled attribute, loading it through FontCache. Its setError shows errors only by
 * swapping backgrounds, and setGreyBoxError does the same for a grey-box look.
 */
package com.selvilor.specialtyrx.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatEditText;

import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.Styleables;

import font.FontCache;

/**
 * Custom Font EditText View
 */

public class CVSHelveticaEditText extends AppCompatEditText {
    public static final String TAG = CVSHelveticaEditText.class.getName();
   public String fontPath = null;
   /**
    * Set in initAttributes and used for the drawable lookups in setError and setGreyBoxError.
    */
   public Context context =null;

    public CVSHelveticaEditText(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public CVSHelveticaEditText(final Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.editTextStyle);
        initAttributes(context, attrs);
    }

    public CVSHelveticaEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

   /**
    * attrs is null from the one-argument constructor. Index 0 of the styleable holds the style,
    * default 0; values 0 to 3 pick a font asset, and any other leaves fontPath null before the
    * load. A null typeface keeps the default font, a RuntimeException while loading is logged so
    * the view still builds, and the TypedArray is recycled after either case.
    */
   private void initAttributes(final Context context, AttributeSet attrs){
        this.context = context;
        this.setMaxLines(1);
        this.setSingleLine(true);
        this.setLines(1);
        TypedArray attributeArray = context.obtainStyledAttributes(attrs,Styleables.CVSTextViewHelveticaNeue);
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
     * Replaces the framework error display: super is not called, so no message or icon appears,
     * and the error text only picks the background, with null giving the normal white border.
     */
    @Override
    public void setError(CharSequence error) {
        if(error == null)
            CVSHelveticaEditText.this.setBackground(context.getResources().getDrawable(R.drawable.new_registration_white_border));
        else
            CVSHelveticaEditText.this.setBackground(context.getResources().getDrawable(R.drawable.new_registration_edittect_error));
    }

    /**
     * Same switch, but a null error restores the grey account-edit background.
     */
    public void setGreyBoxError(CharSequence error) {
        if(error == null)
            CVSHelveticaEditText.this.setBackground(context.getResources().getDrawable(R.drawable.new_reg_manage_account_edit));
        else
            CVSHelveticaEditText.this.setBackground(context.getResources().getDrawable(R.drawable.new_registration_edittect_error));
    }

    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(tf);
    }
}
