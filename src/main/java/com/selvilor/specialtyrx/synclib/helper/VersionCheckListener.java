package com.selvilor.specialtyrx.synclib.helper;

import java.util.ArrayList;

import config.ComponentInfo;

/**
 * Told by VersionCheckTask when the app information has been read, with the components that are
 * still to be downloaded.
 */
public interface VersionCheckListener {
    void onVersionCheckComplete(ArrayList<ComponentInfo> pendingComponents);
}
