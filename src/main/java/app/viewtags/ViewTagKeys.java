/*
 * Exposes the two pooling-container view tag resource ids from R.id as constants.
 */
package app.viewtags;

import com.selvilor.specialtyrx.R;

public abstract class ViewTagKeys {
   public static final int is_pooling_container_tag = R.id.is_pooling_container_tag;
   public static final int pooling_container_listener_holder_tag;

   static {
      pooling_container_listener_holder_tag = R.id.pooling_container_listener_holder_tag;
   }
}
