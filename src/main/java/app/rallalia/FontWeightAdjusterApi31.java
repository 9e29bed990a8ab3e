package app.rallalia;

import android.content.Context;

/**
 * The font weight adjustment from the user's display settings (Android 12 and later).
 */
public final class FontWeightAdjusterApi31 {
   public static final FontWeightAdjusterApi31 INSTANCE = new FontWeightAdjusterApi31();

   public final int resolveAdjustment(Context context) {
      return context.getResources().getConfiguration().fontWeightAdjustment;
   }
}
