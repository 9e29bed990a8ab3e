package app.network;

import com.cyberfend.cyfsecurity.SdkCore;

public class NetworkPoller implements Runnable {
    @Override
    public void run() {
        try {
            if (NetworkState.getLinkProperties() != null
                    && NetworkState.isNetworkAvailable()
                    && !NetworkState.getLinkProperties().getLinkAddresses().isEmpty()) {
                if (NetworkState.getApplication() != null
                        && !SdkCore.isInitialized()) {
                    SdkCore.initialize(false, NetworkState.getApplication());
                }
                NetworkState.getHandler().removeCallbacks(this);
                NetworkState.stopMonitoring();
                return;
            }
            NetworkState.getHandler().postDelayed(this, 100L);
        } catch (Exception ignored) {

        }
    }
}
