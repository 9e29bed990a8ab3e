/*
 * Sends a secure form submission as a content event, carrying the form name and value in its own
 * published message and content type instead of the base class's. It reuses SendMessageRequest's
 * response handling but builds its payload from fields set in this class.
 */
package app.request3;

import com.evdedex.api.request.message.PublishMessage;

import app.participant.ContentInfo;

import sdk.SdkContext;

import protocol.request.PublishEventRequest;

import messages.FormPublishMessage;

public class SendFormSubmissionMessageRequest extends SendMessageRequest {

    public final String formId;
    public PublishMessage publishMessage2;
    public PublishEventRequest.EventType contentEventType2 = PublishEventRequest.EventType.ContentEvent;
    /**
     * The content type sent with the submission; this class's payload does not use the inherited
     * contentType.
     */
    public ContentInfo messageType = ContentInfo.forms_secure_submission;

    public String formName;
    public String formValue;
    public String conversationId2;
    public String eventId2;


    public SendFormSubmissionMessageRequest(SdkContext brandContext,
                                            String brandName,
                                            String conversationId,
                                            String brandId,
                                            String consumerId2,
                                            String eventId2,
                                            String formName,
                                            String formValue) {
        super(brandContext, brandName, conversationId, brandId, consumerId2, eventId2);
        this.conversationId2 = consumerId2;
        this.eventId2 = eventId2;
        this.formId = brandName;

        this.formName = formName;
        this.formValue = formValue;
        // Built once here and rebuilt by setTextMessage from the same form name and value.
        this.publishMessage2 = new FormPublishMessage(formName,formValue);

    }

    @Override
    public String getMessageType() {
        // The payload uses publishMessage2 and the fields set in this class, not the base
        // publishMessage; the conversation id is the base's.
        return new PublishEventRequest(conversationId2, conversationId, publishMessage2, contentEventType2,messageType,formId,null).serialize(getCreationTime());
    }

    @Override
    public String getDescription() {
        return "SendFormSubmissionMessageRequest";
    }

    @Override
    public void setTextMessage(String messageText) {
        // The form message is rebuilt from formName and formValue as they stand now, so changes to
        // those fields after construction take effect.
        publishMessage2 = new FormPublishMessage(formName,formValue);

    }
}
