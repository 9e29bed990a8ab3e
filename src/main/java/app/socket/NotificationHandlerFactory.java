package app.socket;

import com.evdedex.infra.ICallback;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import app.messaging.AgentProfileCommand;
import app.messaging3.ConversationChangeNotification;
import app.messaging3.ServerEvent;
import app.participant.OriginatorRole;
import data.DialogData;
import data.UserData;
import protocol.request.QueryMessagesResponse;
import sdk.SdkContext;

/**
 * Handlers of what the server sends on its own (no request waits for it): the conversation changes
 * go to the stored conversations, the messaging events of the consumer's dialogs (the agent's
 * messages, accept and read statuses) to the message store.
 */
public class NotificationHandlerFactory extends HandlerFactory {
    public final SdkContext sdkContext;

    public NotificationHandlerFactory(SdkContext sdkContext) {
        this.sdkContext = sdkContext;
    }

    @Override
    public ResponseHandler createHandler(String messageType) {
        if ("cqm.ExConversationChangeNotification".equals(messageType)) {
            return ConversationChangeNotification.toAdapter(sdkContext);
        }
        if (!"ms.MessagingEventNotification".equals(messageType)) {
            return null;
        }
        return new ResponseHandler() {
            @Override
            public String getType() {
                return "ms.MessagingEventNotification";
            }

            @Override
            public QueryMessagesResponse parse(JSONObject json) throws JSONException {
                return new QueryMessagesResponse(json.getJSONObject("body").getJSONArray("changes"));
            }

            @Override
            public boolean isRequestComplete(Object response) {
                ArrayList events = ((QueryMessagesResponse) response).getMessages();
                DialogData dialog = events.isEmpty() ? null : sdkContext.dialogStore.getDialogById(((ServerEvent) events.get(0)).dialogId);
                if (dialog != null) {
                    String consumerId = sdkContext.brandRegistry.getUserName(dialog.getBrandId());
                    sdkContext.messages.addMultipleMessagesCommand(events, dialog, consumerId, dialog.getBrandId(),
                            dialog.getTargetId(), dialog.getDialogId(), dialog.getConversationId(), 0, false, true).execute();
                    for (Object event : events) {
                        fetchAgentProfile(dialog, (ServerEvent) event);
                    }
                    sdkContext.subscriptionManager.notifyDialogReceived(dialog.getDialogId());
                }
                return true;
            }
        };
    }

    /**
     * An assigned agent's event makes it the dialog's assigned agent, and an agent's profile is
     * fetched until one arrives: the agent's rows show its name and avatar.
     */
    public void fetchAgentProfile(DialogData dialog, ServerEvent event) {
        OriginatorRole.Role role = event.originatorMetadata == null ? null : event.originatorMetadata.role;
        if (role != OriginatorRole.Role.ASSIGNED_AGENT && role != OriginatorRole.Role.AGENT) {
            return;
        }
        if (role == OriginatorRole.Role.ASSIGNED_AGENT && !Objects.equals(event.originatorId, dialog.assignedAgentId)) {
            dialog.assignedAgentId = event.originatorId;
            sdkContext.dialogStore.saveDialog(dialog);
        }
        if (sdkContext.eventHandler.loadedProfiles.contains(event.originatorId)) {
            return;
        }
        new AgentProfileCommand(sdkContext, dialog.getBrandId(), event.originatorId, dialog.getDialogId(), true)
                .setCallback(new ICallback<UserData, Exception>() {
                    @Override
                    public void onSuccess(UserData user) {
                        sdkContext.eventHandler.markProfileLoaded(user.getUserId());
                    }

                    @Override
                    public void onError(Exception error) {
                    }
                }).execute();
    }
}
