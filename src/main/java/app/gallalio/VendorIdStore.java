/*
 * Supplies a per-install vendor identifier kept in the app's default SharedPreferences. If nothing
 * usable is stored, a random UUID is created, saved and returned, and later calls read back that
 * same string.
 */
package app.gallalio;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.util.UUID;

public abstract class VendorIdStore {
    private static final String KEY_VENDOR_ID_SHARED_PREFERENCE = "GALLALIO_VENDOR_ID";

    public static String getVendorId(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String string = defaultSharedPreferences.getString(KEY_VENDOR_ID_SHARED_PREFERENCE, "");
        if (string.equals("")) {
            GallaLioLog.logDebug("Generating new vendor identifier...");
            string = UUID.randomUUID().toString();
            SharedPreferences.Editor edit = defaultSharedPreferences.edit();
            edit.putString(KEY_VENDOR_ID_SHARED_PREFERENCE, string);
            // apply() writes to disk asynchronously, but the in-memory preferences already hold
            // the value, so an immediate second call returns the same identifier.
            edit.apply();
        }
        return string;
    }
}
