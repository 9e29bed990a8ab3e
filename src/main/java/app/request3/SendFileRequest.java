/*
 * Sends a hosted file as a message. It reuses SendMessageRequest's publishing and response
 * handling, with the content type fixed to hosted_file and the payload supplied by setFileData.
 */
package app.request3;

import app.participant.ContentInfo;

import sdk.SdkContext;

import messages.FilePublishMessage;

public class SendFileRequest extends SendMessageRequest {

    public SendFileRequest(SdkContext brandContext,
                           String eventId,
                           String conversationId,
                           String brandId,
                           String consumerId,
                           String messageText) {
        super(brandContext, eventId, conversationId, brandId, consumerId, messageText);

        // Set at construction, so the published event is labelled as a hosted file whatever text
        // was passed in.
        setContentType(ContentInfo.hosted_file);

    }

    @Override
    public String getDescription() {
        return "SendFileRequest";
    }

    /**
     * This replaces any earlier published message. The preview is the thumbnail's data URI.
     */
    public void setFileData(String fileName, String fileUrl, String fileType, String preview) {
        // Needs calling before the payload is built, since getMessageType sends whatever
        // publishMessage holds.
        publishMessage = new FilePublishMessage(fileName,fileUrl,fileType,preview);
    }

}
