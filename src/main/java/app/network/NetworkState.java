package app.network;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.cyberfend.cyfsecurity.SdkCore;

import core.Logger;

public abstract class NetworkState {

    public static Application application;

    public static final Handler handler = new Handler(Looper.getMainLooper());
    public static final Runnable pollRunnable = new NetworkPoller();

    public static ConnectivityManager.NetworkCallback networkCallback;
    public static Application getApplication() {
        return application;
    }

    public static Handler getHandler() {
        return handler;
    }
    public static Runnable getPollRunnable() {
        return pollRunnable;
    }

    public static LinkProperties linkProperties;


    public static LinkProperties getLinkProperties() {
        return linkProperties;
    }


    public static boolean isNetworkAvailable() {
        if (application == null) {
            return true;
        }
        try {
            if (ContextCompat.checkSelfPermission(application, StringTable.decodeString("")) != 0) {
                return true;
            }
            ConnectivityManager systemService = (ConnectivityManager) application.getSystemService(StringTable.decodeString(""));

            if (systemService == null) {
                return true;
            }

            Network activeNetwork = systemService.getActiveNetwork();
            if (activeNetwork == null) {
                return false;
            }
            NetworkCapabilities networkCapabilities = systemService.getNetworkCapabilities(activeNetwork);
            if (networkCapabilities == null) {
                return false;
            }
            return networkCapabilities.hasTransport(1)
                    || networkCapabilities.hasTransport(0)
                    || networkCapabilities.hasTransport(3)
                    || networkCapabilities.hasTransport(4);
        } catch (Exception e) {
            Logger.error(StringTable.decodeString(""), StringTable.decodeString("") + e.getMessage());
            return true;
        }
    }

    public static void registerCallback() {
        if (networkCallback != null) {
            return;
        }
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                try {
                    getHandler().removeCallbacks(getPollRunnable());
                    getHandler().postDelayed(getPollRunnable(), 200L);
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onLost(Network network) {
            }

            @Override
            public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
                try {
                    if (linkProperties != null && !linkProperties.getLinkAddresses().isEmpty()) {
                        setLinkProperties(linkProperties);
                    }
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            }
        };
    }

    public static LinkProperties setLinkProperties(LinkProperties lastKnownProperties) {
        linkProperties = lastKnownProperties;
        return linkProperties;
    }


    public static void startMonitoring() {
        if (application == null) {
            return;
        }
        try {
            if (SdkCore.isInitialized()) {
                return;
            }
            registerCallback();
            ConnectivityManager cm = (ConnectivityManager) application.getSystemService(StringTable.decodeString(""));
            if (cm != null) {
                cm.registerNetworkCallback(
                        new NetworkRequest.Builder()
                                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                                .build(),
                        networkCallback
                );
            }
        } catch (Exception e) {
            Logger.error(StringTable.decodeString(""), StringTable.decodeString("") + e.getMessage());
        }
    }

    public static void setApplication(Application application1) {
        application = application1;
    }

    public static void stopMonitoring() {
        if (application == null || networkCallback == null) {
            return;
        }
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) application.getSystemService(StringTable.decodeString(""));

            if (connectivityManager != null) {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            }
        } catch (Exception e) {
            Logger.error(StringTable.decodeString(""), StringTable.decodeString("") + e.getMessage());
        } finally {
            networkCallback = null;
        }
    }
}
