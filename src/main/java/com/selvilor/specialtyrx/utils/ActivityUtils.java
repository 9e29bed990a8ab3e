/*
 * Static helpers that move the user between screens and end sessions. The payment, refill and
 * secure chat launchers look for an enabled entry in the component list from the user settings.
 * When one matches, they build a URL with a shared query string carrying the environment, the API
 * key and the stored token, and open it in a web-based activity. Otherwise they fall back to a
 * native screen or to login. Logout clears the token, cached login data, cookies and pending work
 * held by the app singleton. The return-to-home methods then restart HomePageActivity as the root
 * of a fresh task, so logout must run before them.
 */
package com.selvilor.specialtyrx.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;

import com.obvitro.cvschat.CvsChatLibrary;
import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.SpecialtyRxApp;
import com.selvilor.specialtyrx.analytics.CVSAnalytics;
import com.selvilor.specialtyrx.data.dao.AppDataStore;
import com.selvilor.specialtyrx.ui.activities.BaseActivity;
import com.selvilor.specialtyrx.ui.activities.ViewPrescriptionsActivity;
import com.selvilor.specialtyrx.ui.activities.WebBasedActivity;
import com.selvilor.specialtyrx.ui.activities.homemodule.HomePageActivity;
import com.selvilor.specialtyrx.ui.activities.loginmodule.MFALoginActivity;
import com.selvilor.specialtyrx.ui.activities.registration.NewConfirmIdentityActivity;

import support.ContextCheckTask;
import com.selvilor.specialtyrx.utils.GPSTracker;
import app.support.PermissionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import config.AppConfig;
import config.ComponentInfo;

import analytics.AnalyticsPage;
import analytics.PerformanceTracer;

/**
 * This class contains utils specifically related to activities. For ex: activity transitions and
 * back navigation confirmation.
 */
public abstract class ActivityUtils {
    /**
     * Fully qualified class name, used as the tag for every log line written here.
     */
    public static final String TAG = ActivityUtils.class.getName();

    public interface AdherenceDialogListener {
        void onAction();
    }

    /**
     * Reads the ANDROID_ID secure setting through the given context's content resolver, with no
     * caching or fallback here.
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static String getRegistrationState(AppDataStore dataStore) {
        // Either flag is enough: a logged-in user counts as registered even if isRegistered is
        // false, and the unregistered tag is returned only when both are false.
        if (dataStore.isRegistered() || dataStore.isLoggedIn())
            return AnalyticsPage.CVS_REGISTRATION_STATE.getTag();
        else
            return AnalyticsPage.CVS_UN_REGISTRATION_STATE.getTag();
    }

    public static void openHomePage(Context context) {
        Intent intent = new Intent(context, HomePageActivity.class);
        // CLEAR_TOP finishes any activities above an existing HomePageActivity instead of stacking
        // a second copy; the not_from_launch action matches the one returnToHome sets.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction("not_from_launch");
        context.startActivity(intent);
    }

    /**
     * Start the Make A Payment module!
     *
     * @param activity activity
     */
    public static void startMakePayment(BaseActivity activity) {
        // Null user settings leave url empty, so nothing is launched and, unlike the refill and
        // chat launchers, no error dialog is shown.
        AppConfig appsConfig =
                ((SpecialtyRxApp) activity.getApplication()).getUserSettings();
        String url = "";
        if (appsConfig != null) {
            ArrayList<ComponentInfo> components =
                    ((SpecialtyRxApp) activity.getApplication()).getUserSettings().getComponents();
            if (components.size() > 0) {
                // The URL is built from string resources, not from the component's value, so a
                // matching MakePayment entry of type 2 only acts as an on/off switch; duplicate
                // matches produce the same URL.
                for (ComponentInfo obj : components) {
                    if (obj.isEnabled() && obj.getName().equalsIgnoreCase("MakePayment")
                            && obj.getType() == 2) {
                        AppDataStore.getInstance();
                        String cvsEnv = activity.getApplication().getString(R.string.apigee_base_url);
                        url = cvsEnv +
                                activity.getApplication().getString(R.string.ngx_payments_suffix);
                    }
                }
            }
        }

        // Example: base B and suffix S give
        // BS?env=E&apikey=K&channel=Web_MobAnd&tokenId=T&abalf=y&mobileAppStyle=true&parentHost=Home,
        // where T is the current stored token, which can be empty after logout; &tSwitch=true is
        // appended last when the target flag is set.
        if (!TextUtils.isEmpty(url)) {
            String queryPart = "?env=" + activity.getString(R.string.env_name) + "&apikey=" +
                    activity.getString(R.string.fast_api_key) + "&channel=Web_MobAnd&tokenId=";
            url = url + queryPart + AppDataStore.getInstance().
                    getToken() + "&abalf=y&mobileAppStyle=true&parentHost=Home";
            if (UiUtils.isShowTargetFlagSet(activity))
                url = url + "&tSwitch=true";
            activity.startWebBasedActivity(url, "Make a Payment", "action_deeplink_payment");
        }
    }

    /**
     * Refill prescription
     *
     * @param activityActivity to start Personalized Refill or Refill screen
     */
    public static void requestLocationForRefill(BaseActivity activityActivity) {
        // Without coarse location permission, this call only issues the request with code 31 and
        // returns. Refill is not started here, so the handler for that request code's result has
        // to continue the flow.
        if (!PermissionHelper.hasPermission(activityActivity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            PermissionHelper.requestPermission(activityActivity, Manifest.permission.ACCESS_COARSE_LOCATION,
                    31);
        } else {
            ActivityUtils.refillWithLocation(activityActivity);
        }
    }

    public static void signOutAutomatically(Activity activity) {
        // Shorthand for a sign-out the user did not start: the automatic flag is recorded as true
        // and the home screen is reopened.
        signOutAndReturnHome(activity, true);
    }

    public static void signOutAndReturnHome(Activity activity, boolean loggedOutAutomatically) {
        // Session state is cleared before the home intent is built, so the home screen never
        // starts while the old token is still stored; the logout extra is always true on this
        // path.
        logout(activity, loggedOutAutomatically);
        returnToHome(activity, true);
    }

    public static void logoutAndReturnHome(Activity activity,
                                           boolean loggedOutAutomatically,
                                           boolean returningFromWebSession) {
        logout(activity, loggedOutAutomatically);
        // Passing true for clearBackStack puts logout=true on the home intent, while
        // returningFromWebSession picks the from_web_sign_out action instead of not_from_launch.
        ActivityUtils.returnToHomeWithOptions(activity, returningFromWebSession, true);
    }

    public static void logout(Activity activity, boolean loggedOutAutomatically) {
        // Always records the sign-out analytics event; call performLogout directly to skip it.
        performLogout(activity, loggedOutAutomatically, true);
    }

    public static void performLogout(Activity activity, boolean loggedOutAutomatically, boolean logAnalytics) {
        // Starts as the activity and is replaced by the application instance when activity is
        // null, so the analytics lookup below always gets a non-null context.
        ContextWrapper contextWrapper = activity;
        if (activity != null) {
            // The chat SDK is initialized only when an activity is available; a null activity
            // skips this step.
            CvsChatLibrary.INSTANCE.initializeSdk(activity);
        }
        Log.d(TAG, "Logout called from: " + (activity != null ? activity.getClass().getSimpleName() : "null") + " !");

        if (activity == null) {
            Log.w(TAG, "logout called without an activity!");
            contextWrapper = SpecialtyRxApp.getInstance();
        }

        AppDataStore dataStore = AppDataStore.getInstance();
        CVSAnalytics cvsAnalytics = CVSAnalytics.getInstance(contextWrapper);

        // The stored token is emptied first. Refreshes and pending requests are then cancelled and
        // the cached prescription list and login data dropped, so no later screen can reuse the
        // old session.
        dataStore.setToken("");
        SpecialtyRxApp.getInstance().cancelRefreshServices();
        SpecialtyRxApp.getInstance().cancelPendingRequest();
        SpecialtyRxApp.getInstance().setPrescriptionList(null);
        SpecialtyRxApp.getInstance().setLoginAdditionalData(null);
        SpecialtyRxApp.getInstance().setLoginResponse(null);
        // Two persisted flags record how the session ended: the auto-logout flag follows the
        // caller, while the clicked-logout flag is set true on every path, automatic or not.
        dataStore.putBoolean("key_user_auto_logged_out", loggedOutAutomatically);
        dataStore.putBoolean("key_user_clicked_logout", true);

        // Remove all cookies
        CookieManager.getInstance().removeAllCookie();

        // Custom dimensions are reset and index 1 is forced to false; index 0 takes isLoggedIn as
        // read after the token was cleared above.
        CVSAnalytics.initCustomDimensions();
        CVSAnalytics.setCustomDimensionFlag(1, false);
        CVSAnalytics.setCustomDimensionFlag(0, dataStore.isLoggedIn());

        if (logAnalytics) {
            HashMap<String, String> props = new HashMap<>();
            // Example: loggedOutAutomatically true sends Source=Automatic sign out with the
            // Sign/Log-out event, and false sends Source=Manual sign out.
            props.put("Source", loggedOutAutomatically ?
                    "Automatic sign out" :
                    "Manual sign out");
            cvsAnalytics.trackEvent("Sign/Log-out", props);
        }
    }

    /**
     * Starts secure chat wrapped in a web based activity
     *
     * @param activity BaseActivity
     */
    public static void launchSecureChat(BaseActivity activity) {
        // Registered users go straight to the web chat; anyone else is sent to the MFA login
        // screen with IS_SECURE_CHAT set to true.
        if (AppDataStore.getInstance().isRegistered()) {
            AppConfig config =
                    ((SpecialtyRxApp) activity.getApplication()).getUserSettings();
            String url = "";
            if (config != null) {
                ArrayList<ComponentInfo> components =
                        ((SpecialtyRxApp) activity.getApplication()).getUserSettings().getComponents();
                if (components.size() > 0) {
                    for (ComponentInfo obj : components) {
                        // Unlike the refill and payment lookups, the type is not checked here;
                        // when several enabled securechat entries exist, the last one in the list
                        // supplies the URL.
                        if (obj.isEnabled() && obj.getName().equalsIgnoreCase("securechat")) {
                            url = obj.getValue();
                        }
                    }
                }
            } else {
                activity.showOkErrorDialog("Could not load configuration");
            }
            Intent intent = new Intent(activity, WebBasedActivity.class);
            intent.putExtra("load_url", url);
            intent.putExtra("page_name", "SecureChat");
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(activity, MFALoginActivity.class);
            intent.putExtra("IS_SECURE_CHAT", true);
            // Begins the login page-load trace just before the login screen is started.
            PerformanceTracer.getInstance().startTrace("android_spec_loginscreen_pageload");
            activity.startActivity(intent);
        }
    }

    /**
     * This method is used to capture the user's location and pass it as a parameter while trying to
     * launch Personalized EASE or normal EASE
     *
     * @param baseActivity BaseActivity
     */
    public static void refillWithLocation(BaseActivity baseActivity) {
        //fetch the latitude and longitude of the current position using location helper methods
        GPSTracker locationhelper = new GPSTracker(baseActivity);
        // Coordinates are read once, right after the tracker is created. The tracker is stopped
        // only after the configuration lookup below, so it stays active during that lookup.
        double latitude = locationhelper.getLatitude();
        double longitude = locationhelper.getLongitude();

        // Fetch the Personalized EASE URL
        AppConfig appsConfig =
                ((SpecialtyRxApp) baseActivity.getApplication()).getUserSettings();
        String url = "";
        if (appsConfig != null) {
            ArrayList<ComponentInfo> components =
                    ((SpecialtyRxApp) baseActivity.getApplication()).getUserSettings().getComponents();
            if (components.size() > 0) {
                for (ComponentInfo obj : components) {
                    // Matches the personlizeRefill component with type 2; the last enabled match
                    // wins, and its value becomes the base URL.
                    if (obj.isEnabled() && obj.getName().equalsIgnoreCase("personlizeRefill") && obj
                            .getType() == 2) {
                        url = obj.getValue();
                    }
                }
            }
        } else {
            baseActivity.showOkErrorDialog("Could not load configuration");
        }

        //Stop the location updates
        locationhelper.stopUsingGPS();

        //Launch the Personalized EASE Page or the normal EASE Page
        if (!TextUtils.isEmpty(url)) {
            String queryPart = "?env=" + baseActivity.getString(R.string.env_name) + "&apikey=" +
                    baseActivity.getString(R.string.fast_api_key) + "&channel=Web_MobAnd&tokenId=";

            // Location is added only when both coordinates are nonzero. Example: 40.5 and -74.2
            // append &latitude=40.5&longitude=-74.2. A latitude of exactly 0.0 drops both values
            // and yields the same URL that startRefill builds.
            if (Math.abs(latitude) > 0.0 && Math.abs(longitude) > 0.0) {
                url = url + queryPart + AppDataStore.getInstance().
                        getToken() + "&abalf=y&mobileAppStyle=true&parentHost=Home&latitude=" +
                        latitude + "&longitude=" + longitude;
            } else {
                url = url + queryPart + AppDataStore.getInstance().
                        getToken() + "&abalf=y&mobileAppStyle=true&parentHost=Home";
            }

            if (UiUtils.isShowTargetFlagSet(baseActivity))
                url = url + "&tSwitch=true";
            baseActivity.startWebBasedActivity(url,
                    baseActivity.getString(R.string.manage_presc_page_name), "action_deeplink_refill");
        } else {
            // With no personalized refill URL, including when the settings are null, the native
            // prescriptions screen opens with extra_flow_type 1, the plain refill flow.
            Intent intent = new Intent(baseActivity, ViewPrescriptionsActivity.class);
            //Send plain refill flow type
            Bundle bundle = new Bundle();
            bundle.putInt("extra_flow_type", 1);
            intent.putExtras(bundle);
            baseActivity.startActivity(intent);
        }
    }

    /**
     * This method is used to launch the plain refill EASE from the home screen
     *
     * @param baseActivity BaseActivity
     */
    public static void startRefill(BaseActivity baseActivity) {
        // Fetch the Personalized Refill URL
        AppConfig appsConfig =
                ((SpecialtyRxApp) baseActivity.getApplication()).getUserSettings();
        // Same lookup as refillWithLocation but with no location step, so this URL never carries
        // latitude or longitude.
        String personalizedRefillURL = "";
        if (appsConfig != null) {
            ArrayList<ComponentInfo> components =
                    ((SpecialtyRxApp) baseActivity.getApplication()).getUserSettings().getComponents();
            if (components.size() > 0) {
                for (ComponentInfo obj : components) {
                    if (obj.isEnabled() && obj.getName().equalsIgnoreCase("personlizeRefill") && obj
                            .getType() == 2) {
                        personalizedRefillURL = obj.getValue();
                    }
                }
            }
        } else {
            baseActivity.showOkErrorDialog("Could not load configuration");
        }

        //Launch the plain EASE page or the normal Prescription page
        if (!TextUtils.isEmpty(personalizedRefillURL)) {
            String queryPart = "?env=" + baseActivity.getString(R.string.env_name) + "&apikey=" +
                    baseActivity.getString(R.string.fast_api_key) + "&channel=Web_MobAnd&tokenId=";
            personalizedRefillURL = personalizedRefillURL + queryPart + AppDataStore.getInstance().
                    getToken() + "&abalf=y&mobileAppStyle=true&parentHost=Home";
            if (UiUtils.isShowTargetFlagSet(baseActivity))
                personalizedRefillURL = personalizedRefillURL + "&tSwitch=true";

            baseActivity.startWebBasedActivity(personalizedRefillURL,
                    baseActivity.getString(R.string.manage_presc_page_name), "action_deeplink_refill");
        } else {
            // Same fallback as refillWithLocation: flow type 1 on the native prescriptions screen.
            Intent intent = new Intent(baseActivity, ViewPrescriptionsActivity.class);
            //Send plain refill flow type
            Bundle bundle = new Bundle();
            bundle.putInt("extra_flow_type", 1);
            intent.putExtras(bundle);
            baseActivity.startActivity(intent);
        }
    }


    /**
     * Navigate to home page.
     */
    public static void returnToHome(Context context, Boolean logout) {
        // A null context falls back to the application instance, which is not an Activity; the
        // NEW_TASK flag below is what lets startActivity run from it.
        if (context == null) {
            Log.w(TAG, "return to home called without a context!");
            context = SpecialtyRxApp.getInstance();
        }
        boolean isDestroyed = false;
        try {
            // Blocks the calling thread until the task returns its result. If it fails or is
            // interrupted, the flag stays false and no navigation happens; only a true result
            // starts the home screen.
            isDestroyed = new ContextCheckTask().execute(context).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (context != null && isDestroyed) {
            Intent intent = new Intent(context, HomePageActivity.class);
            // CLEAR_TASK with NEW_TASK empties the existing task before HomePageActivity starts,
            // leaving it as the root with an empty back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setAction("not_from_launch");
            // logout is a boxed Boolean, so this resolves to the Serializable overload of
            // putExtra, and a null argument stores a null extra.
            intent.putExtra("logout", logout);
            context.startActivity(intent);
        }
    }

    /**
     * Navigate to home page.
     */
    public static void returnToHomeWithOptions(Context context,
                                               boolean fromWebContainer,
                                               boolean clearBackStack) {
        if (context == null) {
            Log.w(TAG, "return to home called without a context!");
            context = SpecialtyRxApp.getInstance();
        }
        boolean isDestroyed = false;
        try {
            // Same blocking check as returnToHome: only a true result leads to the home intent.
            isDestroyed = new ContextCheckTask().execute(context).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (context != null && isDestroyed) {
            Intent intent = new Intent(context, HomePageActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Here the logout extra mirrors clearBackStack, and the action is from_web_sign_out
            // only when fromWebContainer is true.
            intent.putExtra("logout", clearBackStack);
            if (fromWebContainer) {
                intent.setAction("from_web_sign_out");
            } else {
                intent.setAction("not_from_launch");
            }

            context.startActivity(intent);
        }
    }

    public static void confirmNavigateBack(final Activity activity) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setMessage((activity.getResources().
                getString(R.string.navigating_back_alert_message)));
        // No only dismisses the dialog and leaves the activity where it is.
        dialog.setNegativeButton(activity.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface,
                                int i) {
                dialogInterface.dismiss();
            }
        });
        dialog.setPositiveButton(activity.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // On NewConfirmIdentityActivity with exactly two fragment back stack entries, Yes
                // steps back one fragment instead of closing; with any other count, or any other
                // activity, Yes finishes the activity.
                if (activity instanceof NewConfirmIdentityActivity) {
                    if (((NewConfirmIdentityActivity) activity).getSupportFragmentManager().getBackStackEntryCount() == 2) {
                        ((NewConfirmIdentityActivity) activity).getSupportFragmentManager().popBackStack();
                    } else {
                        activity.finish();
                    }
                } else {
                    activity.finish();
                }
            }
        });
        // Non-cancelable, so the back key or a touch outside cannot dismiss it; the user must pick
        // Yes or No.
        dialog.setCancelable(false);
        dialog.show();
    }
}
