/*
 * Sends a recorded voice file through the SendFileCommand flow and changes two of its steps.
 * getMessageType always returns CONSUMER_VOICE. setFileInfo rebuilds the data URI with the mime
 * type given at construction.
 */
package command;

import common.MessageData;

import com.evdedex.messaging.commands.SendFileCommand;

import sdk.SdkContext;

public class SendVoiceMessageCommand extends SendFileCommand {
    public String mimeType;

    public SendVoiceMessageCommand(SdkContext appState, String brandId, String conversationId, String recordFilePath, String imageFileId, String imageName, String whoAmI, MessageData requestData, String mimeType) {
        super(appState, brandId, conversationId, recordFilePath, imageFileId, imageName, whoAmI, requestData);

        this.mimeType = mimeType;
    }


    @Override
    public void setFileInfo(String path, String mimeType, String base64) {
        super.setFileInfo(path, mimeType, base64);
        // Overwrites whatever the parent set in dataUri with a data URI that uses this command's mime
        // type, for example "data:audio/mp4;base64,<payload>".
        dataUri = "data:"+this.mimeType+";base64,"+base64;
    }

    @Override
    public com.evdedex.messaging.model.ChatMessage.ContentType getMessageType(MessageData requestData) {
        // requestData is ignored; every message from this command is typed as voice.
        return com.evdedex.messaging.model.ChatMessage.ContentType.CONSUMER_VOICE;
    }
}
