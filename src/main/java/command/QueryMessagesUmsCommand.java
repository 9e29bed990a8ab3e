package command;

import android.content.Context;
import android.content.Intent;

import com.evdedex.infra.LocalBroadcastReceiver;
import com.evdedex.messaging.commands.tasks.BaseAmsSocketConnectionCallback;

import app.logging.Logger;

import sdk.messaging.SdkContext;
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

        // The receiver is created once and re-registered on every setCallback; its action is
        // scoped to this dialog id.
        if (receiver==null) {
            receiver = new LocalBroadcastReceiver.b_2()
                    .b(com.evdedex.messaging.commands.tasks.c0_2.f.b() + dialogId)
                    .c(this::onMessageEventReceived);
        }
        receiver.d();
    }


    public final void onMessageEventReceived(Context context, Intent intent) {
        // Unregisters first, so only the first event for this dialog completes the task.
        receiver.e();
        Logger.instance.debug("QueryMessagesUMSCommand", "Got Message Event notification for dialog id: " + dialogId + " conversation ID: " + conversationId + ". Sending callback finished successfully");

        boolean success = intent.getBooleanExtra(com.evdedex.messaging.commands.tasks.c0_2.f.c(),false);
         if (success) {
            callback.a();
        } else {
            // The error text from the broadcast becomes the exception message and may be null.
            callback.b(TaskType.QUERY_MESSAGES, new Exception(intent.getStringExtra(com.evdedex.messaging.commands.tasks.c0_2.f.a())));
        }
    }



    @Override
    public void execute() {

        Logger.instance.debug("QueryMessagesUMSCommand", "Sending query messages from sequence " + startSequence);
        // This call only starts the query; the result arrives through the broadcast receiver
        // registered in setCallback.
        appState.getAmsMessages().queryMessages(appState, brandId, conversationId, dialogId, startSequence, isHybridCampaign);
    }
}
