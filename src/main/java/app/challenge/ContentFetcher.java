/*
 * Builds a request URL from a base address, a numbered section and device details, then fetches it
 * in the background. Unavailable network and setup errors are reported back on the main thread.
 * fetch needs a callback; buildUrl and sectionCode supply the URL, and postResult delivers
 * failures. Path segments, query keys and section codes all come through StringTable.decode.
 */
package app.challenge;

import android.app.Application;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import app.diagnostics.Logger;
import app.network.ErrorReporter;
import app.network.NetworkState;
import app.network.StringTable;

import java.net.URL;

import org.json.JSONObject;

public class ContentFetcher {
    public static final ContentFetcher instance = new ContentFetcher();

    public static ContentFetcher getInstance() {
        return instance;
    }

    /**
     * Sections 0 to 4 each map to their own table entry, and any other number falls to the default
     * entry.
     */
    public final String sectionCode(int section) {
        String base = "";
        switch (section) {
            case 0:
                base = "";
                break;
            case 1:
                base = "";
                break;
            case 2:
                base = "";
                break;
            case 3:
                base = "";
                break;
            case 4:
                base = "";
                break;
            default:
                base = "";
                break;
        }
        return StringTable.decode(base);
    }

    // Appends the path, section query and device details to the base URL
    public final String buildUrl(Application application, String base, int section) {
        // A null base gives an empty string, which fetch hands to new URL; the resulting exception
        // lands in fetch's catch.
        if (base == null) {
            return "";
        }
        Uri.Builder builder = Uri.parse(base).buildUpon();
        // If reading device details throws, the partly built URL is still returned, so the request
        // can go out missing some query parameters.
        try {
            DeviceInfo deviceInfo = new DeviceInfo(application, null);
            builder
                    .appendPath(StringTable.decode(""))
                    .appendPath(StringTable.decode(""))
                    .encodedQuery(StringTable.decode("") + sectionCode(section))
                    .appendQueryParameter(StringTable.decode(""), deviceInfo.startTime())
                    .appendQueryParameter(StringTable.decode(""), deviceInfo.systemVersion())
                    .appendQueryParameter(StringTable.decode(""), deviceInfo.model())
                    .appendQueryParameter(StringTable.decode(""), deviceInfo.hardWareType())
                    .appendQueryParameter(StringTable.decode(""), deviceInfo.appIdentifier())
                    .appendQueryParameter(StringTable.decode(""), deviceInfo.androidId());
        } catch (Exception ex) {
            ErrorReporter.logException(ex);
        }
        return builder.toString();
    }

    public void fetch(Application application, String baseUrl, int section, CYFAPIManagerCallback callback) {
        if (callback == null) {
            Logger.log(StringTable.decode(""), StringTable.decode(""));
            return;
        }
        try {
            // With no network the callback gets onFailure; an exception while building or starting
            // the request gives onError with a decoded message instead.
            if (NetworkState.isNetworkAvailable()) {
                String url = buildUrl(application, baseUrl, section);
                new ApiRequest(callback).execute(new URL(url));
            } else {
                postResult(null, callback);
            }
        } catch (Exception ex) {
            postResult(StringTable.decode(""), callback);
        }
    }

    // Delivers the outcome on the main thread: an error message, or a plain failure when null
    public final void postResult(final String err, final CYFAPIManagerCallback callback) {
        try {
            // Posting through the main looper means the callback runs on the UI thread even when
            // fetch is called from another thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (err != null) {
                            callback.onError(err);
                        } else {
                            callback.onFailure();
                        }
                    } catch (Exception ex) {
                        ErrorReporter.logException(ex);
                    }
                }
            });
        } catch (Exception ex) {
            ErrorReporter.logException(ex);
        }
    }

    public interface CYFAPIManagerCallback {
        void onSuccess(JSONObject response);

        void onFailure();

        void onError(String errorMsg);
    }
}
