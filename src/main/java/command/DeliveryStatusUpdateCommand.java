/*
 * Publishes a delivery status for agent messages, identified by their sequence numbers. The
 * constructors chain: the list form stores the ids and sequences, the single-number form wraps its
 * number in a one-element list and fixes the status, and the last form adds event metadata.
 * execute drops the update when the history state filter is CLOSE. When no status was given, it
 * picks READ or ACCEPT from the foreground registry and sends only for READ. Finally it resolves
 * the brand name and sends a DeliveryStatusUpdateRequest on the EventBus.
 */
package command;

import com.evdedex.infra.Command;

import java.util.Arrays;
import java.util.List;

import app.logging.Logger;
import app.participant.EventMetadata;
import app.request3.DeliveryStatusUpdateRequest;
import app.socket.EventBus;

import sdk.core.ConversationStateFilter;
import sdk.core.ForegroundRegistry;

import types.EventStatus;

import sdk.messaging.SdkRegistry;

/**
 * Used to publish a read receipt(delivery status update) for messages from agent that are received by the consumer.
 */
public class DeliveryStatusUpdateCommand implements Command {

    /**
     * Raw List of sequence numbers; the single-number constructors fill it with one Integer.
     */
    public List sequenceNumbers;
    public String dialogId;
    public String brandId;
    public String conversationId;
    public String eventId;
    public EventStatus status;
    public EventMetadata extraInfo;

    public DeliveryStatusUpdateCommand(String conversationId, String dialogId, String brandId, String eventId, List sequenceNumbers) {
        this.conversationId = conversationId;
        this.dialogId = dialogId;
        this.brandId = brandId;
        this.eventId = eventId;
        this.sequenceNumbers = sequenceNumbers;
    }

    public DeliveryStatusUpdateCommand(String conversationId, String dialogId, String brandId, String eventId, int sequenceNumber, EventStatus status) {
        // Arrays.asList gives a fixed-size list: sequence 5 becomes [5].
        this(conversationId, dialogId, brandId, eventId, Arrays.asList(sequenceNumber));
        this.status = status;
    }
    public DeliveryStatusUpdateCommand(String conversationId, String dialogId, String brandId, String eventId, int sequenceNumber, EventStatus status, EventMetadata extraInfo) {
        this(conversationId, dialogId, brandId, eventId, sequenceNumber, status);
        this.extraInfo = extraInfo;
    }


    @Override
    public void execute() {

        ConversationStateFilter state = SdkRegistry.getInstance().getSdkContext().getConversationViewParams().getHistoryStateFilter();
        // A CLOSE history filter stops every update, even one built with an explicit status.
        if (state == ConversationStateFilter.CLOSE ) {
            return;
        }

        if (status==null) {

            if (dialogId==null) {
                // nothing to do
                status = EventStatus.ACCEPT;
                return;
            }
            //check if the dialog's target (brandId holds it) is in the foreground, which means the consumer is present in the conversation UI.
            if (ForegroundRegistry.getInstance().hasForegroundTarget(brandId)){
                status = EventStatus.READ;
            } else{
                // Not in the foreground: ACCEPT is recorded in the field, but no request is sent.
                status = EventStatus.ACCEPT;
                return;
            }
        }

        // The request gets the brand name looked up from brandId, not the id itself.
        DeliveryStatusUpdateRequest request = new DeliveryStatusUpdateRequest(SdkRegistry.getInstance().getSdkContext().brandRegistry.getBrandName(brandId), dialogId, conversationId, status, sequenceNumbers);
        // extraInfo stays null unless the seven-argument constructor was used.
        request.setDeliveryInfo(extraInfo);
        Logger.instance.debug("DeliveryStatusUpdateCommand", String.format("Sending status update request to the agent. Sequence: %s, Status: %s", sequenceNumbers, status));

        EventBus.getInstance().send(request);
    }

}
