/*
 * Interpolates between two weights by fraction and clamps the result to 1..1000, so 400 to 700 at
 * 0.5 gives 550.
 */
package app.rallalia;

import androidx.compose.ui.text.font.FontWeight;

public abstract class FontWeightLerp {
   public static final FontWeight lerp(FontWeight start, FontWeight stop, float fraction) {
      return new FontWeight(kotlin.ranges.RangesKt.coerceIn(androidx.compose.ui.util.MathHelpersKt.lerp(start.getWeight(), stop.getWeight(), fraction), 1, 1000));
   }
}
