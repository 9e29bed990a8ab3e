package com.selvilor.specialtyrx.data.dao;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

import com.selvilor.specialtyrx.SpecialtyRxApp;
import com.selvilor.specialtyrx.ui.activities.loginmodule.helperUtils.DeviceUuidFactory;

/**
 * The app-wide session and preferences store, kept in SharedPreferences. The code also reaches it
 * as MobDao, SessionManager and SpecialtyRxDao.
 */
public class AppDataStore {
    public static final String PREFS_NAME = "specialtyrx_data_store";
    public static AppDataStore instance;
    public static final long PRESCRIPTION_CACHE_MILLIS = 15 * 60 * 1000L;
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

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /** Stores the date as epoch milliseconds; see getDate. */
    public void putDate(String key, java.util.Date date) {
        prefs.edit().putLong(key, date == null ? 0L : date.getTime()).apply();
    }

    /** Null when the key was never stored. */
    public java.util.Date getDate(String key) {
        long time = prefs.getLong(key, 0L);
        return time == 0L ? null : new java.util.Date(time);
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

    /** A stored string preference by its key, or "" when none is stored. */
    public String getPreference(String key) {
        return prefs.getString(key, "");
    }

    /** Stored under the key that the unlock flow reads back through getPreference. */
    public void setMfaBypassToken(String token) {
        prefs.edit().putString("mfaBypassToken", token).apply();
    }

    /** The session's token under the name its web and XML callers use: the access token. */
    public String getTokenId() {
        return getAccessToken();
    }

    public void setTokenId(String tokenId) {
        setAccessToken(tokenId);
    }

    /** The account services (e-mail, security answers) take the session's token id as the user id. */
    public String getUserId() {
        return getTokenId();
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

    /** A setting that the server's flags or the app turn on, stored under its own name. */
    public boolean isEnabled(String setting) {
        return prefs.getBoolean(setting, false);
    }

    /** Whether the app has recorded anything yet about asking for this permission. */
    public boolean hasPermission(String permission) {
        return prefs.contains("permission_" + permission);
    }

    public void setPermission(String permission, boolean shouldRequest) {
        prefs.edit().putBoolean("permission_" + permission, shouldRequest).apply();
    }

    public boolean shouldRequestPermission(String permission) {
        return prefs.getBoolean("permission_" + permission, true);
    }

    /** When the prescription list was last fetched; null clears it. */
    public void setLastPrescriptionDate(Date date) {
        if (date == null) {
            prefs.edit().remove("last_prescription_date").apply();
        } else {
            prefs.edit().putLong("last_prescription_date", date.getTime()).apply();
        }
    }

    /** The fetched prescription list is kept for PRESCRIPTION_CACHE_MILLIS. */
    public boolean isPrescriptionExpired() {
        long fetched = prefs.getLong("last_prescription_date", 0L);
        return fetched == 0L || System.currentTimeMillis() - fetched > PRESCRIPTION_CACHE_MILLIS;
    }

    public String getSpltyToken() {
        return prefs.getString("splty_token", "");
    }

    /** Setting the session token signs in (and marks the user registered); clearing it (logout) signs out. */
    public void setToken(String token) {
        prefs.edit().putString("token", token)
                .putBoolean("logged_in", !android.text.TextUtils.isEmpty(token)).apply();
        if (!android.text.TextUtils.isEmpty(token)) prefs.edit().putBoolean("registered", true).apply();
    }

    public String getRefreshToken() {
        return prefs.getString("refresh_token", "");
    }

    public boolean isMfaEnabled() {
        return prefs.getBoolean("mfa_enabled", false);
    }

    public void setMfaEnabled(boolean enabled) {
        prefs.edit().putBoolean("mfa_enabled", enabled).apply();
    }

    /** True while the session's token is refreshed through the MFA service. */
    public boolean isMfaPending() {
        return prefs.getBoolean("mfa_pending", false);
    }

    public void setMfaPending(boolean pending) {
        prefs.edit().putBoolean("mfa_pending", pending).apply();
    }

    /** The time of the last token refresh (or sign-in), kept under "key_token_timestamp". */
    public void markRefreshed() {
        putDate("key_token_timestamp", new java.util.Date());
    }

    /** Never refreshed reads as the epoch, so the first refresh is always due. */
    public java.util.Date getLastRefreshTime() {
        java.util.Date date = getDate("key_token_timestamp");
        return date == null ? new java.util.Date(0L) : date;
    }

    /** True once the 7-minute refresh interval has passed since the last refresh. */
    public boolean hasRefreshTimeElapsed() {
        return System.currentTimeMillis() - getLastRefreshTime().getTime() >= 7 * 60 * 1000L;
    }

    public void setBoolean(String key, boolean value) {
        putBoolean(key, value);
    }

    public void setString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public void setInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    /** The token of the sign-in, renewed with the access token by a refresh. */
    public String getLoginToken() {
        return getToken();
    }

    public void setLoginToken(String token) {
        prefs.edit().putString("token", token).apply();
    }

    public String getKeyAccessToken() {
        return getAccessToken();
    }

    public void setSessionToken(String token) {
        prefs.edit().putString("session_token", token).apply();
    }

    public boolean isSecureChatEnabled() {
        return prefs.getBoolean("secure_chat_enabled", false);
    }

    public boolean isReturningUser() {
        return prefs.getBoolean("returning_user", false);
    }

    public boolean isLoginSuccess() {
        return prefs.getBoolean("key_login_success", false);
    }

    public boolean isTouchLogin() {
        return prefs.getBoolean("touch_login", false);
    }

    public boolean isRememberMe() {
        return prefs.getBoolean("remember_me", false);
    }

    /** A feature flag stored under its own name. */
    public boolean isFeatureEnabled(String flag) {
        return prefs.getBoolean(flag, false);
    }

    /** True while a sign-out is pending for the home screen to finish. */
    public boolean hasAutoLogout() {
        return prefs.getBoolean("auto_logout", false);
    }

    public boolean isHomeSectionHidden() {
        return prefs.getBoolean("home_section_hidden", false);
    }

    public void setEntryPoint(String entryPoint) {
        setString("entry_point", entryPoint);
    }

    public void setPendingAlert(String value) {
        setString("pending_alert", value);
    }

    public void setPendingTarget(String value) {
        setString("pending_target", value);
    }

    public void setPendingGroup(String value) {
        setString("pending_group", value);
    }

    public void setPendingRoute(String value) {
        setString("pending_route", value);
    }

    /** Whether a home section (e.g. "Account Balance") has loaded, under its name, which the side menu reads. */
    public void setSectionLoaded(String section, boolean loaded) {
        putBoolean(section, loaded);
    }

    public void setSectionHidden(String section, boolean hidden) {
        putBoolean("section_hidden_" + section, hidden);
    }

    public boolean isSectionHidden(String section) {
        return prefs.getBoolean("section_hidden_" + section, false);
    }

    /** Ends the session: the session and access tokens are cleared and the user is signed out. */
    public void clearSession() {
        prefs.edit().remove("token").remove("access_token").remove("session_token").putBoolean("logged_in", false).apply();
    }

    public void putInt(String key, int value) {
        setInt(key, value);
    }

    /** A value a web page keeps through the "native" bridge, stored under its own key. */
    public String getValue(String key) {
        return prefs.getString(key, null);
    }

    public String getValueOrDefault(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void putValue(String key, String value) {
        putString(key, value);
    }

    /** The deep link's xid; setXid and setXId are the same value. */
    public void setXid(String xid) {
        putString("xid", xid);
    }

    public void setXId(String xid) {
        setXid(xid);
    }

    public String getXId() {
        return prefs.getString("xid", "");
    }

    public void setXidStatus(String status) {
        putString("xid_status", status);
    }

    public void setChannel(String channel) {
        putString("channel", channel);
    }

    public void setCampaignName(String campaignName) {
        putString("campaign_name", campaignName);
    }

    public String getMessageId() {
        return prefs.getString("message_id", "");
    }

    public void setMessageId(String messageId) {
        putString("message_id", messageId);
    }

    public String getIcid() {
        return prefs.getString("icid", "");
    }

    public void setIcid(String icid) {
        putString("icid", icid);
    }

    public String getDeepLink() {
        return prefs.getString("deep_link", "");
    }

    public void setDeepLink(String deepLink) {
        putString("deep_link", deepLink);
    }

    public String getCid() {
        return prefs.getString("cid", "");
    }

    public void setCid(String cid) {
        putString("cid", cid);
    }

    public String getCidType() {
        return prefs.getString("cid_type", "");
    }

    public void setCidType(String cidType) {
        putString("cid_type", cidType);
    }
}
