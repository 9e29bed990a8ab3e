package app.rallalia;

import android.content.Context;

import androidx.compose.ui.text.font.AndroidFont;
import androidx.compose.ui.text.font.Font;
import androidx.compose.ui.text.font.PlatformFontLoader;
import androidx.compose.ui.text.font.ResourceFont;
import androidx.core.content.res.ResourcesCompat;

import kotlin.coroutines.Continuation;

/**
 * Keeps the application context, so the loader never holds on to the Activity or service passed
 * in. A platform font loads through its own typeface loader, a resource font from the app's
 * resources.
 */
public final class AndroidFontLoader implements PlatformFontLoader {
   public final Context applicationContext;
   public Object value;

   public AndroidFontLoader(Context context) {
      this.applicationContext = context.getApplicationContext();
   }

   @Override
   public Object loadBlocking(Font font) {
      if (font instanceof AndroidFont) {
         return ((AndroidFont) font).getTypefaceLoader().loadBlocking(applicationContext, (AndroidFont) font);
      }
      if (font instanceof ResourceFont) {
         return ResourcesCompat.getFont(applicationContext, ((ResourceFont) font).getResId());
      }
      throw new IllegalArgumentException("Unknown font type: " + font);
   }

   @Override
   public Object awaitLoad(Font font, Continuation<Object> continuation) {
      if (font instanceof AndroidFont) {
         return ((AndroidFont) font).getTypefaceLoader().awaitLoad(applicationContext, (AndroidFont) font, continuation);
      }
      return loadBlocking(font);
   }

   @Override
   public Object getCacheKey() {
      return this.value;
   }
}
