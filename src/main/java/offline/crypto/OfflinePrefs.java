/*
 * Holds one shared wrapper around the "offline_prefs" SharedPreferences file, created eagerly in
 * the static field. init must be called with a Context before any other method, because prefs and
 * editor stay null until then. The encryption key is saved under "EncryptionKey", and a missing
 * entry reads as null.
 */
package offline.crypto;

import android.content.Context;
import android.content.SharedPreferences;

public class OfflinePrefs {
    public SharedPreferences.Editor editor;
    public SharedPreferences prefs;
    public static OfflinePrefs instance = new OfflinePrefs();

    public void init(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences sharedPreferences = context.getSharedPreferences("offline_prefs", 0);
        this.prefs = sharedPreferences;
        // One editor is kept and reused for every later save.
        this.editor = sharedPreferences.edit();
    }

    public static OfflinePrefs getInstance() {
        return instance;
    }

    public void saveKey(String keyId) {
        this.editor.putString("EncryptionKey", keyId);
        // commit writes synchronously, and its success flag is ignored.
        this.editor.commit();
    }

    public String getKey() {
        return getString("EncryptionKey");
    }

    public boolean hasKey() {
        return this.prefs.getString("EncryptionKey", null) != null;
    }

    public final String getString(String key) {
        return this.prefs.getString(key, null);
    }
}
