/*
 * Stores a consumer's text message locally and sends it to the right dialog, creating a
 * conversation first when none is open or pending. execute chooses the path. With no open or
 * pending conversation, or with a CLOSE dialog, sendOnNewConversation creates a pending temp
 * conversation and dialog, stores the message under TEMP_DIALOG and posts the new-conversation
 * request. An open conversation with no active dialog is resolved first and then takes the same
 * path. Otherwise addMessageToDbAndSend stores the message under the active dialog. Each store
 * ends in onMessageStored, which calls sendIfDialogOpen to publish the message or queue it.
 * eventId and senderName are set along the way and read by the later steps.
 */
package command;

import crypto.EncryptionVersion;
import util.IdGenerator;
import common.MessageData;
import app.util2.UrlUtils;

import com.evdedex.infra.Command;
import com.evdedex.infra.ICallback;

import data.ConversationInfo;
import data.DialogData;

import app.request3.NewConversationRequest;
import app.request3.SendMessageRequest;
import app.participant.ContentInfo;
import app.participant.EventMetadata;
import app.logging.Logger;
import app.errors.ErrorCode;
import app.socket.EventBus;

import protocol.request.NamedRequest;

import types.ConversationState;
import types.DialogState;

import sdk.SdkContext;

public class SendMessageCommand implements Command {
    /**
     * eventId stays null until addMessageToDbAndSend generates it; createChatMessage,
     * buildDialogRequest and the timeout tracking all read that value.
     */
    public String brandId, eventId;

    public MessageData requestData;
    public String conversationId;
    /**
     * Filled in execute from the brand registry; before that the field is null.
     */
    public String senderName;
    public final SdkContext appState;

    /**
     * Optional. With the four-argument constructor it is null, addMessageToDbAndSend skips the
     * stored metadata, and buildDialogRequest passes null on.
     */
    public EventMetadata metadata;

    public SendMessageCommand( SdkContext appState, String conversationId, String brandId, MessageData requestData) {
        this.appState = appState;
        this.brandId = brandId;
        this.conversationId = conversationId;
        this.requestData = requestData;
    }

    public SendMessageCommand( SdkContext appState, String conversationId, String brandId, MessageData requestData, EventMetadata metadata) {
        this(appState, conversationId, brandId, requestData);
        this.metadata = metadata;
    }

    /**
     * Called from the store command's post-query callback, so the send step starts from there and
     * not right after the store call.
     */
    private void onMessageStored(com.evdedex.messaging.model.ChatMessage chatMessage, Long storeNotificationRes) {
        Logger.instance.info("SendMessageCommand", "Send message, time: " + chatMessage.getTimeStamp());
        sendIfDialogOpen();
    }

    // region Public methods
    public void addMessageToDbAndSend(String dialogId, MessageData requestData) {
        // A fresh id on every call overwrites the field. The same id becomes the stored message's
        // event id and, later, the request's event id, which ties the two together.
        String md5 = IdGenerator.generateId();
        eventId = md5;

        Logger.instance.info("SendMessageCommand", "addMessageToDBAndSend: mEventId = " + eventId + " dialog ID = " + dialogId);

        // store this message in DB (with 'ChatMessage.MessageState = ChatMessageState.PENDING')
        final com.evdedex.messaging.model.ChatMessage chatMessage = createChatMessage(dialogId, requestData);
        // Metadata is stored as the toString form of its data, and only when both the metadata and
        // its data are present.
        if (metadata != null && metadata.getData() != null) {
            chatMessage.setMetadata(metadata.getData().toString());
        }


        // Only this store has the callback that leads to sending; the masked system note below
        // goes to storage only.
        appState.messages.addOrUpdateMessageCommand(chatMessage, true)
                .setPostQueryCallback(storeNotificationRes -> onMessageStored(chatMessage, storeNotificationRes))
                .execute();

        // Reads the field rather than the parameter; every call from this class passes the field,
        // so both are the same object.
        if (this.requestData.isMasked()) {
            String systemMessageMd5 = IdGenerator.generateId();
            // The system note gets its own id, RECEIVED state and a timestamp one millisecond
            // after the message's.
            final com.evdedex.messaging.model.ChatMessage msg = new com.evdedex.messaging.model.ChatMessage(chatMessage.getOriginatorId(), requestData.getSystemMessage(), chatMessage.getTimeStamp() + 1, chatMessage.getDialogId(), systemMessageMd5, com.evdedex.messaging.model.ChatMessage.ContentType.SYSTEM_MASKED, com.evdedex.messaging.model.ChatMessage.MessageState.RECEIVED, -3, ContentInfo.text_plain.getMimeType(), EncryptionVersion.NONE);


            appState.messages.addOrUpdateMessageCommand(msg, true).execute();
        }
    }

    /**
     * The request takes the original text, while the stored message uses getText.
     */
    public SendMessageRequest buildDialogRequest(SdkContext appState, String eventId, String conversationId, String brandId, String dialogId, String consumerId) {
        SendMessageRequest request = new SendMessageRequest(appState, eventId, conversationId, brandId, dialogId, consumerId);
        request.setTextMessage(requestData.getOriginalText());
        request.setDeliveryStatusInfo(metadata);
        return request;
    }

    public com.evdedex.messaging.model.ChatMessage createChatMessage(String dialogId, MessageData requestData) {

        com.evdedex.messaging.model.ChatMessage.ContentType type;
        // Two tests choose the type. For example, masked text with a URL gives
        // CONSUMER_URL_MASKED, and unmasked text without one gives CONSUMER.
        if (requestData.isMasked()) {
            if (UrlUtils.containsUrl(requestData.getText()))
                type = com.evdedex.messaging.model.ChatMessage.ContentType.CONSUMER_URL_MASKED;
            else
                type = com.evdedex.messaging.model.ChatMessage.ContentType.CONSUMER_MASKED;
        } else {
            if (UrlUtils.containsUrl(requestData.getText())) type = com.evdedex.messaging.model.ChatMessage.ContentType.CONSUMER_URL;
            else type = com.evdedex.messaging.model.ChatMessage.ContentType.CONSUMER;
        }

        // Reads the eventId field, so it has to run after the id is generated. The message starts
        // PENDING, stamped with the current time.
        return new com.evdedex.messaging.model.ChatMessage(senderName, requestData.getText(), System.currentTimeMillis(), dialogId, eventId, type, com.evdedex.messaging.model.ChatMessage.MessageState.PENDING, EncryptionVersion.NONE);

    }
    // endregion

    @Override
    public void execute() {
        //Get the active dialog in the specified conversation.

        //check for conversation state

        DialogData dialog = appState.dialogStore.getActiveDialog();
        ConversationInfo conversation = appState.conversationStore.getConversation(conversationId);

        // A missing conversation counts as not open, so a brand-new conversation is started; a
        // pending one (asked for, not answered yet) is joined, its dialog holding the message.
        boolean isOpen = (conversation != null) && (ConversationState.OPEN == conversation.getState()
                || ConversationState.PENDING == conversation.getState());
        // Set before the branch so that every stored message, on any path, carries the user's
        // name.
        senderName = appState.brandRegistry.getUserName(brandId);

        if (!isOpen) {
            sendOnNewConversation();
        } else if (dialog == null) {
            Logger.instance.warning("SendMessageCommand", "'Zombie Conversation' state occurred (One conversation is open without open dialogs) while the consumer is trying to send a message! Closing this conversation and open a new one....");
            // The resolve command is given the brand name, not the brand id.
            ResolveConversationCommand request = new ResolveConversationCommand(appState.conversationStore, conversationId, appState.brandRegistry.getBrandName(brandId));
            request.setCallback(new ICallback<String, Throwable>() {

                @Override
                public void onError(Throwable ex) {
                    Logger.instance.errorWithThrowable("SendMessageCommand", ErrorCode.ERR_000000A7, "Failed to resolve conversation before creating a new one, continuing with creating anyway", ex);
                    sendOnNewConversation();
                }

                @Override
                public void onSuccess(String successMsg) {
                    sendOnNewConversation();
                }
            });
            request.execute();

        } else {

            Logger.instance.debug("SendMessageCommand", "Send message - dialog = " + dialog.getDialogId() + ", " + dialog.getState());

            switch (dialog.getState()) {

                // A closed active dialog in an open conversation also starts a new conversation.
                case CLOSE:
                    sendOnNewConversation();
                    break;

                case OPEN:
                case PENDING:
                case QUEUED:
                    // These three states all store the message under the active dialog;
                    // sendIfDialogOpen then decides whether it is published, queued or left
                    // unsent.
                    addMessageToDbAndSend(dialog.getDialogId(), requestData);
                    break;
            }
        }
    }

    public final NewConversationRequest createTempConversation() {

        // Uses fixed placeholder ids for the campaign and the engagement, with no context id.
        return createConversation("TEMP_CONVERSATION", "TEMP_DIALOG", null);
    }

    public NewConversationRequest createConversation(String originCampainId, String originEngagementId, Long contextId) {

        NewConversationRequest request = new NewConversationRequest(appState, conversationId, brandId, originCampainId, originEngagementId);
        // A null contextId leaves the request without one.
        if (contextId != null) {
            request.setContextId(contextId);
        }

        // Registers the request's creation time with the conversation store;
        // prepareTempConversation reuses that same time for the pending entries.
        appState.conversationStore.addNewConversationRequest(request.getCreationTime());
        return request;
    }

    public NamedRequest prepareTempConversation() {

        NewConversationRequest request = createTempConversation();
        // The local pending conversation and dialog are created with the request's creation time
        // before anything is posted.
        appState.conversationStore.createPendingConversation(conversationId, brandId, request.getCreationTime());
        appState.dialogStore.createPendingDialog(conversationId, brandId, request.getCreationTime());
        return request;
    }

    public String getEventId() {
        return eventId;
    }

    public void postEvent(NamedRequest request) {
        EventBus.getInstance().send(request);
    }

    /**
     * Sends first and then starts timeout tracking for the current eventId; the dialogId is used
     * only for that tracking.
     */
    public void publishMessage(String dialogId, SendMessageRequest sendMessageRequest) {
        EventBus.getInstance().send(sendMessageRequest);
        // The message fails if the server does not take it in time.
        appState.messages.timeoutManager.onPublished(brandId, eventId, dialogId);
    }

    /**
     * Sends the message if the active dialog is open, or queues it while the active dialog is pending.
     */
    public void sendIfDialogOpen() {
        //check if we have an open dialog
        DialogData dialog = appState.dialogStore.getActiveDialog();

        // With no active dialog, the stored message stays PENDING and only an error is logged.
        if (dialog != null) {
            Logger.instance.debug("SendMessageCommand", "sendMessageIfDialogIsOpen: " + dialog.getState());

            //in case the dialog state is open
            if (dialog.getState() == DialogState.OPEN) {
                //build the appropriate request
                SendMessageRequest request = buildDialogRequest(appState, eventId, conversationId, brandId, dialog.getDialogId(), dialog.getConsumerId());
                publishMessage(dialog.getDialogId(), request);
            }

            //in case the dialog is pending, set the message to the pending queue of the dialog.
            else if (dialog.getState() == DialogState.PENDING) {
                //build the appropriate request
                SendMessageRequest request = buildDialogRequest(appState, eventId, conversationId, brandId, dialog.getDialogId(), dialog.getConsumerId());
                //queue the message send request.
                dialog.getPendingRequests().add(request);
            } else {
                // Any other state, for example QUEUED or CLOSE, leaves the message stored but not
                // sent.
                Logger.instance.error("SendMessageCommand", ErrorCode.ERR_000000A8, "sendMessageIfDialogIsOpen: unhandled dialog state:" + dialog.getState());
            }
        } else {
            //log error
            Logger.instance.error("SendMessageCommand", ErrorCode.ERR_000000A9, "sendMessageIfDialogIsOpen: Failed to find an active dialog!");
        }
    }


    public final void sendOnNewConversation() {
        // Prepared first so that the pending conversation and dialog exist locally before the
        // message is stored under TEMP_DIALOG.
        final NamedRequest tempRequest = prepareTempConversation();

        // The message's write is queued on the database thread before the new-conversation request
        // is posted, so the answer's updates, queued there too, find it; the send follows the
        // request once the dialog opens.
        addMessageToDbAndSend("TEMP_DIALOG",requestData);
        postEvent(tempRequest);
        // The message data is logged only through maskValue.
        Logger.instance.debug("SendMessageCommand", "sendOnNewConversation: "+Logger.instance.maskValue(requestData));

    }
}
