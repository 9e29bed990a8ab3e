package app.cache;

import android.content.Context;

/**
 * The SDK's per-user cache: which brand and user the running session belongs to.
 */
public class CacheStore {
    public Context context;
    public String brandId;
    public String user;

    public void setUser(Context context, String brandId, String user) {
        this.context = context;
        this.brandId = brandId;
        this.user = user;
    }
}
