package command;

import com.evdedex.messaging.commands.SendFileCommand;
import com.evdedex.messaging.model.ChatMessage;

import common.MessageData;

import sdk.SdkContext;

/**
 * Sends an image as a file message (a consumer's file row with its thumbnail).
 */
public class SendImageCommand extends SendFileCommand {
    /** The file store the image was uploaded to. */
    public final String domainHost;

    public SendImageCommand(SdkContext appState, String remoteUrl, String thumbnailPath, String localFilePath, String conversationId,
                            String callId, String contentType, MessageData messageContext, String domainHost) {
        super(appState, callId, conversationId, contentType, thumbnailPath, localFilePath, remoteUrl, messageContext);
        this.domainHost = domainHost;
    }

    @Override
    public ChatMessage.ContentType getMessageType(MessageData messageContext) {
        return ChatMessage.ContentType.CONSUMER_DOCUMENT;
    }
}
