/*
 * Creates an interceptor whose weight adjustment comes from FontWeightAdjuster for the given
 * context.
 */
package app.rallalia;

import android.content.Context;

public abstract class AndroidRallaLiaInterceptors {
   public static final AndroidRallaLiaInterceptor createInterceptor(Context context) {
      return new AndroidRallaLiaInterceptor(FontWeightAdjuster.INSTANCE.resolveAdjustment(context));
   }
}
