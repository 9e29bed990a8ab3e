package com.selvilor.specialtyrx.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.selvilor.specialtyrx.SpecialtyRxApp;
import com.selvilor.specialtyrx.data.dao.AppDataStore;
import app.sync.AnalyticsCallerHolder;
import com.selvilor.specialtyrx.synclib.helper.AnalyticsCaller;
import com.selvilor.specialtyrx.ui.activities.loginmodule.MFALoginActivity;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Analytics gateway holding the provider settings, custom dimensions and screen names.
 */

public class CVSAnalytics {

    public static final String TAG = CVSAnalytics.class.getName();

    public static CVSAnalytics instance = null;

    public static final int[] sequenceIndexes = {0, 1, 2, 3, 4, 5};
    public static final String[] countLabels = {"000", "001", "002", "003", "004", "005+"};
    public static final int[] ageBounds = {18, 26, 36, 47, 56, 66};
    public static final int[] fibonacciValues = {0, 1, 2, 3, 5, 8, 13, 21, 34, 55, 89, 144, 233, 377};

    /**
     * @param context The context in which this is being used.
     */
    public CVSAnalytics(Context context) {
        if (context instanceof SpecialtyRxApp) {
        } else {
            SpecialtyRxApp.getInstance();
        }

        settings = AppDataStore.getInstance();
    }

    public interface AnalyticsInterface {
        String getScreenName();
    }

    /**
     * The available providers of analytics.
     */
    public enum AnalyticsProvider {
        LOCALYTICS
    }

    public static Map screenNames = new HashMap();

    /**
     * Registers an AnalyticsCaller with AnalyticsCallerHolder that forwards
     * events without an exception to dispatch.
     */
    public static void initAnalyticsCaller(Context context) {
        AnalyticsCallerHolder.getInstance().setAnalyticsCaller(new AnalyticsCaller() {

            /**
             * @param eventName String
             * @param attributes HashMap
             * @param exception Exception
             * @param extra String
             */
            @Override
            public void onEvent(String eventName, HashMap attributes, Exception exception, String extra) {
                // Events that carry an exception are never dispatched, whether or not attributes
                // are present.
                if (exception == null) {

                    dispatch(eventName, attributes, AnalyticsProvider.LOCALYTICS);

                } else if ((attributes != null) && (!attributes.isEmpty())) {
                }

            }
        });
    }

    /**
     * Selects the provider for an event; no provider sends anything yet.
     */
    public static void dispatch(String eventName, HashMap attributes, AnalyticsProvider provider) {

        // Only the provider is examined here; eventName and attributes are not read by any case.
        switch (provider) {

            case LOCALYTICS:
                break;
        }

    }

    /**
     * Returns the first non-loopback address of the requested family, or a single space when none
     * is found or enumeration throws, so callers never get null.
     */
    public static String getLocalIpAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();

                        // An IPv6 host address always contains a colon, so its absence marks IPv4.
                        boolean isIPv4 = sAddr.indexOf(':') < 0;

                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                // For example "fe80::1%wlan0" becomes "FE80::1".
                                return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.d("AnalyticsTypes", "Exception :- " + ex.getMessage());
        }
        // A single space, not empty or null, is the fallback result.
        return " ";
    }

    public static AppDataStore settings;

    public static final int[] rangeIndexes = {0, 1, 2, 3, 4, 5};
    public static final int[] durationBounds = {0, 6, 11, 21, 41, 61};
    public static final int[] timeBoundsMinutes = {0, 6, 21, 60, 2 * 60, 7 * 60, 23 * 60, 2 * 24 * 60, 3 * 24 * 60};
    public static final String[] durationLabels = {
            "0-5 minutes",
            "6-20 minutes",
            "21-59 minutes",
            "1-2 hours",
            "3-6 hours",
            "7-23 hours",
            "1-2 days",
            "3+ days"
    };

    /**
     * Singleton patterned getter for CVSAnalytics object.
     *
     * @param context The context in which this is being called.
     * @return A CVSAnalytics object
     */
    public static CVSAnalytics getInstance(Context context) {
        // Not synchronized; two threads calling first at the same time can each build an instance,
        // and the later assignment wins.
        if (null == instance) {
            instance = new CVSAnalytics(context);
        }
        return instance;
    }

    /**
     * Get screen name from activity.
     *
     */
    public static String getScreenName2(Activity activity) {
        // Lookup order: the activity's own getScreenName, then the intent extra, then the bundle
        // extras, then the static screenNames map by simple class name.
        if (activity == null)
            return null;

        if (activity instanceof AnalyticsInterface) {
            return ((AnalyticsInterface) activity).getScreenName();
        } else {
            Intent intent = activity.getIntent();
            if (intent != null) {
                if (intent.hasExtra("key_extra_screen_name_for_analytics"))
                    return intent.getStringExtra("key_extra_screen_name_for_analytics");
                else {
                    Bundle extras = intent.getExtras();
                    // Safe-check that we actually have extras and containing the key
                    if ((extras != null) && (extras.containsKey("key_extra_screen_name_for_analytics")))
                        return extras.getString("key_extra_screen_name_for_analytics");

                }
            }

            String name = activity.getClass().getSimpleName();
            // Returns null when the class name has no entry in screenNames.
            return (String) screenNames.get(name);
        }
    }

    public void release() {
    }

    /**
     * Resets the custom dimensions to two "No" entries
     */
    public static void initCustomDimensions() {
        // Leaves exactly two entries, so only indexes 0 and 1 are valid for the setters until more
        // are added.
        customDimensions.clear();
        customDimensions.add("No");
        customDimensions.add("No");
    }

    /**
     * Sets a custom dimension based flag
     */
    public static void setCustomDimensionFlag(int index, boolean value) {
        // An index outside the current list size throws IndexOutOfBoundsException, because set
        // never grows the list.
        customDimensions.set(index, (value ? "Yes" : "No"));
    }

    /**
     * Sets a custom dimension
     */
    public static void setCustomDimension(int index, String value) {
        customDimensions.set(index, value);
    }

    /**
     * The 10 is only initial capacity; the size stays 2 after initCustomDimensions.
     */
    public static final ArrayList customDimensions = new ArrayList(10);

    static {
        // customDimensions is declared above this block, so it already exists when the static
        // initializer runs.
        initCustomDimensions();
        screenNames.put(MFALoginActivity.class.getSimpleName(), "ACCNT: Log-in Screen 1");
    }

    public static ArrayList getCustomDimensions() {
        // The live list is returned, so callers that change it change the shared dimensions.
        return customDimensions;
    }

    /**
     * Initializes the SDK
     */
    public void initializeSdk(Application application) {

        Log.v(TAG, "Initialize Localytics SDK autoIntegrate");

    }

    /**
     * Logs the setup and, when the fragment changed, looks up the activity's screen name.
     *
     * @param activity The activity being set up.
     */
    public void setup(Activity activity, boolean fragmentChanged) {

        Log.v(TAG, "Setting up analytics!");


        if (fragmentChanged) {
            // The returned name is discarded; the call has no effect beyond the lookup itself.
            getScreenName2(activity);
        }
    }


    /**
     * Logs the teardown of analytics.
     */
    public void teardown() {

        Log.v(TAG, "Tearing down analytics!");

    }

    /**
     * Sends a deeplink event to selected providers.
     */
    public void sendDeeplinkEvent(String eventName) {

        // localytics
        if (settings.isEnabled("enable_analytics_type_localytics")) {
            HashMap attributes;
            Log.v(TAG, "Sending event tagged: " + eventName + " With values:  CustomDimensions: " + getCustomDimensions());

            // The deeplink flags are checked in a fixed order; when several are set, only the
            // first match (Secure Chat, then Refill, then Payment) is used.
            if (settings.getBoolean("secure_message_deeplink", false)) {
                attributes = new HashMap();
                attributes.put("Campaign Name", "Secure Chat");
                attributes.put("Campaign Type","TEXT");
                // Nothing is sent when none of the deeplink flags is set.
                sendToProvider(eventName,attributes);
            } else if (settings.getBoolean("RFR_deeplink", false)) {
                attributes = new HashMap();
                attributes.put("Campaign Name", "Refill");
                attributes.put("Campaign Type","TEXT");
                sendToProvider(eventName,attributes);
            } else if (settings.getBoolean("OLP_deeplink", false)) {
                attributes = new HashMap();
                attributes.put("Campaign Name", "Payment");
                attributes.put("Campaign Type","TEXT");
                sendToProvider(eventName,attributes);
            }
        }
    }

    /**
     * Tracks an event, adding deeplink campaign attributes when set
     * @param eventName the name of the event
     * @param attributes the HashMap of attributes
     */
    public void trackEvent(String eventName, HashMap attributes) {
        if (settings.isEnabled("enable_analytics_type_localytics"))
        {
            // Campaign attributes are written into the caller's map, so the caller sees the added
            // keys afterwards.
            if (attributes != null && settings.getBoolean("secure_message_deeplink", false)) {
                attributes.put("Campaign Name", "Secure Chat");
                attributes.put("Campaign Type","TEXT");
            } else if (attributes != null && settings.getBoolean("RFR_deeplink", false)) {
                attributes.put("Campaign Name", "Refill");
                attributes.put("Campaign Type","TEXT");
            } else if (attributes != null && settings.getBoolean("OLP_deeplink", false)) {
                attributes.put("Campaign Name", "Payment");
                attributes.put("Campaign Type","TEXT");
            }
            // Sent whether or not a campaign matched, including when attributes is null.
            sendToProvider(eventName,attributes);
        }
    }

    /**
     * Sends event to selected providers.
     */
    public void trackEventWithAttribute(String eventName, String key, String value) {

        // A fresh map is used so the campaign keys that trackEvent adds do not touch any map the
        // caller owns.
        HashMap attributes = new HashMap();
        attributes.put(key,value);
       trackEvent(eventName,attributes);
    }

    /**
     * Tracks a new screen
     *
     * @param counterName
     */
    public void trackScreen(String counterName) {
        if (settings.isEnabled("enable_analytics_type_localytics")) {
            Log.v(TAG, "Sending screen tagged: " + counterName);
        }
    }

    /**
     * Logs a custom dimension value
     *
     * @param index
     */
    public void logCustomDimension(int index, String value) {
        Log.v(TAG, "Sending CustomDimensions: " + index + " With value: " + value);
    }

    /**
     * Activity started state setting.
     *
     * @param activity the current activity
     */
    public void onActivityStarted(Activity activity) {}

    /**
     * Hook to provider.
     */
    public final void sendToProvider(String eventName, HashMap attributes) {

    }


}
