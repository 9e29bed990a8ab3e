package com.evdedex.messaging.network.http;

/**
 * Told when a dialog's messages or one published message got no answer in time.
 */
public interface MessageTimeoutListener {
    void onMessageTimeout(String dialogId);

    void onPublishMessageTimeout(String targetId, String eventId, String dialogId);
}
