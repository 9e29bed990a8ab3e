package command;

import com.evdedex.messaging.commands.SendFileCommand;
import com.evdedex.messaging.model.ChatMessage;

import common.MessageData;

import sdk.SdkContext;

/**
 * Sends a document (a PDF or an office file) as a file message.
 */
public class SendAttachmentCommand extends SendFileCommand {

    public SendAttachmentCommand(SdkContext appState, String remoteUrl, String thumbnailPath, String localFilePath, String conversationId,
                                 String callId, String contentType, MessageData messageContext) {
        super(appState, callId, conversationId, contentType, thumbnailPath, localFilePath, remoteUrl, messageContext);
    }

    @Override
    public ChatMessage.ContentType getMessageType(MessageData messageContext) {
        return ChatMessage.ContentType.CONSUMER_DOCUMENT;
    }
}
