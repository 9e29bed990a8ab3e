package com.selvilor.specialtyrx.data.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.selvilor.specialtyrx.SpecialtyRxApp;
import com.selvilor.specialtyrx.ui.activities.loginmodule.helperUtils.DeviceUuidFactory;

/**
 * The app-wide session and preferences store, kept in SharedPreferences. The code also reaches it
 * as MobDao, SessionManager and SpecialtyRxDao.
 */
public class AppDataStore {
    public static final String PREFS_NAME = "specialtyrx_data_store";
    public static AppDataStore instance;
    public final SharedPreferences prefs;

    public AppDataStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized AppDataStore getInstance() {
        if (instance == null) {
            instance = new AppDataStore(SpecialtyRxApp.getInstance());
        }
        return instance;
    }

    /** The per-install id, kept by DeviceUuidFactory. */
    public static String getDeviceId(Context context) {
        return String.valueOf(new DeviceUuidFactory(context).getDeviceUuid());
    }

    public String getAccessToken() {
        return prefs.getString("access_token", "");
    }

    public void setAccessToken(String token) {
        prefs.edit().putString("access_token", token).apply();
    }

    public float getLatitude() {
        return prefs.getFloat("latitude", 0f);
    }

    public void setLatitude(float latitude) {
        prefs.edit().putFloat("latitude", latitude).apply();
    }

    public float getLongitude() {
        return prefs.getFloat("longitude", 0f);
    }

    public void setLongitude(float longitude) {
        prefs.edit().putFloat("longitude", longitude).apply();
    }

    public String getToken() {
        return prefs.getString("token", "");
    }

    public boolean isLoggedIn() {
        return prefs.getBoolean("logged_in", false);
    }

    public boolean isRegistered() {
        return prefs.getBoolean("registered", false);
    }

    public boolean isGuest() {
        return prefs.getBoolean("guest", false);
    }

    public double getScreenWidth() {
        return prefs.getFloat("screen_width", 0f);
    }

    public double getScreenHeight() {
        return prefs.getFloat("screen_height", 0f);
    }

    /** A stored string preference by its key, or null when none is stored. */
    public String getPreference(String key) {
        return prefs.getString(key, null);
    }

    /** Stored under the key that the unlock flow reads back through getPreference. */
    public void setMfaBypassToken(String token) {
        prefs.edit().putString("mfaBypassToken", token).apply();
    }

    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public String getTokenId() {
        return prefs.getString("token_id", "");
    }

    public void setTokenId(String tokenId) {
        prefs.edit().putString("token_id", tokenId).apply();
    }

    public String getUserId() {
        return prefs.getString("user_id", "");
    }

    public String getPatientId() {
        return prefs.getString("patient_id", "");
    }

    /** A feature flag (e.g. "enable_sensitive_data") stored under its own name. */
    public boolean isFlagEnabled(String flag) {
        return prefs.getBoolean(flag, false);
    }

    /** A granted runtime permission, recorded under the permission's name. */
    public void setPermissionGranted(String permission, boolean granted) {
        prefs.edit().putBoolean(permission, granted).apply();
    }

    /** Favourite stores need the login token, so they are offered to a signed-in user. */
    public boolean isFavoriteStoresEnabled() {
        return isLoggedIn();
    }

    public String getFavoriteStoreNumber() {
        return prefs.getString("favorite_store_number", "");
    }
}
