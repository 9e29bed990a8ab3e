/*
 * Publishes a content event for one conversation and tracks it once the server answers. The
 * payload is built from publishMessage, which stays null until setTextMessage or a subclass sets
 * it, along with the content type and any delivery metadata. On a publish response, the server
 * sequence number goes to the event handler and to the stored message for the event id, and the
 * notification tied to this request is cancelled. A socket close cancels the same notification.
 */
package app.request3;

import com.evdedex.api.request.message.PublishMessage;

import app.logging.Logger;
import app.participant.ContentInfo;
import app.participant.EventMetadata;
import app.socket.ResponseHandler;

import sdk.SdkContext;

import org.json.JSONException;
import org.json.JSONObject;

import protocol.request.NamedRequest;
import protocol.request.PublishEventRequest;

import messages.TextPublishMessage;

public class SendMessageRequest extends NamedRequest {
    /**
     * Sent as is when the payload is built; set by setTextMessage or by subclasses.
     */
    public PublishMessage publishMessage;
    public SdkContext brandContext;

    public final String conversationId;
    public String consumerId;
    public final String eventId;
    public String messageText;
    public PublishEventRequest.EventType contentEventType = PublishEventRequest.EventType.ContentEvent;
    public ContentInfo contentType = ContentInfo.text_plain;
    /**
     * Null unless setDeliveryStatusInfo is called.
     */
    public EventMetadata deliveryStatusInfo = null;

    public SendMessageRequest(SdkContext brandContext, String eventId, String conversationId, String brandId, String consumerId, String messageText) {
        // The brand name is looked up from brandId in the context's brand registry.
        super(brandContext.brandRegistry.getBrandName(brandId));

        this.brandContext = brandContext;
        this.consumerId = consumerId;
        this.messageText = messageText;
        this.conversationId = conversationId;
        this.eventId = eventId;
    }

    @Override
    public String getMessageType() {
        // Built from the field values at the time of the call, so the setters take effect only if
        // called before this.
        return new PublishEventRequest(consumerId, conversationId, publishMessage, contentEventType, contentType, eventId,deliveryStatusInfo).serialize(getCreationTime());
    }

    @Override
    public String getDescription() {
        return "SendMessageRequest";
    }

    @Override
    public ResponseHandler getHandler() {
        return new ResponseHandler() {
            @Override
            public String getType() {
                return "ms.PublishEventResponse";
            }

            @Override
            public void onSocketClosed() {
                super.onSocketClosed();
                Logger.instance.info("SendMessageRequest", getCreationTime() + ": Request lost (socket closed) for send message request.");
                // The notification id is the creation time cast to int, the same value cancelled
                // after a successful response.
                brandContext.eventHandler.notifications.cancel((int) getCreationTime());
            }

            @Override
            public boolean isRequestComplete(Object response) {
                return handleResponse((PublishEventRequest.PublishEventResponse) response);
            }

            public boolean handleResponse(PublishEventRequest.PublishEventResponse response) {
                // The sequence from the response is passed both to the event handler and to the
                // stored message for eventId.
                int sequence = response.getData().sequence;
                Logger.instance.info("SendMessageRequest", "Got send message response" + " eventId = " + eventId + ", with sequence = " + sequence);

                brandContext.eventHandler.onMessageSent(eventId, sequence);

                brandContext.messages
                        .updateServerSequenceAsync(eventId, sequence);

                brandContext.eventHandler.notifications.cancel((int) getCreationTime());

                com.evdedex.messaging.model.a_2.t(brandContext, conversationId);
                // Every publish response completes the request.
                return true;
            }

            @Override
            public PublishEventRequest.PublishEventResponse parse(JSONObject body) throws JSONException {
                return new PublishEventRequest.PublishEventResponse(body);
            }
        };
    }


    public String getMessageEventId() {
        return eventId;
    }

    /**
     * The setters return this so that calls can be chained after construction.
     */
    public SendMessageRequest setContentType(ContentInfo contentType) {
        this.contentType = contentType;
        return this;
    }

    public SendMessageRequest setMessageText(String messageText) {
        this.messageText = messageText;
        return this;
    }

    public SendMessageRequest setConsumerId(String consumerId) {
        this.consumerId = consumerId;
        return this;
    }

    /** Sets the published content to a plain text message. */
    public void setTextMessage(String textMessage) {
        // Replaces whatever publishMessage held before.
        publishMessage = new TextPublishMessage(textMessage);
    }

    public void setDeliveryStatusInfo(EventMetadata metadata) {
        // The metadata is masked before logging, and null is logged as the word "null".
        Logger.instance.debug("SendMessageRequest", "setInfo: Adding DeliveryStatusUpdateInfo with metadata: " + (metadata == null ? "null" : Logger.instance.maskValue(metadata.getData())));

        deliveryStatusInfo = metadata;

    }
}
