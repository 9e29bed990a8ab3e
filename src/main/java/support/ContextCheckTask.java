package support;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

/**
 * Checks off the main thread whether a context can still start a screen: any context that is not
 * an activity, or an activity that is neither finishing nor destroyed.
 */
public class ContextCheckTask extends AsyncTask<Context, Void, Boolean> {
    @Override
    protected Boolean doInBackground(Context... contexts) {
        Context context = contexts.length > 0 ? contexts[0] : null;
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }
}
