package app.styling;

import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

/**
 * Applies the SDK's configurable colours to conversation views.
 */
public abstract class ViewStyler {
    public static void setTextColor(TextView view, int colorRes) {
        view.setTextColor(ContextCompat.getColor(view.getContext(), colorRes));
    }

    /** Tints the view's bubble background with the colour. */
    public static void setBubbleBackground(View view, int colorRes) {
        ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(ContextCompat.getColor(view.getContext(), colorRes)));
    }

    public static void setViewColor(View view, int colorRes) {
        view.setBackgroundColor(ContextCompat.getColor(view.getContext(), colorRes));
    }

    /** Draws the bubble's outline in the colour, as wide as the dimension. */
    public static void setStroke(View view, int colorRes, int widthRes) {
        if (view.getBackground() instanceof GradientDrawable) {
            ((GradientDrawable) view.getBackground().mutate()).setStroke(
                    view.getResources().getDimensionPixelSize(widthRes), ContextCompat.getColor(view.getContext(), colorRes));
        }
    }

    public static void setLinkColor(TextView view, int colorRes) {
        view.setLinkTextColor(ContextCompat.getColor(view.getContext(), colorRes));
    }
}
