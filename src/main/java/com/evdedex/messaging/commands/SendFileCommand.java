/*
 * Carries a file message from the local database to the server. execute reads the active dialog
 * and marks the message ERROR when the dialog is closed or PENDING otherwise. When the dialog is
 * still QUEUED it also creates a conversation, and in every case it schedules sendIfDialogOpen on
 * the database thread. addMessageToDbAndSend inserts a QUEUED chat message; its row result adds a
 * file row and reports both ids to the listener, and messageRowId stays -1 until then. setFileInfo
 * must run before the request is built, because buildDialogRequest copies its fields. Temporary
 * rows use the fixed ids TEMP_DIALOG and TEMP_CONVERSATION.
 */
package com.evdedex.messaging.commands;

import com.evdedex.messaging.model.ChatMessage;

import command.SendMessageCommand;

import com.evdedex.infra.database.DataBaseCommand;

import database.ThreadExecutor;

import common.MessageData;

import data.ConversationData;
import data.ConversationInfo;
import data.DialogData;
import data.FileItem;

import app.errors.ErrorCode;

import app.logging.Logger;

import crypto.EncryptionVersion;
import util.IdGenerator;

import app.messaging.SendFileParams;
import app.messaging.SendFileRequestRest;

import app.participant.ContentInfo;

import app.request3.NewConversationRequest;
import app.request3.SendFileRequest;
import app.request3.SendMessageRequest;

import sdk.SdkContext;
import sdk.messaging.SdkRegistry;

import protocol.request.NamedRequest;

import types.ConversationState;
import types.DialogState;

/**
 * Base command for sending a file message: stores the message and its file in the DB and sends it
 * on the current dialog, or through the send delegate when one is set.
 */
public abstract class SendFileCommand extends SendMessageCommand {
    private static final String TAG = "SendFileCommand";

    /**
     * MIME type placed in the data URI and stored as the message's contentMimeType.
     */
    public final String contentType;
    public SendFileCommandListener listener;
    /**
     * Stays -1 until an inserted row is reported; failMessage skips its message update while it is
     * -1.
     */
    public long messageRowId = -1;
    /**
     * Built by setFileInfo and null until then; buildDialogRequest sends it as the file data.
     */
    public String dataUri;
    public String fileName;
    public String fileType;

    public String thumbnailPath;
    public String localFilePath;
    /**
     * Taken from the message text and sent as the file's source id in buildDialogRequest.
     */
    public String sourceId;
    public final String remoteUrl;

    /**
     * When true, publishMessage sends through SendFileRequestRest with sendDelegate instead of the
     * parent's publish.
     */
    public boolean hasSendDelegate;
    public SendFileParams sendDelegate;


    public SendFileCommand(SdkContext appState, String callId, String conversationId, String contentType, String thumbnailPath, String localFilePath, String remoteUrl, MessageData messageContext) {
        super(appState, callId, conversationId, messageContext);
        this.contentType = contentType;
        this.thumbnailPath = thumbnailPath;
        this.localFilePath = localFilePath;
        this.requestData = messageContext;
        this.sourceId = messageContext.getText();
        this.remoteUrl = remoteUrl;
    }

    /**
     * A result of -1 means an existing row was updated. In that case no file row is added,
     * messageRowId keeps its previous value, and the listener is not called.
     */
    private void onMessageRowResult(Long lMessageRowId) {
        long id = -1;
        if (lMessageRowId == -1) {
            //message was updated on DB (and not inserted). No need to add the file to DB
            Logger.INSTANCE.debug(TAG, "onResult: message was updated on DB (and not inserted). No need to add the file to DB");
        } else {
            //Add fileData
            Logger.INSTANCE.debug(TAG, "addMessageToDBAndSend,  MessagingChatMessage was added. row id: " + lMessageRowId +
                    ". Adding fileMessage to db.");
            FileItem fileItem = new FileItem(localFilePath, fileType, thumbnailPath, remoteUrl, lMessageRowId);
            // run returns the new file row id directly, so it is available for the notification
            // and the listener below.
            id = (Long) SdkRegistry.getInstance().getSdkContext().fileStore.createAddFileCommand(lMessageRowId, fileItem).run();
            messageRowId = lMessageRowId; //saving the rowId to update the db later.
            Logger.INSTANCE.debug(TAG, "addMessageToDBAndSend, fileMessage was added to db. Thumbnail path: " + thumbnailPath
                    + ", local file path: " + localFilePath);
            appState.messages.notifyNewestMessageCommand(lMessageRowId, id).run();

            if (listener != null) {
                listener.onMessageAdded(messageRowId, id);
            }
        }
    }

    /**
     * Writes the pending conversation and dialog rows with the request's creation time before
     * posting the request; these rows use the command's own conversationId, not the parameter.
     */
    public final void createNewConversation(String conversationId, String dialogId, long tempRowId) {
        Logger.INSTANCE.info(TAG, "Sending request to create new conversation. conversation id = " + conversationId);
        NewConversationRequest request = createConversation(conversationId, dialogId, tempRowId);
        appState.conversationStore.createPendingConversation(this.conversationId, brandId, request.getCreationTime());
        appState.dialogStore.createPendingDialog(this.conversationId, brandId, request.getCreationTime());
        postEvent(request);
    }

    public void setListener(SendFileCommandListener listener) {
        this.listener = listener;
    }


    /**
     * For example, contentType image/png and data abc give data:image/png;base64,abc; sType is
     * kept only as fileType.
     */
    public void setFileInfo(String fileName, String sType, String sInputStream) {
        //Format is data:<mediatype>;base64,<data>
        this.fileName = fileName;
        this.fileType = sType;

        dataUri = "data:" + contentType + ";base64," + sInputStream;
    }

    public void setSendDelegate(boolean hasSendDelegate, SendFileParams sendDelegate) {
        this.hasSendDelegate = hasSendDelegate;
        this.sendDelegate = sendDelegate;
    }

    /**
     * getCurrentDialogId may first write temporary rows or post a new conversation request; the
     * message row then gets the resulting dialog id, and onDialogIdUpdated reports completion.
     */
    public void updateDialogId() {
        Logger.INSTANCE.info(TAG, "update Message dialog ID");
        String dialogId = getCurrentDialogId();
        Logger.INSTANCE.info(TAG, "update Message dialog ID - updating file message: " + messageRowId + " with new dialog id = " + dialogId);
        new DataBaseCommand<>(() -> appState.messages.updateDialogIdAndTime(dialogId, messageRowId)).setPostQueryCallback(this::onDialogIdUpdated).execute();
    }

    /**
     * Returns TEMP_DIALOG when there is no active dialog, after writing temporary rows, or when
     * the dialog is CLOSE, after posting a new conversation request. Any other state returns the
     * real dialog id. It also refreshes senderName.
     */
    public final String getCurrentDialogId() {
        String dialogId = "TEMP_DIALOG";
        DialogData currentDialogData = appState.dialogStore.getActiveDialog();
        senderName = appState.brandRegistry.getUserName(brandId);

        if (currentDialogData == null) {
            Logger.INSTANCE.info(TAG, "updateMessageWithCurrentDialog: creating new temp dialog and conversation, there is no open one.");
            createTempDialogEntry();
        } else {
            switch (currentDialogData.getState()) {
                case CLOSE:
                    Logger.INSTANCE.info(TAG, "updateMessageWithCurrentDialog: creating new temp dialog and conversation, they are closed.");
                    NamedRequest newConversation = prepareTempConversation();
                    postEvent(newConversation);
                    break;
                case OPEN:
                default:
                    dialogId = currentDialogData.getDialogId();
                    Logger.INSTANCE.info(TAG, "updateMessageWithCurrentDialog: getting current dialog ID: " + dialogId + ", state: " + currentDialogData.getState());
                    break;
            }
        }
        return dialogId;
    }

    @Override
    public void addMessageToDbAndSend(String dialogId, MessageData request) {
        // A new event id on every call; createChatMessage reads it from this field.
        eventId = IdGenerator.generateId();
        //Add MessageFile
        Logger.INSTANCE.debug(TAG, "addMessageToDBAndSend, createNewChatMessage, ContentType: " + contentType);
        ChatMessage newMessage = createChatMessage(dialogId, request);
        // The row id arrives later in onMessageRowResult, which adds the file row.
        appState.messages.addOrUpdateMessageCommand(newMessage, true).setPostQueryCallback(this::onMessageRowResult).execute();

        // A masked request also stores a RECEIVED system message in the same dialog, timestamped 1
        // ms after the file message.
        if (requestData.isMasked()) {
            ChatMessage maskedMessage =
                    new ChatMessage(newMessage.getOriginatorId(), request.getSystemMessage(),
                            newMessage.getTimeStamp() + 1, newMessage.getDialogId(), IdGenerator.generateId(),
                            ChatMessage.ContentType.SYSTEM_MASKED, ChatMessage.MessageState.RECEIVED, -3,
                            ContentInfo.text_plain.getMimeType(), EncryptionVersion.NONE);
            appState.messages.addOrUpdateMessageCommand(maskedMessage, true).execute();
        }
    }

    @Override
    public SendMessageRequest buildDialogRequest(SdkContext appState, String conversationId, String dialogId, String callId, String senderName, String eventId) {
        SendFileRequest sendFileRequest = new SendFileRequest(appState, conversationId, dialogId, callId, senderName, eventId);
        sendFileRequest.setFileData(sourceId, fileName, fileType, dataUri);
        return sendFileRequest;
    }

    /**
     * Lets each subclass choose the chat content type from the message context.
     */
    public abstract ChatMessage.ContentType getMessageType(MessageData messageContext);

    @Override
    public ChatMessage createChatMessage(String dialogId, MessageData request) {
        long time = System.currentTimeMillis();

        ChatMessage message = new ChatMessage(senderName, request.getText(), time,
                dialogId, eventId, getMessageType(request), ChatMessage.MessageState.QUEUED, EncryptionVersion.NONE);
        message.contentMimeType = contentType;
        return message;
    }

    @Override
    public void execute() {

        Logger.INSTANCE.info(TAG, "Sending file message. creating new conversation if there is no open one.");
        senderName = appState.brandRegistry.getUserName(brandId);
        DialogData currentDialogData = appState.dialogStore.getActiveDialog();

        // Here the message is stored under TEMP_DIALOG before the new conversation request is
        // posted.
        if (currentDialogData == null) {
            Logger.INSTANCE.error(TAG, ErrorCode.ERR_000000AF, "SHOULD NEVER HAPPEN!!");
            //No current dialog: add the message with a temp dialog and create a temp conversation
            String dialogId = "TEMP_DIALOG";
            addMessageToDbAndSend(dialogId, requestData);
            NamedRequest newConversation = prepareTempConversation();
            postEvent(newConversation);
        } else {
            Logger.INSTANCE.info(TAG, "checking current dialog, state - " + currentDialogData.getState());
            switch (currentDialogData.getState()) {
                // The message is only marked ERROR, but the send check below is still scheduled.
                case CLOSE: {
                    Logger.INSTANCE.info(TAG, "Dialog is closed. Fail the file message");
                    markMessageError();
                    break;
                }
                // The current time is passed as the temporary row id of the new conversation
                // request.
                case QUEUED: {
                    Logger.INSTANCE.info(TAG, "Dialog is queued and waiting to be created...");
                    markMessagePending();
                    createNewConversation(currentDialogData.getConversationId(),
                            currentDialogData.getDialogId(),
                            System.currentTimeMillis());
                    break;
                }
                case PENDING:
                case OPEN: {
                    Logger.INSTANCE.info(TAG, "Dialog is open/pending. Sending message");
                    markMessagePending();
                    break;
                }
            }
        }

        // Runs for every dialog state, including after the message was marked as an error. It runs
        // on the database thread, as the text's send does, so a new conversation's answer (its
        // updates queued there too) either finds the request held by the pending dialog or opens the
        // dialog before the send looks.
        ThreadExecutor.execute(this::sendIfDialogOpen);
    }

    @Override
    public void publishMessage(String conversationId, SendMessageRequest requestData) {
        // The delegate path skips the parent's publish entirely.
        if (hasSendDelegate) {
            new SendFileRequestRest(sendDelegate, requestData).execute();
        } else {
            super.publishMessage(conversationId, requestData);
        }
    }

    /**
     * Exceptions are logged and not rethrown, so the caller cannot tell whether the message was
     * stored.
     */
    public void addMessageToDB() {
        try {
            Logger.INSTANCE.debug(TAG, "addMessageToDB");
            String dialogId = getCurrentDialogId();
            Logger.INSTANCE.debug(TAG, "addMessageToDB File! - dialogId = " + dialogId);
            addMessageToDbAndSend(dialogId, requestData);
        } catch (Exception ex) {
            Logger.INSTANCE.errorWithThrowable(TAG, ErrorCode.ERR_000000AA, "Exception while adding message to database or sending it.", ex);
        }
    }

    /**
     * Saves a QUEUED conversation row under TEMP_CONVERSATION, with the given time as its
     * requestId.
     */
    public final void saveRowId(long now) {
        ConversationInfo conversation = new ConversationInfo("TEMP_CONVERSATION", brandId, conversationId, ConversationState.QUEUED);
        conversation.requestId = now;
        appState.conversationStore.saveConversation(conversation);
    }

    public final void createTempDialogEntry() {
        long now = System.currentTimeMillis();
        saveRowId(now);
        setTempDialogTime(now);
    }

    /**
     * Saves a QUEUED dialog row under TEMP_DIALOG, linked to TEMP_CONVERSATION.
     */
    public final void setTempDialogTime(long tempRowId) {
        appState.dialogStore.saveDialog(new DialogData("TEMP_DIALOG", "TEMP_CONVERSATION", brandId, conversationId, DialogState.QUEUED));
    }

    /**
     * Makes three independent updates: the message row is set to ERROR if known, a conversation
     * still QUEUED gets an update carrying its requestId, and a QUEUED active dialog is set to
     * CLOSE.
     */
    public void failMessage() {
        Logger.INSTANCE.warning(TAG, "failMessage: upload file failed");
        //update message state
        if (messageRowId != -1) {
            Logger.INSTANCE.debug(TAG, "failMessage: setting message (rowId: " + messageRowId + ") to error");
            appState.messages.updateMessageStateAsync(messageRowId, ChatMessage.MessageState.ERROR);
        }

        ConversationInfo conversationInfo = appState.conversationStore.getConversation(conversationId);
        if (conversationInfo != null && conversationInfo.getState() == ConversationState.QUEUED) {
            Logger.INSTANCE.debug(TAG, "failMessage: conversation " + conversationInfo.getConversationId() + " is queued. Close it");
            ConversationData data = new ConversationData();
            data.requestId = conversationInfo.requestId;
            data.brandId = brandId;
            data.conversationId = conversationId;
            appState.conversationStore.updateConversation(data, false).execute();
        }

        DialogData dialogData = appState.dialogStore.getActiveDialog();
        // Only a QUEUED dialog is closed; an open or pending dialog is left as it is.
        if (dialogData != null && dialogData.getState() == DialogState.QUEUED) {
            dialogData.state = DialogState.CLOSE;
            appState.dialogStore.saveDialog(dialogData);
        }
    }


    public final void onDialogIdUpdated(Void aVoid) {
        Logger.INSTANCE.info(TAG, "Finished updating file message ( dialog ID and new time ) ");
        if (listener != null) {
            listener.onUpdateComplete();
        }
    }


    public final void markMessageError() {
        Logger.INSTANCE.info(TAG, "Changing message state to Error.");

        appState.messages.updateMessageStateAsync(messageRowId, ChatMessage.MessageState.ERROR);
    }

    public final void markMessagePending() {
        Logger.INSTANCE.info(TAG, "Changing message state to pending.. waiting to be send...");
        appState.messages.updateMessageStateAsync(messageRowId, ChatMessage.MessageState.PENDING);
    }

    /**
     * onMessageAdded receives the message and file row ids once both are stored; onUpdateComplete
     * follows the dialog id update.
     */
    public interface SendFileCommandListener {
        void onMessageAdded(long messageRowId, long fileRowId);

        void onUpdateComplete();
    }
}
