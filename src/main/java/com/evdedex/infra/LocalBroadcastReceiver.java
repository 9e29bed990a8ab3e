package com.evdedex.infra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import sdk.core.InfraManager;

/**
 * A receiver of the SDK's in-process events (app.core.EventBus's local broadcasts) for the actions
 * it was built with, registered until unregister.
 */
public class LocalBroadcastReceiver {

    public interface Receiver {
        void onReceive(Context context, Intent intent);
    }

    private final BroadcastReceiver receiver;

    private LocalBroadcastReceiver(IntentFilter filter, Receiver target) {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                target.onReceive(context, intent);
            }
        };
        LocalBroadcastManager.getInstance(InfraManager.instance.getAppContext()).registerReceiver(receiver, filter);
    }

    public void unregister() {
        LocalBroadcastManager.getInstance(InfraManager.instance.getAppContext()).unregisterReceiver(receiver);
    }

    public static class Builder {
        private final IntentFilter filter = new IntentFilter();

        public Builder addAction(String action) {
            filter.addAction(action);
            return this;
        }

        /** Registers the receiver for the actions added. */
        public LocalBroadcastReceiver setReceiver(Receiver receiver) {
            return new LocalBroadcastReceiver(filter, receiver);
        }
    }
}
