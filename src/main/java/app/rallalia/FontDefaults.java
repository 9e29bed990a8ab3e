/*
 * Holds one shared TextChangeWatcher and one shared FontCache, both created when the class is
 * first initialized.
 */
package app.rallalia;

public abstract class FontDefaults {
   public static final TextChangeWatcher loader = new TextChangeWatcher();
   public static final FontCache state = new FontCache();

   public static final TextChangeWatcher getLoader() {
      return loader;
   }

   public static final FontCache getState() {
      return state;
   }
}
