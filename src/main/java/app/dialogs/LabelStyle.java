/*
 * Sets the message style of a UiUtils view styler: black regular text, either centered or aligned
 * top-left, chosen by the constructor flag.
 */
package app.dialogs;

import android.view.Gravity;

import com.selvilor.specialtyrx.utils.UiUtils;

public class LabelStyle extends UiUtils.ViewStyler {

    /**
     * Both styles are static instances shared by every LabelStyle.
     */
    public final static UiUtils.TextStyle centeredStyle = new UiUtils.TextStyle(android.R.color.black, UiUtils.FontFace.REGULAR.ordinal(), Gravity.CENTER);

    public final static UiUtils.TextStyle topLeftStyle = new UiUtils.TextStyle(android.R.color.black, UiUtils.FontFace.REGULAR.ordinal(), Gravity.TOP | Gravity.LEFT);


    public LabelStyle(boolean isCentered) {
        if (isCentered) {
            setMessageStyle(centeredStyle);
        } else {
            setMessageStyle(topLeftStyle);
        }
    }
}
