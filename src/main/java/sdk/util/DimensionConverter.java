package sdk.util;

import android.content.Context;

/**
 * Converts pixel sizes to dp and sp for the device's display.
 */
public abstract class DimensionConverter {
    public static float toDp(float px, Context context) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static float toSp(float px, Context context) {
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }
}
