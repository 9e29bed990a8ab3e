/*
 * Watches connectivity broadcasts and publishes CONNECTION_CONNECTED or CONNECTION_DISCONNECTED on
 * the event bus, only when availability changes from the last known state. The constructor
 * registers the receiver using InfraManager's application context, so that context must already be
 * set. stop, used at shutdown, unregisters the receiver and drops it, so a later registerReceiver
 * builds a fresh one.
 */
package sdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.core.EventBus;
import app.errors.ErrorCode;
import app.logging.Logger;

import com.evdedex.infra.sdkstatemachine.shutdown.ShutDown;

/**
 * Manages receiver and observes connectivity changes.
 */

public class InternetConnectionMonitor implements ShutDown {

    public class ConnectivityReceiver extends BroadcastReceiver {

        final public IntentFilter receiverFilter;
        /**
         * The last availability seen; events fire only when a new reading differs from it.
         */
        public boolean lastConnectionState;

        public ConnectivityReceiver() {
            receiverFilter = new IntentFilter();
            receiverFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        }

        public void register(final Context context) {
            // registerReceiver returns the current sticky connectivity broadcast, or null if there
            // is none.
            final Intent currentStatus = context.registerReceiver(this, receiverFilter);
            // Because the state is set before that broadcast is replayed, registering normally
            // publishes nothing. The replay publishes only if availability changed between these
            // two reads.
            lastConnectionState = InternetConnectionMonitor.isNetworkAvailable();
            onReceive(context, currentStatus);
            Logger.instance.debug("InternetConnectionService", "RegisteredReceiver, currentStatus = " + currentStatus);
            Logger.instance.debug("InternetConnectionService", "RegisteredReceiver, lastConnectionState = " + lastConnectionState);
        }

        public final void notifyConnection(boolean isConnected) {
            EventBus.publish(isConnected ? "CONNECTION_CONNECTED" : "CONNECTION_DISCONNECTED");
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Null intents and intents with other actions are ignored.
            if (intent != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                boolean isConnected = InternetConnectionMonitor.isNetworkAvailable();
                Logger.instance.debug("InternetConnectionService", "isConnected " + isConnected);
                Logger.instance.debug("InternetConnectionService", "lastConnectionState " + lastConnectionState);
                // Example: with the last state false and a reading of true, the state becomes true
                // and CONNECTION_CONNECTED is published. A second broadcast that also reads true
                // publishes nothing.
                if (lastConnectionState != isConnected) {
                    lastConnectionState = isConnected;
                    notifyConnection(isConnected);
                    Logger.instance.info("InternetConnectionService","Getting broadcast with action " + intent.getAction() + ", connected = " + lastConnectionState);
                }
            }
        }
    }

    public ConnectivityReceiver receiver;

    public InternetConnectionMonitor() {
        registerReceiver();
    }

    public void registerReceiver(){
        // An existing receiver is reused rather than rebuilt.
        if (receiver == null) {
            receiver = new ConnectivityReceiver();
            Logger.instance.debug("InternetConnectionService", "creating new receiver");
        }
        receiver.register(InfraManager.instance.getAppContext());
    }

    public static boolean isNetworkAvailable() {
        boolean isConnected = false;
        final Context appContext = InfraManager.instance.getAppContext();
        if (appContext != null) {
            final ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                // A network that is still connecting counts as available.
                final boolean connectedOrConnecting = networkInfo.isConnectedOrConnecting();

                if (connectedOrConnecting) isConnected = true;
            }

            Logger.instance.debug("InternetConnectionService", "isNetworkAvailable: isConnected = " + isConnected);
            Logger.instance.debug("InternetConnectionService", "isNetworkAvailable: networkInfo = " + networkInfo);
        } else {
            // With no context, the result is false.
            Logger.instance.debug("InternetConnectionService", "isNetworkAvailable: app context is null!");
        }
        return isConnected;
    }

    public void stop() {
        unregisterReceiver2();
    }

    public void unregisterReceiver2() {
        if (receiver != null) {
            Logger.instance.debug("InternetConnectionService", "un-registering the receiver");
            try {
                InfraManager.instance.getAppContext().unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                Logger.instance.errorWithThrowable("InternetConnectionService", ErrorCode.ERR_00000010,"Failed to un-register connection receiver. Reason: ", e);
            }
            receiver = null;
        }
    }
}
