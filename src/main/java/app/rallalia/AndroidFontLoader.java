package app.rallalia;

import android.content.Context;

import androidx.compose.ui.text.font.PlatformFontLoader;

/**
 * Keeps the application context, so the loader never holds on to the Activity or service passed
 * in.
 */
public final class AndroidFontLoader implements PlatformFontLoader {
   public final Context applicationContext;
   public Object value;

   public AndroidFontLoader(Context context) {
      this.applicationContext = context.getApplicationContext();
   }

   @Override
   public Object getCacheKey() {
      return this.value;
   }
}
