package app.support;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Hands out the app's remote config (feature switches such as enable_mfa_login_flow).
 */
public class RemoteConfigProvider {
    private static RemoteConfigProvider instance;

    private RemoteConfigProvider() {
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
