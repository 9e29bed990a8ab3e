/*
 * Wraps the Adobe Mobile SDK's static Analytics, Config and Visitor calls in static helpers. init
 * must run first with the application context: it hands that context to Config, loads a JSON
 * config asset chosen by the env_name resource, and registers a callback that copies lifecycle and
 * acquisition hit data into the shared static maps. The other methods forward straight to the SDK,
 * so lifecycleData and acquisitionData stay null until the SDK fires the matching event.
 */
package analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.adobe.mobile.Visitor;
import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.data.dao.AppDataStore;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public abstract class AdobeAnalytics {
    public final static String TAG = "v4.e";

    /**
     * Replaced wholesale by each lifecycle event delivered to the init callback, never merged.
     */
    public static Map lifecycleData;
    /**
     * Install and launch events both write here, so the most recent of either wins.
     */
    public static Map acquisitionData;

    public static AppDataStore dao;

    public static void setAcquisitionData(Map newData) {
        acquisitionData = newData;
    }


    public static void setLifecycleData(Map newData) {
        lifecycleData = newData;
    }

    public static void flushHits() {
        Analytics.sendQueuedHits();
    }

    public static String getVersion() {
        return Config.getVersion();
    }

    public static String getMarketingCloudIdentifier() {
        return Visitor.getMarketingCloudId();
    }

    public static void init(Context applicationContext) {
        dao = AppDataStore.getInstance();

        // Context is set before the config override and callback registration below, which act on
        // the SDK configured here.
        Config.setContext(applicationContext);
        // Each branch below sets this again, so the final value depends only on the environment:
        // off for prod, on otherwise.
        Config.setDebugLogging(Boolean.TRUE);

        // Case-insensitive, so "prod" or "PROD" selects ADBMobileConfig_PROD.json; any other
        // value, such as "dev", loads ADBMobileConfig.json.
        if ("prod".equalsIgnoreCase(applicationContext.getResources().getString(R.string.env_name))) {
            // An IOException while opening the asset is swallowed, so init still finishes and
            // registers the callback without an override.
            try {
                Config.overrideConfigStream(applicationContext.getAssets().open("ADBMobileConfig_PROD.json"));
            } catch (IOException e) {
            }
            Config.setDebugLogging(Boolean.FALSE);
            Log.d(TAG, "Environment : " + applicationContext.getResources().getString(R.string.env_name));
        } else {
            try {
                Config.overrideConfigStream(applicationContext.getAssets().open("ADBMobileConfig.json"));
            } catch (IOException e) {
            }
            Config.setDebugLogging(Boolean.TRUE);
            Log.d(TAG, "Environment : " + applicationContext.getResources().getString(R.string.env_name));
        }

        Config.registerAdobeDataCallback(new Config.AdobeDataCallback() {
            @Override
            public void call(Config.MobileDataEvent mobileDataEvent, Map<String, Object> hitData) {

                // Event types other than these three reach default and are dropped.
                switch (mobileDataEvent) {
                    case MOBILE_EVENT_LIFECYCLE:
                        AdobeAnalytics.setLifecycleData(hitData);
                        break;
                    case MOBILE_EVENT_ACQUISITION_INSTALL:
                        AdobeAnalytics.setAcquisitionData(hitData);
                        break;
                    case MOBILE_EVENT_ACQUISITION_LAUNCH:
                        AdobeAnalytics.setAcquisitionData(hitData);
                        break;
                    default:
                        break;
                }
            }
        });
    }


    public static void pauseLifecycle() {
        Config.pauseCollectingLifecycleData();
    }

    public static void collectLifecycle(Activity activity) {
        Config.collectLifecycleData(activity);
    }

    public static void trackAction(final String action, final Map<String, ?> contextData) {
        Analytics.trackAction(action, (Map<String, Object>) contextData);
    }

    public static void setPushIdentifier(String tokenId) {
        Config.setPushIdentifier(tokenId);
        Log.d(TAG, " Config.setPushIdentifier( " + tokenId + ")");
    }

    public static void trackState(final String state, final Map<String, ?> contextData) {
        Analytics.trackState(state, (Map<String, Object>) contextData);
    }
}
