/*
 * Sends a consumer message that carries a link preview, reusing the SendMessageCommand flow.
 * Before storing, the text is wrapped into a JSON object under message_with_url. That object holds
 * the title, description, image URL, original message and two URL fields. The stored message is
 * always typed CONSUMER_URL or CONSUMER_URL_MASKED. Routing, conversation creation and timeouts
 * come from the parent. Its execute and sendOnNewConversation reach the overridden store and send
 * steps here by dynamic dispatch.
 */
package command;

import crypto.EncryptionVersion;
import util.IdGenerator;
import common.MessageData;

import data.DialogData;

import app.request3.SendMessageRequest;
import app.participant.ContentInfo;
import app.logging.Logger;
import app.errors.ErrorCode;

import types.DialogState;

import sdk.SdkContext;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMessageWithUrlCommand extends SendMessageCommand {
    public String  originalUrl;
    public String title;
    public String description;
    public String imageUrl;
    public String siteName;


    /**
     * The url argument is kept in originalUrl and the originalUrl argument in siteName. Those
     * fields feed original_url_to_parse and site_name_url_to_parse in buildUrlJson.
     */
    public SendMessageWithUrlCommand( SdkContext appState, String conversationId, String brandId, MessageData requestData,
                                      String url, String title, String description, String imageUrl, String originalUrl) {

        super(appState, conversationId, brandId, requestData);
        // The super constructor has already stored these three values; the lines assign the same
        // values again.
        this.brandId = brandId;
        this.conversationId = conversationId;
        this.requestData = requestData;
        this.description = description;

        this.title = title;
        this.originalUrl = url;

        this.imageUrl = imageUrl;
        this.siteName = originalUrl;
    }


    @Override
    public void addMessageToDbAndSend(String dialogId, MessageData requestData) {
        // Changes the MessageData passed in: its text becomes the JSON string, which
        // createChatMessage then stores.
        requestData.setText(buildUrlJson(requestData.getText()).toString());

        String md5 = IdGenerator.generateId();

        eventId = md5;

        Logger.instance.info("SendMessageWithURLCommand", "addMessageWithURLToDBAndSend: mEventId = " + eventId + " conversation id = " + dialogId);

        // store this message in DB (with 'ChatMessage.MessageState = ChatMessageState.PENDING')
        final com.evdedex.messaging.model.ChatMessage chatMessage = createChatMessage(dialogId, requestData);

        Logger.instance.info("SendMessageWithURLCommand", "addMessageWithURLToDBAndSend: chatMessage.MessageType = " + chatMessage.getContentType() + " MessageState() = " + chatMessage.getMessageState());

        // The post-query callback calls this class's onMessageStored, which leads to the
        // overridden sendIfDialogOpen.
        appState.messages.addOrUpdateMessageCommand(chatMessage, true)
                .setPostQueryCallback(storeNotificationRes -> onMessageStored(chatMessage, storeNotificationRes))
                .execute();


        // As in the parent, a masked message also stores a RECEIVED system note, timestamped one
        // millisecond later and without a send callback.
        if (this.requestData.isMasked()) {
            String systemMessageMd5 = IdGenerator.generateId();
            final com.evdedex.messaging.model.ChatMessage msg = new com.evdedex.messaging.model.ChatMessage(chatMessage.getOriginatorId(), requestData.getSystemMessage(), chatMessage.getTimeStamp() + 1, chatMessage.getDialogId(), systemMessageMd5, com.evdedex.messaging.model.ChatMessage.ContentType.SYSTEM_MASKED, com.evdedex.messaging.model.ChatMessage.MessageState.RECEIVED, -3, ContentInfo.text_plain.getMimeType(), EncryptionVersion.NONE);
            appState.messages.addOrUpdateMessageCommand(msg, true).execute();
        }
    }


    @Override
    public com.evdedex.messaging.model.ChatMessage createChatMessage(String dialogId,  MessageData requestData) {
        com.evdedex.messaging.model.ChatMessage messageInfo;

        // No URL test here: the type depends only on masking, since the text is already the JSON
        // wrapper.
        messageInfo = new com.evdedex.messaging.model.ChatMessage(senderName, requestData.getText(), System.currentTimeMillis(), dialogId, eventId, requestData.isMasked() ? com.evdedex.messaging.model.ChatMessage.ContentType.CONSUMER_URL_MASKED : com.evdedex.messaging.model.ChatMessage.ContentType.CONSUMER_URL, com.evdedex.messaging.model.ChatMessage.MessageState.PENDING, EncryptionVersion.NONE);

        return messageInfo;
    }

    /**
     * A separate method, not an override, because the parent's onMessageStored is private; the
     * body does the same work.
     */
    public final void onMessageStored(com.evdedex.messaging.model.ChatMessage chatMessage, Long storeNotificationRes) {
        Logger.instance.info("SendMessageWithURLCommand", "Send message, time: " + chatMessage.getTimeStamp());
        sendIfDialogOpen();
    }

    /**
     * Sends the message if the active dialog is open, or queues it while the active dialog is pending.
     */
    @Override
    public void sendIfDialogOpen() {
        //check if we have an open dialog
        DialogData dialog = appState.dialogStore.getActiveDialog();

        // Same as the parent with two differences: a PENDING dialog's queued request is built with
        // null dialog and consumer ids, and other states or a missing dialog log nothing.
        if (dialog != null) {
            Logger.instance.debug("SendMessageWithURLCommand", "sendMessageIfDialogIsOpen: " + dialog.getState());

            //in case the dialog state is open
            if (dialog.getState() == DialogState.OPEN) {
                //build the appropriate request
                SendMessageRequest request = buildDialogRequest(appState, eventId, conversationId, brandId, dialog.getDialogId(), dialog.getConsumerId());

                publishMessage(dialog.getDialogId(), request);
            }

            //in case the dialog is pending, set the message to the pending queue of the dialog.
            else if (dialog.getState() == DialogState.PENDING) {
                //build the appropriate request
                SendMessageRequest request = buildDialogRequest(appState, eventId, conversationId, brandId, null, null);
                //queue the message send request.
                dialog.getPendingRequests().add(request);
            }
        }
    }

    /**
     * Builds {"message_with_url": {title, description, image_url, original_message,
     * original_url_to_parse, site_name_url_to_parse}}. JSONObject.put with a null value leaves
     * that key out.
     */
    public final JSONObject buildUrlJson(String originalMessage) {
        JSONObject messageInfo;
        try {
            messageInfo = new JSONObject(); //main node

            JSONObject innerNode = new JSONObject(); //inner node

            innerNode.put("title", this.title);
            innerNode.put("description", this.description);
            innerNode.put("image_url", this.imageUrl);
            innerNode.put("original_message", originalMessage);
            innerNode.put("original_url_to_parse", this.originalUrl);
            innerNode.put("site_name_url_to_parse", this.siteName);

            //this is the main key.
            messageInfo.put("message_with_url", innerNode);
            return messageInfo;

        } catch (JSONException e) {
            // On a JSONException the error is logged and the method returns null.
            Logger.instance.errorWithThrowable("SendMessageWithURLCommand", ErrorCode.ERR_000000D4, "generateJSON exception", e);
        }
        return null;
    }
}
