package app.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import sdk.core.InfraManager;

/**
 * The SDK's key-value store: one SharedPreferences file, each key scoped by brand id.
 */
public class PreferenceManager2 {
    public static volatile PreferenceManager2 instance;

    public static PreferenceManager2 getInstance() {
        if (instance == null) {
            synchronized (PreferenceManager2.class) {
                if (instance == null) {
                    instance = new PreferenceManager2();
                }
            }
        }
        return instance;
    }

    public final SharedPreferences prefs() {
        return InfraManager.instance.getAppContext().getSharedPreferences("evdedex_sdk_prefs", Context.MODE_PRIVATE);
    }

    public static String key(String key, String brandId) {
        return brandId + "_" + key;
    }

    public String getString(String key, String brandId, String defaultValue) {
        return prefs().getString(key(key, brandId), defaultValue);
    }

    public void putString(String key, String brandId, String value) {
        prefs().edit().putString(key(key, brandId), value).apply();
    }

    public void setString(String key, String brandId, String value) {
        putString(key, brandId, value);
    }
}
