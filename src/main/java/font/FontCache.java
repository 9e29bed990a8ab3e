package font;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

/**
 * A cache for all custom font.
 */
public abstract class FontCache {
    /**
     * Keyed by asset path, so each typeface is created once per process and reused by every view
     * that asks for it.
     */
    public static Hashtable typefaces = new Hashtable();

    /**
     * Loads a typeface within a given path, or returns null
     * if it cannot be created.
     */
    public static Typeface loadTypeface(String assetPath, Context context) {
        Typeface retVal = (Typeface) typefaces.get(assetPath);
        if (retVal == null) {
            // A failed load is not cached, so a bad path is retried, and throws again, on every
            // call.
            try {
                retVal = Typeface.createFromAsset(context.getAssets(), assetPath);

            } catch (Exception e) {
                return null;
            }
            typefaces.put(assetPath, retVal);

        }
        return retVal;
    }
}
