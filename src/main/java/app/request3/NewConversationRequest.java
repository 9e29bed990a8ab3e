/*
 * Asks the server to create a conversation for a consumer, then wires the result into local state.
 * getMessageType builds the request, records its generated id for later event logging and logs an
 * analytics event when auth params exist. On a 2xx conversation response, the pending conversation
 * and dialog open under the server id and queued messages are resent; other statuses are only
 * logged. A string response of 400 or above, or a socket close while the conversation counts as
 * open, puts the conversation and its messages into an error state.
 */
package app.request3;

import android.text.TextUtils;

import locale.LocaleManager;

import com.evdedex.infra.CampaignInfo;
import com.evdedex.infra.auth.LPAuthenticationParams;

import analytics.AnalyticsTracker;

import data.ConversationData;

import app.errors.ErrorCode;
import app.events.MessageEventType;
import app.logging.Logger;
import app.socket.Request2;
import app.socket.ResponseHandler;

import java.util.List;

import sdk.core.InfraManager;

import org.json.JSONException;
import org.json.JSONObject;

import protocol.request.ConsumerConversationRequest;
import protocol.request.ConversationRequest;
import protocol.request.NamedRequest;
import protocol.request.StringResponse;

import types.ConversationChannel;
import sdk.SdkContext;

public class NewConversationRequest extends NamedRequest {
    public final SdkContext brandContext;
    public final String brandId;
    public final String consumerId;
    /**
     * Sent as is in the request; empty by default.
     */
    public String welcomeMessage = "";
    public ConversationChannel conversationType = ConversationChannel.NORMAL;
    /**
     * Null until getMessageType runs; logConversationEvent reads it afterwards, so the payload
     * must be built before any response is handled.
     */
    public String generatedId;
    public String consumerLanguage;
    /**
     * Used only when marking the conversation state as ERROR.
     */
    public String campaignId;
    public Long contextId;

    public NewConversationRequest(SdkContext brandContext, String consumerId, String brandId, String language, String campaignId) {
        super(brandContext.brandRegistry.getBrandName(brandId));
        this.brandContext = brandContext;
        this.brandId = brandId;
        this.consumerId = consumerId;

        this.consumerLanguage = language;
        this.campaignId = campaignId;
    }


    @Override
    public String getMessageType() {
        // Campaign details come from the context's current view params at build time, not from the
        // campaignId field.
        CampaignInfo campaignInfo = brandContext.getConversationViewParams().getCampaignInfo();

        Logger.instance.debug("NewConversationRequest", "getData: campaignInfo = " + campaignInfo);

        ConsumerConversationRequest conversationRequest = new ConsumerConversationRequest(welcomeMessage, conversationType, brandId, "", campaignInfo);
        String data = conversationRequest.serialize(getCreationTime());
        // Read after serialization and reused later as the id under which success or failure is
        // logged.
        generatedId = conversationRequest.outboundMessageText;

        LPAuthenticationParams authParams = brandContext.brandRegistry.getAuthParams(brandId);
        // Missing auth params skip only the analytics event; the payload is still returned.
        if (authParams != null) {
            AnalyticsTracker.Holder.instance
                    .logConversationEvent(
                            authParams.getAuthType(),
                            LocaleManager.getInstance().getLocale(),
                            conversationRequest.outboundCampaignUsed,
                            conversationRequest.outboundAttached,
                            generatedId);
        } else {
            Logger.instance.debug("NewConversationRequest", "getLPAuthenticationParams: getLPAuthenticationParams returns null for brand with id: " + this.brandId);
        }

        return data;
    }

    @Override
    public String getDescription() {
        return "NewConversationRequest";
    }

    public void setContextId(Long contextId) {
        this.contextId = contextId;
    }

    @Override
    public ResponseHandler getHandler() {
        return new ResponseHandler() {

            @Override
            public String getType() {
                return "cm.RequestConversationResponse";
            }

            @Override
            public ResponseHandler withExpectedType(String expectedType) {
                // For the "StringResponse" type the fallback handler replaces this one entirely;
                // other types go to the base class's fallback, and if it gives none this handler
                // stays.
                ResponseHandler fallbackHandler = getFallbackHandler(expectedType);
                if (fallbackHandler != null) {
                    return fallbackHandler;
                }

                return this;
            }

            @Override
            public ResponseHandler getFallbackHandler(String type) {
                if (TextUtils.equals(type, "StringResponse")) {
                    return new ResponseHandler() {
                        @Override
                        public String getType() {
                            return "StringResponse";
                        }

                        @Override
                        public boolean isRequestComplete(Object response) {
                            return handleResponse((StringResponse)response);
                        }

                        public boolean handleResponse(StringResponse response) {
                            Logger.instance.info("NewConversationRequest", "Received String response ("+response.statusCode+").");
                            // A status of 400 or above, for example 404, marks the conversation as
                            // failed and completes the request. A lower one, for example 200,
                            // returns false, so this string response does not complete the
                            // request.
                            if (response.statusCode >= 400) {
                                Logger.instance.error("NewConversationRequest", ErrorCode.ERR_000000AD, "Bad response (" + response.statusCode + ") for newConversationRequest, Changing all messages of this conversation to error state" + "\n" +
                                        "String response: " + Logger.instance.maskValue(response));

                                setConversationError();
                                return true;
                            }
                            return false;
                        }

                        @Override
                        public StringResponse parse(JSONObject body) throws JSONException {
                            return new StringResponse(body);
                        }
                    };
                }

                return super.getFallbackHandler(type);
            }

            @Override
            public void onSocketClosed() {
                super.onSocketClosed();

                // A lost request triggers the error state only while isConversationOpen holds;
                // otherwise only the base class's socket-close behaviour runs.
                if (isConversationOpen()) {
                    String error = getCreationTime() + ": Request lost (socket closed) for newConversationRequest, Changing all messages of this conversation to error state";
                    Logger.instance.error("NewConversationRequest", ErrorCode.ERR_000000AC, error);
                    setConversationError();
                }
            }

            @Override
            public boolean isRequestComplete(Object response) {
                return handleResponse((ConversationRequest.ConversationResponse)response);
            }

            public boolean handleResponse(ConversationRequest.ConversationResponse response) {
                // The id is read before the status check, so failed responses are logged with
                // whatever id the body holds.
                String conversationId = response.getBody().conversationId;

                // Log the outcome of the request, successful or not
                if (response.statusCode >= 200 && response.statusCode < 300) {
                    Logger.instance.debug("NewConversationRequest", "Succeeded, create conversation response code: " + response.statusCode);

                    logConversationEvent(conversationId, true, null, null);
                    // The success event is logged before local state switches to the new
                    // conversation id.
                    openConversation(conversationId);
                } else {
                    Logger.instance.error("NewConversationRequest", ErrorCode.ERR_000000AB, "Error, create conversation response code: " + response.statusCode);

                    // Failures pass the numeric status and the body's string form to the event
                    // log; the pending conversation is left unchanged.
                    logConversationEvent(conversationId, false, response.statusCode, response.getBody().toString());
                }
                // Every conversation response completes the request, success or not.
                return true;
            }

            @Override
            public ConversationRequest.ConversationResponse parse(JSONObject body) throws JSONException {
                return new ConversationRequest.ConversationResponse(body);
            }
        };
    }

    public final void logConversationEvent(String conversationId, boolean success, Integer statusCode, String statusString) {
        try {
            // A null statusCode, as on success, logs a null status rather than the text "null".
            String status = statusCode != null ? String.valueOf(statusCode) : null;
            // The event is recorded against generatedId, which is only set once getMessageType has
            // run.
            InfraManager.instance
                    .getMessageStore()
                    .withConversationId(conversationId)
                    .logEvent(brandId, generatedId, success, MessageEventType.CONVERSATION, status, statusString, brandContext.appContext);

            LPAuthenticationParams authParams = brandContext.brandRegistry.getAuthParams(brandId);
            if (authParams != null) {
                AnalyticsTracker.Holder.instance
                        .logEvent(authParams.getAuthType(),
                                LocaleManager.getInstance().getLocale(),
                                success,
                                conversationId,
                                generatedId,
                                statusString);
            } else {
                Logger.instance.info("NewConversationRequest", "getLPAuthenticationParams: getLPAuthenticationParams returns null for brand with id: " + this.brandId);
            }
        } catch (Exception ex) {
            Logger.instance.info("NewConversationRequest", "Failed to log new conversation event: " + ex);
        }
    }

    /**
     * The server created the conversation: the pending conversation and dialog take its id and
     * open, the messages stored under the pending dialog move to it, and those it held go out.
     */
    public final void openConversation(String conversationId) {
        brandContext.conversationStore.openPendingConversation(conversationId);
        // Opening the pending dialog returns the requests queued behind it; they are kept for the
        // callback below.
        List<Request2> waiting = brandContext.dialogStore.openPendingDialog(conversationId);
        // Resending waits until the stored messages carry the server conversation id, so the
        // resent messages go out under that id.
        brandContext.messages.updateConversationServerIdCommand(conversationId).setPostQueryCallback(result -> {
            for (Request2 request : waiting) {
                // Only queued SendMessageRequest instances, including subclasses such as file and
                // form requests, are resent here; this loop does nothing with other queued request
                // types.
                if (request instanceof SendMessageRequest) {
                    brandContext.resendMessage(((SendMessageRequest) request).getMessageEventId(), conversationId, -1L,
                            com.evdedex.messaging.model.ChatMessage.ContentType.CONSUMER);
                }
            }
        }).execute();
    }

    public final void setConversationError() {
        // A fresh ConversationData carries the request's creation time as its request id, plus
        // language, brand and consumer, for the two updates below.
        ConversationData conversationData = new ConversationData();
        conversationData.requestId = getCreationTime();
        conversationData.consumerLanguage = consumerLanguage;
        conversationData.brandId = brandId;
        conversationData.consumerId = consumerId;

        // The same data drives both updates with false, the conversation first and then its
        // messages.
        brandContext.conversationStore
                .updateConversation(conversationData,false)
                .execute();

        brandContext.messages
                .updateMessages(conversationData,false)
                .execute();

        // The conversation state for campaignId is then set to ERROR through the event handler.
        brandContext.eventHandler.setConversationState(campaignId, com.evdedex.messaging.model.ChatMessage.MessageState.ERROR);
    }

    /**
     * The target's conversation (consumerId holds the target) is looked up twice, so a change
     * between the two calls is possible.
     */
    public final boolean isConversationOpen() {
        return brandContext.conversationStore.getActiveConversation(consumerId) != null &&
               brandContext.conversationStore.getActiveConversation(consumerId).getConversationId().equals(consumerLanguage);
    }
}
