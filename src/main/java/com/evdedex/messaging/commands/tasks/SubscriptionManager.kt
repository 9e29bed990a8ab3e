/*
 * Tracks subscriptions per dialog, sends at most one subscription request per dialog id over the
 * socket event bus, and publishes a local completion event when the first data for a subscribed
 * dialog arrives. subscribe marks the dialog as awaiting data and stores its spam flag.
 * notifyDialogReceived consumes the awaiting state and broadcasts success on eventCompletedPrefix
 * plus the id. markConversationSeen reads the stored flag and then overwrites it.
 * clearSubscriptions empties only the awaiting map, so stored flags survive it.
 */
package com.evdedex.messaging.commands.tasks

import android.os.Bundle
import app.core.EventBus as LocalBroadcast
import app.logging.Logger
import app.request3.SubscriptionRequest
import app.socket.EventBus
import sdk.SdkContext

class SubscriptionManager {

    /**
     * A Map which keeps track of which eventDialogID is subscribed and hasn't received any data yet for the dialogID.
     * Once data has been received for the dialogID, its entry is set to false.
     */
    private val subscribedDialogs: MutableMap<String, Boolean> = HashMap()

    /**
     * A Map which keeps the flag given for each eventDialogID on subscription; it is set to true once read.
     */
    private val dialogFlags: MutableMap<String, Boolean> = HashMap()

    fun subscribe(
        controller: SdkContext,
        brandID: String,
        conversationId: String,
        dialogId: String,
        seq: Int,
        spam: Boolean
    ) {
        // A seq of -1 is sent as 0; any other value, including other negatives, passes through
        // unchanged.
        var sequence = seq

        if (sequence == -1) {
            sequence = 0
        }

        // The value from getBrandName is used as the socket URL. Null aborts before the dialog is
        // recorded, so a later call can try again.
        val connectionUrl = controller.brandRegistry.getBrandName(brandID)
        if (connectionUrl == null) {
            Logger.instance.warning(
                TAG,
                "The brand (wih ID: $brandID) has no connection URL!"
            )
            return
        }

        // A repeat call for the same dialog sends nothing and keeps the first spam flag, even
        // after data has arrived and the entry is false. Only clearSubscriptions allows a new
        // request for that dialog.
        if (!subscribedDialogs.containsKey(dialogId)) {
            Logger.instance.warning(
                TAG,
                "Adding subscription for dialogId: $dialogId from seq: $sequence"
            )
            subscribedDialogs.put(dialogId, true)
            dialogFlags.put(dialogId, spam)
            val subscriptionRequest = SubscriptionRequest(
                connectionUrl,
                conversationId,
                dialogId,
                sequence
            )
            EventBus.getInstance().send(subscriptionRequest)
        } else {
            Logger.instance.warning(
                TAG,
                "Already added subscription for dialogId: $dialogId Subscription already exists!"
            )
        }
    }

    fun clearSubscriptions() {
        subscribedDialogs.clear()
    }

    fun notifyDialogReceived(dialogId: String): Boolean {
        // Unknown dialogs count as not awaiting. This returns true only on the first call after
        // subscribe, because the entry is then set to false and later calls broadcast nothing.
        val receivedData = subscribedDialogs[dialogId] ?: false
        if (receivedData) {
            Logger.instance.warning(
                TAG,
                "onReceivedEvent! sending intent notification received for dialogId: $dialogId"
            )
            val bundle = Bundle()
            bundle.putBoolean(SubscriptionManager.successKey, true)
            LocalBroadcast.publishWithBundle(
                SubscriptionManager.eventCompletedPrefix + dialogId,
                bundle
            )
            subscribedDialogs.put(dialogId, false)
        }
        return receivedData
    }

    /**
     * Reads the flag that subscribe stored under the dialog id, or false if none, then sets it to
     * true. After subscribing with spam false, the first call returns false and the second returns
     * true.
     */
    fun markConversationSeen(conversationId: String): Boolean {
        val isSpam = dialogFlags[conversationId] ?: false
        dialogFlags[conversationId] = true
        return isSpam
    }

    companion object {
        private val TAG = SubscriptionManager::class.java.simpleName
        var successKey = "TASK_SUCCESS"
        var errorMessageKey = "TASK_ERROR_MESSAGE"
        var eventCompletedPrefix = "MESSAGE_EVENT_COMPLETED"

        /**
         * Publishes on the same topic that notifyDialogReceived uses, with successKey set to
         * false.
         */
        fun notifyConversationFailed(conversationId: String) {
            val data = Bundle()
            data.putBoolean(successKey, false)
            LocalBroadcast.publishWithBundle(eventCompletedPrefix + conversationId, data)
        }
    }
}
