/*
 * Returns the API 31 adjuster's value on SDK 31 and later and 0 before that, which the interceptor
 * treats as no change.
 */
package app.rallalia;

import android.content.Context;
import android.os.Build;

public final class FontWeightAdjuster {
   public static final FontWeightAdjuster INSTANCE = new FontWeightAdjuster();

   public final int resolveAdjustment(Context context) {
      return Build.VERSION.SDK_INT >= 31 ? FontWeightAdjusterApi31.INSTANCE.resolveAdjustment(context) : 0;
   }
}
