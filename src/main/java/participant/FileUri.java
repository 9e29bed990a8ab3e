package participant;

import android.net.Uri;

import app.participant.Authorizer;

/**
 * The signature of a file-store address: the query that the server generated with the file's URL,
 * added to the request for the file.
 */
public class FileUri implements Authorizer {
    public final String query;

    /** The query of a full URL that the server gave. */
    public FileUri(Uri uri) {
        this(uri.getEncodedQuery());
    }

    public FileUri(String query) {
        this.query = query;
    }

    @Override
    public void authorize(Uri.Builder uri) {
        if (query != null && !query.isEmpty()) {
            uri.encodedQuery(query);
        }
    }
}
