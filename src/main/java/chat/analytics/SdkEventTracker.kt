/*
 * Records SDK lifecycle and API-call events on the CacheStore given to the constructor. Every call
 * ends in logEvent with a ServiceFault built from an SdkEvent constant and named attributes. Most
 * methods first pass a session id to setSessionId, so that step always runs before the event is
 * logged. trackShowConversation and trackInitialize never call setSessionId. Several methods take
 * a Boolean that only selects which of two event constants is logged.
 */
package chat.analytics

import app.auth.AuthState
import app.cache.CacheStore
import app.events.EventAttribute
import app.events.SdkEvent
import app.events.SdkVersion
import app.events.ServiceFault
import app.logging.LogLevel

abstract class SdkEventTracker constructor(val analyticsService: CacheStore) {
    /**
     * isHostControl only picks the event constant; both branches send the same four attributes.
     * For example, true logs SHOW_CONVERSATION_HOST_CONTROL. The SdkVersion is reduced to its
     * versionName() before logging.
     */
    fun trackShowConversation(apiVersion: SdkVersion, auth: AuthState?, hasCampInfo: Boolean, isHostControl: Boolean, err: String?) {
        if (isHostControl) {
            analyticsService.logEvent(ServiceFault(SdkEvent.SHOW_CONVERSATION_HOST_CONTROL, EventAttribute("api_version", apiVersion.versionName()), EventAttribute("auth_type", auth), EventAttribute("has_campaign_info", hasCampInfo), EventAttribute("error", err)))
        } else {
            analyticsService.logEvent(ServiceFault(SdkEvent.SHOW_CONVERSATION_LP_CONTROL, EventAttribute("api_version", apiVersion.versionName()), EventAttribute("auth_type", auth), EventAttribute("has_campaign_info", hasCampInfo), EventAttribute("error", err)))
        }
    }

    /**
     * The session id is set before the event is logged, even when it is null.
     */
    internal open fun trackGetSdkVersion(sessionId: String?, sdkVersion: String?) {
        analyticsService.setSessionId(sessionId)
        analyticsService.logEvent(ServiceFault(SdkEvent.GET_SDK_VERSION, EventAttribute("lp_sdk_version", sdkVersion)))
    }

    /**
     * No session id is set here. Unlike trackReconnect, no auth attribute is sent.
     */
    internal fun trackInitialize(apiVersion: SdkVersion, startupTime: Long, err: String?) {
        analyticsService.logEvent(ServiceFault(SdkEvent.INITIALIZE, EventAttribute("api_version", apiVersion.versionName()), EventAttribute("startup_time", startupTime), EventAttribute("error", err)))
    }

    fun trackReconnect(apiVersion: SdkVersion, sessionId: String?, auth: AuthState?, err: String?) {
        analyticsService.setSessionId(sessionId)
        analyticsService.logEvent(ServiceFault(SdkEvent.RECONNECT, EventAttribute("api_version", apiVersion.versionName()), EventAttribute("auth_type", auth), EventAttribute("error", err)))
    }

    /**
     * Only the error attribute is sent; a null err still produces an event.
     */
    internal open fun trackResolveConversation(sessionId: String?, err: String?) {
        analyticsService.setSessionId(sessionId)
        analyticsService.logEvent(ServiceFault(SdkEvent.RESOLVE_CONVERSATION, EventAttribute("error", err)))
    }

    /**
     * setCallback=true logs SET_CALLBACK with is_callback_listener. false logs REMOVE_CALLBACK,
     * and isCallbackListener is then ignored.
     */
    internal open fun trackCallbackChange(sessionId: String?, isCallbackListener: Boolean, err: String?, setCallback: Boolean) {
        analyticsService.setSessionId(sessionId)
        if (setCallback) {
            analyticsService.logEvent(ServiceFault(SdkEvent.SET_CALLBACK, EventAttribute("is_callback_listener", isCallbackListener), EventAttribute("error", err)))
        } else {
            analyticsService.logEvent(ServiceFault(SdkEvent.REMOVE_CALLBACK, EventAttribute("error", err)))
        }
    }

    /**
     * getLogLevel chooses GET_LOG_LEVEL or SET_LOG_LEVEL. A null loggingLevel yields a null
     * "log_level" value through the safe call rather than throwing.
     */
    internal open fun trackLogLevel(sessionId: String?, loggingLevel: LogLevel?, getLogLevel: Boolean) {
        analyticsService.setSessionId(sessionId)
        if (getLogLevel) analyticsService.logEvent(ServiceFault(SdkEvent.GET_LOG_LEVEL, EventAttribute("log_level", loggingLevel?.levelName()))) else analyticsService.logEvent(ServiceFault(SdkEvent.SET_LOG_LEVEL, EventAttribute("log_level", loggingLevel?.levelName())))
    }

    /**
     * The same api_version, startup_time and error attributes as trackInitialize are sent, but the
     * session id is set first.
     */
    internal open fun trackShutdown(apiVersion: SdkVersion, startupTime: Long, sessionId: String?, err: String?) {
        analyticsService.setSessionId(sessionId)
        analyticsService.logEvent(ServiceFault(SdkEvent.SHUTDOWN, EventAttribute("api_version", apiVersion.versionName()), EventAttribute("startup_time", startupTime), EventAttribute("error", err)))
    }

    companion object
}
