package app.support;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.selvilor.specialtyrx.R;

/**
 * Hands out the app's remote config (feature switches such as enable_mfa_login_flow), with the
 * defaults from res/xml/remote_config_defaults.xml.
 */
public class RemoteConfigProvider {
    private static RemoteConfigProvider instance;

    private RemoteConfigProvider() {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults);
    }

    public static synchronized RemoteConfigProvider getInstance(Context context) {
        if (instance == null) {
            instance = new RemoteConfigProvider();
        }
        return instance;
    }

    public FirebaseRemoteConfig getRemoteConfig() {
        return FirebaseRemoteConfig.getInstance();
    }
}
