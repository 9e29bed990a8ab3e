/*
 * Exposes native app features to the JavaScript running in a WebView: header and cart updates,
 * page navigation, intents, location, vibration, analytics and a key-value store. Every public
 * annotated method is callable from the page, and the two held references, the hosting activity
 * and the web view, are how calls reach native code. Plain, user and session values all go through
 * the same activity store, so the three key spaces overlap and only the "therapy" key is handled
 * differently. Values come back to JavaScript as strings, often JSON text built with org.json.
 */
package app.webview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import app.dialogs.AbstractCustomDialog;
import app.dialogs.LabelStyle;

import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.analytics.CVSAnalytics;
import com.selvilor.specialtyrx.ui.activities.WebBasedActivity;
import com.selvilor.specialtyrx.utils.ActivityUtils;
import com.selvilor.specialtyrx.utils.StoreLocatorUtils;
import com.selvilor.specialtyrx.utils.UiUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.selvilor.specialtyrx.utils.GPSTracker;
import app.support.VibrationHelper;

import app.crypto2.CryptoHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is meant to be registered per web view. Its methods run on whatever thread the
 * WebView uses for bridge calls, so any method that must touch UI has to hand off work itself, as
 * the location dialog does.
 */
public class WebViewJsBridge {
    public static final String TAG = "a";
    public WebBasedActivity activity;
    /**
     * Static, so it is shared by every bridge instance, and each new bridge resets it to zero.
     */
    public static int activeCount;
    public WebView webView;

    public WebViewJsBridge(WebBasedActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
        activeCount = 0;
    }

    /**
     * Returns {"coords":{"latitude":…,"longitude":…}} from a fresh tracker. If an exception is
     * thrown while filling it, the exception is logged and the JSON built so far is returned,
     * possibly "{}".
     */
    @JavascriptInterface
    public String getCurrentLocation() {
        System.out.println("Inside GetCurrentPosition");
        JSONObject finalObj = new JSONObject();
        JSONObject coords = new JSONObject();
        GPSTracker locationHelper = new GPSTracker(activity);
        try {
            if (!locationHelper.getIsGPSTrackingEnabled()) {
                // When tracking is off, the coordinates are the strings "0" rather than numbers,
                // so the page sees {"latitude":"0","longitude":"0"} and must accept both types.
                coords.put("latitude", "0");
                coords.put("longitude", "0");
                finalObj.put("coords", coords);
            } else {
                double latitude = locationHelper.getLatitude();
                double longitude = locationHelper.getLongitude();
                coords.put("latitude", latitude);
                coords.put("longitude", longitude);
                finalObj.put("coords", coords);
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
        return finalObj.toString();
    }

    @JavascriptInterface
    public void setDefaultHeader(String title, boolean backButton, boolean cartButton) {
        Log.d(TAG, "setDefaultHeader");
        activity.configureActionBarDefault(title, backButton, cartButton);
    }

    /**
     * The WebView matches bridge calls by name and argument count, so a four-argument call from
     * JavaScript lands here and a three-argument call lands on the overload above.
     */
    @JavascriptInterface
    public void setDefaultHeader(String title, boolean backButton, boolean cartButton, boolean compatMode) {
        activity.configureActionBarDelayed(title, backButton, cartButton, compatMode);
    }

    @JavascriptInterface
    public void setCartCount(String cartCount) {
        activity.updateCartTextDelayed(cartCount);
    }

    /**
     * Returns the stored value as is; for the "therapy" key that is the encrypted form written by
     * userPersistValue, not plain text.
     */
    @JavascriptInterface
    public String getPersistedValue(String key) {
        Log.d(TAG, "getPersistedValue");
        return activity.mobDao.getValue(key);
    }

    /**
     * Reads the device's ANDROID_ID setting; userPersistValue and getUserPersistedValue pass it to
     * CryptoHelper, so a value encrypted on one device won't decrypt under another ID.
     */
    public static String getAndroidId(Context context) {
        return android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    }

    /**
     * Reverse of userPersistValue. The key match is case-insensitive, so "Therapy" and "THERAPY"
     * are decrypted too. Other keys are returned exactly as stored.
     */
    @JavascriptInterface
    public String getUserPersistedValue(String key) {
        Log.d(TAG, "getUserPersistedValue");
        String userPersistedValue = activity.mobDao.getValue(key);
        if (key.equalsIgnoreCase("therapy")) {
            try {
                userPersistedValue = new CryptoHelper().decryptWithFallback(userPersistedValue, getAndroidId(activity));
            } catch (Exception e) {
                // On a decryption failure the stored text is returned unchanged rather than null.
                Log.e(TAG, "Caught error while decrypting!", e);
            }
        }
        return userPersistedValue;
    }

    /**
     * Unlike getPersistedValue, a missing key yields "" instead of whatever the store returns by
     * default.
     */
    @JavascriptInterface
    public String getSessionPersistedValue(String key) {
        Log.d(TAG, "getSessionPersistedValue");
        return activity.mobDao.getValueOrDefault(key, "");
    }

    @JavascriptInterface
    public void showLoading() {
        Log.d(TAG, "showLoading");
        activity.showProgress(true);
    }

    @JavascriptInterface
    public void hideLoading() {
        Log.d(TAG, "hideLoading");
        activity.hideProgress();
    }

    /**
     * Targets are matched case-insensitively and unknown targets are ignored. The first four
     * targets open a new screen and then finish this activity, so Back won't return to the web
     * page.
     */
    @JavascriptInterface
    public void gotoPage(String target) {
        Log.d(TAG, "gotoPage  : " + target);
        if ("Registration".equalsIgnoreCase(target)) {
            activity.openNewRegistration();
            activity.finish();
        } else if ("SignIn".equalsIgnoreCase(target)) {
            activity.openLoginScreen();
            activity.finish();
        } else if ("Payment".equalsIgnoreCase(target)) {
            activity.startPaymentPage();
            activity.finish();
        } else if ("Refill".equalsIgnoreCase(target)) {
            activity.openRefillsWithLocation();
            activity.finish();
        } else if ("Home".equalsIgnoreCase(target)) {
            // Home and SecureMessaging keep this activity alive: Home only asks the user first,
            // and the chat opens on top.
            activity.showCancelDialog();
        } else if ("SecureMessaging".equalsIgnoreCase(target)) {
            ActivityUtils.launchSecureChat(activity);
        }
    }

    /**
     * Launches the intent from the web view's context, whereas openExtUrl uses the activity; both
     * build the same VIEW intent from the given string.
     */
    @JavascriptInterface
    public void openUrl(String url) {
        webView.getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
    }

    @JavascriptInterface
    public void persistValue(String key, String value) {
        Log.d(TAG, "persistValue");
        activity.mobDao.putValue(key, value);
    }

    /**
     * Must stay paired with getUserPersistedValue: a "therapy" value written here is encrypted
     * with the ANDROID_ID, and only that getter decrypts it.
     */
    @JavascriptInterface
    public void userPersistValue(String key, String value) {
        Log.d(TAG, "userPersistValue");
        if (key.equalsIgnoreCase("therapy")) {
            try {
                value = new CryptoHelper().encryptWithFallback(value, getAndroidId(activity));
            } catch (Exception e) {
                // If encryption throws, the original plain value falls through and is stored as
                // is.
                Log.e(TAG, "Caught error while encrypting!", e);
            }
        }
        activity.mobDao.putValue(key, value);
    }

    /**
     * Writes to the same store as persistValue, so a session value and a persisted value with the
     * same key overwrite each other.
     */
    @JavascriptInterface
    public void sessionPersist(String key, String value) {
        Log.d(TAG, "sessionPersist");
        activity.mobDao.putValue(key, value);
    }
    /**
     * Expects a JSON object with either EVENT (plus optional ATTRIBUTES) or SCREEN. Example:
     * {"EVENT":"tap","ATTRIBUTES":[{"a":"1"},{"b":"2"}]} sends event tap with {a=1, b=2}.
     * Malformed JSON makes the parse throw out of this method, and a non-object top level is
     * ignored.
     */
    @JavascriptInterface
    public void updateAnalytics(String json) {
        Log.d(TAG, "updateAnalytics");

        final JsonParser parser = new JsonParser();
        String event = null;
        String screen = null;
        final HashMap<String, Object> values = new HashMap<>();
        final JsonElement jsonTree = parser.parse(json);
        if(jsonTree.isJsonObject()){
            JsonObject jsonObject = jsonTree.getAsJsonObject();
            try {
                // toString on a string element keeps its quotes ("\"tap\""), so the quotes are
                // stripped. A missing key makes get return null, and the NullPointerException
                // leaves event null.
                event = jsonObject.get("EVENT").toString().replaceAll("\"", "");
                Log.w("Analytics Event recieve", "" + event);
            }
            catch (NullPointerException exception){
                Log.w("Event is Null!", "" + event); }
            try {
                screen = jsonObject.get("SCREEN").toString().replaceAll("\"", "");
                Log.w("Analytic Screen recieve","" + screen); }
            catch (NullPointerException exception){
                Log.w("Screen is Null!", "" + screen); }

            // Exactly one of EVENT and SCREEN must be present. If both or neither are present, the
            // else branch only logs the payload.
            if( event != null && screen == null) {
                try {
                    // With no ATTRIBUTES the event goes out as a deeplink event. With an empty
                    // array nothing is sent at all.
                    JsonArray array = jsonObject.getAsJsonArray("ATTRIBUTES");
                    if(array == null)
                    {
                        CVSAnalytics.getInstance(activity.getApplicationContext()).sendDeeplinkEvent(event);
                    }
                    else if (array.size() != 0) {
                        for (int i = 0; i < array.size(); i++) {
                            JsonObject temp = array.get(i).getAsJsonObject();
                            for (Map.Entry<String, JsonElement> jsonElements : temp.entrySet()) {
                                // Every attribute object's pairs are merged into one map, so a key
                                // repeated across objects keeps the last value. getAsString throws
                                // on nested objects or arrays, and the catch below then drops the
                                // whole event.
                                values.put(jsonElements.getKey(),jsonElements.getValue().getAsString());
                            }
                        }
                        Log.w("Analytics Event sent!", event + "|" + values.toString());
                        CVSAnalytics.getInstance(activity.getApplicationContext()).trackEvent(event, values);
                    }
                } catch (Exception e) {
                    Log.w("Analytics Data Error!!", jsonTree.toString() + " : " + e.getMessage());
                }
            }
            else if(event == null && screen != null){
                Log.w("Analytics Screen sent!","" + screen);
                CVSAnalytics.getInstance(activity.getApplicationContext()).trackScreen(screen);
            }
            else Log.w("Analytics Data Error!!","" + jsonTree.toString());
        }
    }
    /**
     * Expects
     * {"content":{"properties":{"Latitude":{"__text":…},"Longitude":…,"AddressLine":…,"EntityID":…}}}.
     * Any missing level or field raises a JSONException that is logged, and no map is opened. A
     * null argument does nothing.
     */
    @JavascriptInterface
    public void locateStoreInMap(String store) {
        if (store != null) {
            try {
                JSONObject storeObject = new JSONObject(store);
                storeObject = storeObject.getJSONObject("content");
                storeObject = storeObject.getJSONObject("properties");
                if (storeObject != null) {
                    // Each field's text sits under "__text", and values are passed on as strings
                    // without numeric parsing.
                    String latitude = storeObject.getJSONObject("Latitude").get("__text").toString();
                    String longitude = storeObject.getJSONObject("Longitude").get("__text").toString();
                    String address = storeObject.getJSONObject("AddressLine").get("__text").toString();
                    String entityId = storeObject.getJSONObject("EntityID").get("__text").toString();
                    StoreLocatorUtils.openMapDirections(activity, latitude, longitude, address, entityId, "Find Store");
                }
            } catch (Exception e) {
                Log.w("locate store error", e);
            }
        }
    }

    @JavascriptInterface
    public void setHeaderLeftButtonsRightButtons(String title, String leftButtons, String rightButtons) {
        Log.d(TAG, "setHeaderLeftButtonsRightButtons");
        activity.showLeftRightHeader(title, leftButtons, rightButtons);
    }

    /**
     * Passes the two flags straight to the activity's delayed header setup; the title is used as
     * given.
     */
    @JavascriptInterface
    public void setDefaultHeaderWithHomeButtonAndMenuButtonFlag(String title, boolean showHomeButton, boolean showMenuButton) {
        Log.d(TAG, "setDefaultHeaderWithHomeButtonAndMenuButtonFlag");
        activity.postSetupDelayed(title, showHomeButton, showMenuButton);

    }

    @JavascriptInterface
    public String getDeviceToken() {
        Log.d(TAG, "getDeviceToken");
        return "device12345";
    }

    /**
     * Returns only the inner DEVICE_INFO object's JSON, with fixed values, e.g.
     * {"DEVICE_TYPE":"AND_MOBILE",…}. On a JSON error it returns "".
     */
    @JavascriptInterface
    public String getDeviceInfo() {
        JSONObject deviceInfo = null;
        try {
            JSONObject finalObject = new JSONObject();

            deviceInfo = new JSONObject();
            deviceInfo.put("DEVICE_TYPE", "AND_MOBILE");
            deviceInfo.put("APP_NAME", "SPL_APP");
            deviceInfo.put("DEVICE_ID", "<DEVICE_ID>");
            deviceInfo.put("CHANNEL_NAME", "Web_MobAnd");
            deviceInfo.put("LOB", "Specialty");
            finalObject.put("DEVICE_INFO", deviceInfo);
            return deviceInfo.toString();
        } catch (JSONException e) {
            Log.e(TAG, "Caught error while parsing JSON!", e);
        }
        return "";
    }

    @JavascriptInterface
    public void signOutUser() {
        activity.clearUnreadCount();
    }

    /**
     * Success and failure use the same 300 ms vibration, so the page can't tell them apart by
     * duration.
     */
    @JavascriptInterface
    public void sendVibrateSuccessFeedback() {
        VibrationHelper.getInstance().vibrateIfSupported(300L);
    }

    @JavascriptInterface
    public void sendVibrateFailureFeedback() {
        VibrationHelper.getInstance().vibrateIfSupported(300L);
    }

    /**
     * Reads four string resources into one JSON object. A JSON error is logged and yields "".
     */
    @JavascriptInterface
    public String getEnvConfig() {

        try {
            JSONObject configObject = new JSONObject();
            configObject.put("apiURL", activity.getResources().getString(R.string.host_api_secure_chat_base_url));
            configObject.put("apiKey", activity.getResources().getString(R.string.api_key));
            configObject.put("apiSecret", activity.getResources().getString(R.string.api_secret));
            configObject.put("env", activity.getResources().getString(R.string.env_name));
            return configObject.toString();
        } catch (JSONException e) {
            Log.e(TAG, "Caught error while parsing JSON!", e);
        }
        return "";
    }

    @JavascriptInterface
    public void chatLogMessages(String logMessage, String param) {
        Log.d(TAG, "chatLogMessages(): Type: " + param + "Message: " + logMessage);
    }

    @JavascriptInterface
    public void back() {
        Log.d(TAG, "back");
        activity.onBackPressed();
    }

    @JavascriptInterface
    public void openExtUrl(String url) {
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(browse);
    }

    /**
     * Returns whatever token the activity's preferences currently hold; this class doesn't refresh
     * or check it.
     */
    @JavascriptInterface
    public String getToken() {
        Log.d(TAG, "getToken");
        return activity.preferences.getToken();
    }

    /**
     * Prefixes "mailto:" so mail apps handle the intent, and wraps it in a chooser so the user
     * picks the app. A null address is ignored.
     */
    @JavascriptInterface
    public void openEmail(String email) {
        if (email != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("mailto:" + email));
            activity.startActivity(Intent.createChooser(intent, "Send email"));
        }
    }

    /**
     * Also refreshes the action bar as a side effect, so calling it isn't a pure read.
     */
    @JavascriptInterface
    public String getEnvironment() {
        Log.d(TAG, "getEnvironment");
        activity.refreshActionBar();
        return activity.getResources().getString(R.string.env_name);
    }

    /**
     * Tries the app's own details page first. If no activity handles that intent, the
     * ActivityNotFoundException is caught and the general app list opens instead.
     */
    @JavascriptInterface
    public void openAppSettings() {
        try {
            //Open the specific App Info page:
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            //Open the generic Apps page:
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            activity.startActivity(intent);
        }
    }

    /**
     * Same result as the no-argument version, but when tracking is off and alerton is true it also
     * shows a prompt offering the location settings.
     */
    @JavascriptInterface
    public String getCurrentLocation(boolean alerton) {
        System.out.println("Inside GetCurrentPosition");
        JSONObject finalObj = new JSONObject();
        JSONObject coords = new JSONObject();
        GPSTracker l = new GPSTracker(activity);
        try {
            if (!l.getIsGPSTrackingEnabled()) {
                coords.put("latitude", "0");
                coords.put("longitude", "0");
                finalObj.put("coords", coords);
                // The returned JSON is built before the dialog appears and doesn't wait for it, so
                // the page still gets "0" coordinates even if the user then turns location on.
                if (alerton == true) {
                    Spanned fromHtmlTurnOn = Html.fromHtml(webView.getContext().getString(R.string.turn_on_location));
                    String subText = webView.getContext().getString(R.string.turn_on_location_subtext);
                    CharSequence finalText = TextUtils.concat(fromHtmlTurnOn, subText);
                    Context ctx = webView.getContext();
                    AbstractCustomDialog optionsDialog = new AbstractCustomDialog(new String[]{webView.getContext().getString(R.string.not_now), webView.getContext().getString(R.string.settings)}
                    ) {
                        @Override
                        public void onPositiveClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }

                        // Only this handler opens the system location settings. The positive
                        // handler just dismisses, so which label leads to settings depends on how
                        // AbstractCustomDialog maps its two labels.
                        @Override
                        public void onNegativeClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            webView.getContext().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    };
                    // Bridge calls come on the web view's thread; the dialog is built on the UI thread.
                    activity.runOnUiThread(() -> UiUtils.createStyledDialogFromText(ctx, finalText, optionsDialog, false, new LabelStyle(true)).show());
                }
            } else {
                double latitude = l.getLatitude();
                double longitude = l.getLongitude();
                coords.put("latitude", latitude);
                coords.put("longitude", longitude);
                finalObj.put("coords", coords);
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
        // Any exception, including one while preparing the dialog, is logged, and the partly built
        // JSON is returned.
        return finalObj.toString();
    }
}
