package com.evdedex.infra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import sdk.core.InfraManager;

/**
 * Receives the SDK's in-process broadcasts (app.core.EventBus) of the actions it was built with and
 * hands each to its handler, while it is registered.
 */
public class LocalBroadcastReceiver extends BroadcastReceiver {

    /** Told of each broadcast the receiver gets. */
    public interface IOnReceive {
        void onBroadcastReceived(Context context, Intent intent);
    }

    public final IntentFilter filter;
    public final IOnReceive handler;
    public volatile boolean registered;

    public LocalBroadcastReceiver(IntentFilter filter, IOnReceive handler) {
        this.filter = filter;
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        handler.onBroadcastReceived(context, intent);
    }

    /** Registers the receiver (again, once it was unregistered); a registered one stays as it is. */
    public synchronized void register() {
        if (!registered) {
            LocalBroadcastManager.getInstance(InfraManager.instance.getAppContext()).registerReceiver(this, filter);
            registered = true;
        }
    }

    public synchronized void unregister() {
        if (registered) {
            LocalBroadcastManager.getInstance(InfraManager.instance.getAppContext()).unregisterReceiver(this);
            registered = false;
        }
    }

    public boolean isRegistered() {
        return registered;
    }

    /** Collects the actions; build registers the receiver with its handler. */
    public static class Builder {
        public final List<String> actions = new ArrayList<>();

        public Builder addAction(String action) {
            actions.add(action);
            return this;
        }

        public LocalBroadcastReceiver build(IOnReceive handler) {
            IntentFilter filter = new IntentFilter();
            for (String action : actions) {
                filter.addAction(action);
            }
            LocalBroadcastReceiver receiver = new LocalBroadcastReceiver(filter, handler);
            receiver.register();
            return receiver;
        }
    }
}
