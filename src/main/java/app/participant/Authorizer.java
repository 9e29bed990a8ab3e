package app.participant;

import android.net.Uri;

/**
 * Adds the file store's authorization to a request URI before it is built.
 */
public interface Authorizer {
    void authorize(Uri.Builder uri);
}
