/*
 * Pulls messages for a dialog from a given sequence and learns of completion through a local
 * broadcast. setCallback stores the callback via AmsTask and registers a receiver for the
 * event-completed action suffixed with the dialog id. execute then asks appState.messages to query
 * from startSequence. When the broadcast arrives, the receiver unregisters and the intent's
 * success flag selects onTaskSuccess or onTaskError. The receiver is only registered in
 * setCallback, so setCallback has to run before the broadcast is sent.
 */
package command;

import android.content.Context;
import android.content.Intent;

import com.evdedex.infra.LocalBroadcastReceiver;
import com.evdedex.messaging.commands.tasks.BaseAmsSocketConnectionCallback;
import com.evdedex.messaging.commands.tasks.SubscriptionManager;

import app.logging.Logger;

import sdk.SdkContext;
import sdk.TaskType;

/**
 * Query (pull) messages from AMS socket.
 */
public class QueryMessagesUmsCommand extends AmsTask {
    public int startSequence;
    public LocalBroadcastReceiver receiver;

    public QueryMessagesUmsCommand(SdkContext appState, String brandId, String conversationId, String dialogId, int startSequence, boolean isHybridCampaign) {
        super(appState, brandId, conversationId, dialogId, isHybridCampaign);
        this.startSequence = startSequence;
    }


    @Override
    public void setCallback(BaseAmsSocketConnectionCallback cb) {
        super.setCallback(cb);

        // The receiver is built once per command; later calls register that same receiver again.
        if (receiver==null) {
            receiver = new LocalBroadcastReceiver.Builder()
                    .addAction(SubscriptionManager.Companion.getEventCompletedPrefix() + dialogId)
                    .build(this::onMessageEventReceived);
        }
        receiver.register();
    }


    public final void onMessageEventReceived(Context context, Intent intent) {
        // Unregistering first means each registration handles a single completion broadcast.
        receiver.unregister();
        Logger.instance.debug("QueryMessagesUMSCommand", "Got Message Event notification for dialog id: " + dialogId + " conversation ID: " + conversationId + ". Sending callback finished successfully");

        // A missing success extra reads as false and takes the error branch.
        boolean success = intent.getBooleanExtra(SubscriptionManager.Companion.getSuccessKey(),false);
         if (success) {
            callback.onTaskSuccess();
        } else {
            // getStringExtra returns null when the error extra is absent, so the exception's
            // message may be null.
            callback.onTaskError(TaskType.QUERY_MESSAGES, new Exception(intent.getStringExtra(SubscriptionManager.Companion.getErrorMessageKey())));
        }
    }



    @Override
    public void execute() {

        Logger.instance.debug("QueryMessagesUMSCommand", "Sending query messages from sequence " + startSequence);
        appState.messages.queryMessages(appState, brandId, conversationId, dialogId, startSequence, isHybridCampaign);
    }
}
