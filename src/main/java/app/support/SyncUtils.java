/*
 * Reads the user's component configuration from the application object. It looks up a component's
 * method value by name, and resolves a download URL through DownloadUrlResolver, falling back to
 * the given name if resolving fails.
 */
package app.support;

import android.app.Activity;
import android.util.Log;

import com.selvilor.specialtyrx.SpecialtyRxApp;
import config.AppConfig;
import config.ComponentInfo;
import app.sync.DownloadUrlResolver;

import java.util.ArrayList;

public abstract class SyncUtils {

    public static int findValueByName(Activity activity, String name) {
        SpecialtyRxApp app ;
        // A null activity falls back to the global app context, so this can be called from outside
        // an activity.
        if (activity != null) {
            app = (SpecialtyRxApp) activity.getApplicationContext();
        } else {
            app = (SpecialtyRxApp) SpecialtyRxApp.getAppContext().getApplicationContext();
        }
        int result = 0;
        AppConfig appConfig = app.getUserSettings();
        if (null != appConfig) {
            ArrayList<ComponentInfo> compInfos = appConfig.getComponents();
            // The loop does not break, so with duplicate names the last case-insensitive match
            // wins; no config or no match gives 0.
            for (ComponentInfo eComp : compInfos) {
                if (eComp.getName().equalsIgnoreCase(name)) {
                    result = eComp.getMethod();
                }
            }
        }
        return result;
    }

    public static String buildFastUrl(Activity activity, String baseUrl, String userEmail, String name) {

        // falls back to the passed-in value when resolving fails
        String httpsURL = name;
        // activity is dereferenced outside the try, so it must be non-null; a failure inside the
        // try, such as missing settings, is only logged and keeps name.
        SpecialtyRxApp app = (SpecialtyRxApp) activity.getApplicationContext();

        try {
            httpsURL = DownloadUrlResolver.getUrl(activity, app.getUserSettings().getComponents(), baseUrl, userEmail, name, Boolean.FALSE);
            Log.d("SyncUtil", "F:" + baseUrl + "--url:" + httpsURL);
        } catch (Exception e) {
            Log.d("FAST ERROR : ", "Error fetching FAST component list");
        }

        Log.d("SyncUtil", "return--> url:" + httpsURL);
        return httpsURL;
    }
}
