/*
 * Publishes an accept-status event that marks a set of messages, identified by sequence numbers,
 * with one EventStatus in one conversation. Optional metadata can be attached through
 * setDeliveryInfo before the payload is built. The response is parsed but not inspected, and its
 * arrival completes the request.
 */
package app.request3;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.participant.EventMetadata;
import app.socket.ResponseHandler;

import protocol.request.NamedRequest;
import protocol.request.PublishEventRequest;

import types.EventStatus;

public class DeliveryStatusUpdateRequest extends NamedRequest {

    public PublishEventRequest.EventType eventType = PublishEventRequest.EventType.AcceptStatusEvent;
    public String conversationId,brandId;
    public EventStatus eventStatus;
    /**
     * A raw list: getMessageType unboxes each element as an Integer. Any other element type fails
     * with a ClassCastException, and a null element fails with a NullPointerException.
     */
    public List sequenceNumbers;
    /**
     * Stays null unless setDeliveryInfo is called, and is sent as given.
     */
    public EventMetadata deliveryInfo = null;

    public DeliveryStatusUpdateRequest(String brandName, String conversationId, String brandId, EventStatus eventStatus,List sequenceNumbers) {
        super(brandName);
        this.conversationId = conversationId;
        this.brandId = brandId;
        this.eventStatus = eventStatus;
        this.sequenceNumbers = sequenceNumbers;

    }

    @Override
    public String getMessageType() {
        // The array keeps the list's order, so [3, 7] becomes {3, 7}; an empty list yields an
        // empty array.
        int[] intArray = new int[sequenceNumbers.size()];
        int i = 0;
        for(Object seq : sequenceNumbers){
            intArray[i++] = (Integer) seq;
        }
        // The status is sent by its enum constant name.
        return new PublishEventRequest(conversationId, brandId,eventType, eventStatus.name(),intArray,deliveryInfo).serialize(getCreationTime());
    }

    @Override
    public String getDescription() {
        return "DeliveryStatusUpdateRequest";
    }


    @Override
    public ResponseHandler getHandler() {

        return new ResponseHandler() {
            @Override
            public String getType() {
                return "ms.PublishEventResponse";
            }

            @Override
            public boolean isRequestComplete(Object response) {
                return handleResponse((PublishEventRequest.PublishEventResponse)response);
            }

            public boolean handleResponse(PublishEventRequest.PublishEventResponse response) {
                return true;

            }



            @Override
            public PublishEventRequest.PublishEventResponse parse(JSONObject body) throws JSONException {
                return new PublishEventRequest.PublishEventResponse(body);
            }
        };
    }

    public void setDeliveryInfo(EventMetadata deliveryInfo){
        this.deliveryInfo = deliveryInfo;
    }
}
