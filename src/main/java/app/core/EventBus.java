package app.core;

import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import sdk.core.InfraManager;

/**
 * The SDK's in-process event bus: an event is a local broadcast with the event name as its action,
 * delivered to every receiver registered for that name.
 */
public abstract class EventBus {
    public static void publish(String action) {
        publishWithBundle(action, null);
    }

    public static void publishWithBundle(String action, Bundle extras) {
        Intent intent = new Intent(action);
        if (extras != null) {
            intent.putExtras(extras);
        }
        LocalBroadcastManager.getInstance(InfraManager.instance.getAppContext()).sendBroadcast(intent);
    }
}
