/*
 * Creates a BoundedCache sized 16, a CacheMap and a lock from MonitorFactory together, one set per
 * FontCache.
 */
package app.rallalia;

import cache.BoundedCache;
import cache.CacheMap;
import sync.LockObject;
import sync.MonitorFactory;

public final class FontCache {
   public final Object placeholder;
   public final BoundedCache cache;
   public final CacheMap store;
   public final LockObject scope;

   public FontCache() {
      // Identity.identity returns its argument unchanged, so placeholder is always null.
      this.placeholder = Identity.identity(null);
      this.cache = new BoundedCache(16);
      this.store = new CacheMap(0, 1, null);
      this.scope = MonitorFactory.createLock();
   }

   public abstract static class Identity {
      public static Object identity(Object value) {
         return value;
      }
   }
}
