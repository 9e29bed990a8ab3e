package sdk.util;

import android.content.res.Resources;

import sdk.core.InfraManager;

/**
 * Access to the resources of the app the SDK runs in.
 */
public abstract class BuildVersion {
    public static Resources getResources() {
        return InfraManager.instance.getAppContext().getResources();
    }
}
