/*
 * Reads and writes values, including a stored launch count, in the "SYNC_APP_SETTINGS" shared
 * preferences file.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public abstract class PreferenceHelper {
	
	public static SharedPreferences getPrefs(Context context) {
		
		// Mode 0 is private mode.
		return context.getSharedPreferences("SYNC_APP_SETTINGS", 0);
	}

	public static synchronized int getLaunchCount(Context context) {
		
		return getPrefs(context).getInt("launch_count", 0);
	}
	
	public static String getString2(Context context, String key, String defaultValue) {
		try {
			SharedPreferences settings = getPrefs(context);
			return settings.getString(key, defaultValue);
		} catch (Exception e) {
			Log.d("SharedPreferecesManager", e.getMessage());
		}
		// Returns null rather than defaultValue when the read throws, for example when the stored
		// value under the key is not a String.
		return null;
	}

	public static synchronized void setLaunchCount(Context context, int count) {
		
		SharedPreferences.Editor edit = getPrefs(context).edit();
		edit.putInt("launch_count", count).apply();
	}
	
	public static void putString(Context context, String key, String value) {
		SharedPreferences.Editor setting = getPrefs(context).edit();
        setting.putString(key, value);
        // commit writes synchronously and its result is ignored, whereas setLaunchCount uses the
        // asynchronous apply.
        setting.commit();
	}
	
}
