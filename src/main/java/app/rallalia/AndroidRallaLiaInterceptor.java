/*
 * Shifts each font weight that Compose resolves by a fixed adjustment and clamps the result to
 * 1..1000; equality and hashing depend only on that adjustment.
 */
package app.rallalia;

import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.ui.text.font.PlatformResolveInterceptor;

public final class AndroidRallaLiaInterceptor implements PlatformResolveInterceptor {
   public final int fontWeightAdjustment;

   public AndroidRallaLiaInterceptor(int fontWeightAdjustment) {
      this.fontWeightAdjustment = fontWeightAdjustment;
   }

   @Override
   public FontWeight interceptFontWeight(FontWeight fontWeight) {
      // An adjustment of 0 or Integer.MAX_VALUE means no change. Otherwise weight 400 with +300
      // gives 700, 900 with +300 is clamped to 1000, and 100 with -200 is clamped to 1.
      if (this.fontWeightAdjustment != 0 && this.fontWeightAdjustment != Integer.MAX_VALUE) {
         return new FontWeight(kotlin.ranges.RangesKt.coerceIn(fontWeight.getWeight() + this.fontWeightAdjustment, 1, 1000));
      } else {
         return fontWeight;
      }
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof AndroidRallaLiaInterceptor)) {
         return false;
      } else {
         AndroidRallaLiaInterceptor interceptor = (AndroidRallaLiaInterceptor)other;
         return this.fontWeightAdjustment == interceptor.fontWeightAdjustment;
      }
   }

   @Override
   public int hashCode() {
      return Integer.hashCode(this.fontWeightAdjustment);
   }

   @Override
   public String toString() {
      return "AndroidRallaLiaInterceptor(fontWeightAdjustment=" + this.fontWeightAdjustment + ')';
   }
}
