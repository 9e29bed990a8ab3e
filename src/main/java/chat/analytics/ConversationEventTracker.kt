/*
 * Turns chat-conversation actions into analytics events. Each method wraps one ChatEvent constant
 * and a fixed set of named EventAttribute values in a ServiceFault, then passes it to logEvent on
 * the CacheStore given to the constructor. The methods share only that store, and no call order is
 * required between them. Nullable arguments are handed to EventAttribute as they are, without
 * defaults.
 */
package chat.analytics

import app.auth.AuthState
import app.cache.CacheStore
import app.events.ChatEvent
import app.events.EventAttribute
import app.events.ServiceFault

abstract class ConversationEventTracker constructor(val analyticsService: CacheStore) {

    fun trackStructuredContentClick(auth: AuthState?, language: String, richContent: Boolean, scActionType: String) {
        // The AuthState object itself, which may be null, is stored under "auth_type"; it is not
        // converted to a name first.
        analyticsService.logEvent(ServiceFault(ChatEvent.CLICK_STRUCTURED_CONTENT, EventAttribute("auth_type", auth), EventAttribute("language", language), EventAttribute("richContent", richContent), EventAttribute("action", scActionType)))
    }

    fun trackLoadScImageFailed(auth: AuthState?, language: String, imageUrl: String, error: String?) {
        analyticsService.logEvent(ServiceFault(ChatEvent.LOAD_SC_IMAGE_FAILED, EventAttribute("auth_type", auth), EventAttribute("language", language), EventAttribute("url", imageUrl), EventAttribute("error", error)))
    }

    /**
     * The outbound-campaign flag and the rich-content flag are separate attributes, so one event
     * records both.
     */
    fun trackRequestConversation(auth: AuthState?, language: String, isOutBoundCampaignConversation: Boolean, richContent: Boolean, transactionId: String?) {
        analyticsService.logEvent(ServiceFault(ChatEvent.REQUEST_CONVERSATION, EventAttribute("auth_type", auth), EventAttribute("language", language), EventAttribute("isOutBoundCampaignConversation", isOutBoundCampaignConversation), EventAttribute("richContent", richContent), EventAttribute("transaction_id", transactionId)))
    }

    /**
     * Unlike trackRequestConversation, there is no outbound-campaign attribute here.
     */
    fun trackProactiveMessageShown(auth: AuthState?, language: String, richContent: Boolean, transactionId: String?) {
        analyticsService.logEvent(ServiceFault(ChatEvent.SHOW_PROACTIVE_MESSAGE_IN_CONVERSATION, EventAttribute("auth_type", auth), EventAttribute("language", language), EventAttribute("richContent", richContent), EventAttribute("transaction_id", transactionId)))
    }

    /**
     * Success and failure share one event: isSuccessRequest tells them apart, and errorMessage may
     * be null on success. conversationId is non-null, so a caller must supply some id even when
     * the request failed.
     */
    fun trackStartNewConversation(auth: AuthState?, language: String, isSuccessRequest: Boolean, conversationId: String, transactionId: String?, errorMessage: String?) {
        analyticsService.logEvent(ServiceFault(ChatEvent.START_NEW_CONVERSATION, EventAttribute("auth_type", auth), EventAttribute("language", language), EventAttribute("isSuccessRequest", isSuccessRequest), EventAttribute("conversation_id", conversationId), EventAttribute("transaction_id", transactionId), EventAttribute("error_message", errorMessage)))
    }

    companion object
}
