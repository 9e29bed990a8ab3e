/*
 * Keeps an application context in a static field behind a lazily created shared instance.
 * Separately, it checks whether the app's package runs in a foreground process.
 */
package app.support;

import android.app.ActivityManager;
import android.content.Context;

public class AppForegroundHelper {
    public static Context appContext;

    public static AppForegroundHelper instance;

    /**
     * Every construction overwrites the static appContext, including a direct call that bypasses
     * getInstance.
     */
    public AppForegroundHelper(Context appContext) {
        AppForegroundHelper.appContext = appContext;
    }

    /** Returns the shared instance, creating it with the given context on first use. */
    public static AppForegroundHelper getInstance(Context appContext) {
        // Later calls return the first instance and ignore their context argument.
        if (instance == null) {
            instance = new AppForegroundHelper(appContext);
        }
        return instance;
    }

    /**
     * Uses the context passed in, not appContext. The result starts as true and becomes false once
     * any running process at foreground importance lists this package.
     */
    public static boolean isAppInBackground(Context context) {
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo runningProcess : am.getRunningAppProcesses()) {
            if (runningProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (String activeProcess : runningProcess.pkgList) {
                    if (activeProcess.equals(context.getPackageName())) {
                        isInBackground = false;
                    }
                }
            }
        }
        return isInBackground;
    }
}
