/*
 * Stores conversation events as JSON strings in a per-account cache and uploads them in batches to
 * a remote event service. An upload sends every cached entry for the account in one request and
 * clears the cache only on success. The token and custom headers arrive only through
 * registerAuthListener's subscription, and the domain comes from setDomain or a preference
 * fallback, so uploads are skipped until authentication has happened. Flushes are triggered by
 * authentication, by a domain change and by each CONVERSATION event.
 */
package app.events

import android.content.Context
import app.auth.AuthSuccess
import app.cache.EventLogCache
import auth.ConsumerManager
import app.preferences.PreferenceManager2
import app.errors.ErrorCode
import app.logging.Logger
import app.request2.NameValueBuilder
import app.request2.EventManagerRequest
import com.evdedex.infra.ICallback
import com.evdedex.infra.callbacks.AuthStateSubscription
import org.json.JSONObject

open class EventManagerService {
    /**
     * Stays empty until an AUTHENTICATED state carrying a token is seen, and while it is empty
     * sendLogs refuses to upload.
     */
    private var token: String = ""
    private var domain: String? = ""
    private var brandId: String = ""
    /**
     * Set only through withConversationId and added only to CONVERSATION events, separately from
     * the transactionId passed to logEvent.
     */
    private var conversationId: String? = ""
    private var appId: String = ""
    private var eventLogCache = EventLogCache()
    private var initialized = false
    /**
     * Holds the custom headers from the last authentication's parameters, which are forwarded as
     * request headers on every flush.
     */
    private var pendingLogs: List<NameValueBuilder>? = null

    companion object {
        private const val TAG = "EventManagerService"
    }

    /**
     * Stores the brandId that setDomain flushes for and sets the flag that lets logEvent skip
     * initializing the cache.
     */
    fun init(context: Context, brandId: String, appId: String) {
        this.brandId = brandId
        this.appId = appId
        this.eventLogCache.initialize(context)
        this.initialized = true
    }

    open fun logEvent(
        brandId: String,
        conversationId: String?,
        checked: Boolean,
        eventType: MessageEventType,
        errorCode: String?,
        errorMsg: String?,
        context: Context,
    ) {
        try {
            if (!this.initialized) {
                this.eventLogCache.initialize(context)
            }

            // The conversationId argument is recorded as transactionId, so a null or empty value
            // drops the event before anything is cached.
            if (conversationId.isNullOrEmpty()) {
                Logger.debug(TAG, "No transactionId found. Ignore event")
                return
            }

            val jsonLog = JSONObject()
            jsonLog.put("eventType", eventType.value)
            jsonLog.put("timestamp", System.currentTimeMillis())
            jsonLog.put("accountId", brandId)
            jsonLog.put("transactionId", conversationId)
            jsonLog.put("channel", "inapp")
            jsonLog.put("v", "1.0")
            jsonLog.put("reporter", "mobile_sdk_android")
            jsonLog.put("value", checked)

            // The appId is looked up under the brandId only when none is known, and it is copied
            // into the field so that later calls skip the lookup; in that case the value is also
            // written as outboundNumber.
            if (this.appId.isEmpty()) {
                if (brandId.isNotEmpty()) {
                    Logger.debug(TAG, "logEvent: Missing appId, trying to get it from shared preference.")
                    val savedBrandId: String = PreferenceManager2.getInstance()
                        .getString("APP_ID_PREFERENCE_KEY", brandId, "")
                    this.appId = savedBrandId
                    jsonLog.put("outboundNumber", this.appId)
                }
            }

            if (eventType === MessageEventType.CONVERSATION) {
                if (!this.conversationId.isNullOrEmpty()) {
                    jsonLog.put("conversationId", this.conversationId)
                }
            }

            if (!errorCode.isNullOrEmpty()) {
                jsonLog.put("errCode", errorCode)
            }
            if (!errorMsg.isNullOrEmpty()) {
                jsonLog.put("errMsg", errorMsg)
            }

            Logger.debug(TAG, "Logging event '" + eventType.value + "' with transactionId: " + conversationId)
            // Every event is cached first, and only a CONVERSATION event with a known token also
            // flushes the whole cache for this brandId.
            this.eventLogCache.addLog(jsonLog.toString(), brandId)
            if (eventType === MessageEventType.CONVERSATION) {
                if (token.isNotEmpty()) {
                    sendCachedLogs(brandId, token, pendingLogs)
                }
            }
        } catch (e: Exception) {
            // Any failure, JSON errors included, is logged and the event is lost.
            Logger.error(TAG, ErrorCode.ERR_0000015A, "Failed to log Event Manager event to log preferences")
        }
    }

    /**
     * The token argument is not checked here because sendLogs checks the stored token instead. A
     * cached entry that is not valid JSON makes the JSONObject constructor throw before anything
     * is sent.
     */
    fun sendCachedLogs(accountId: String, token: String, headers: List<NameValueBuilder>?) {
        val pendingLogs: Set<String>? = this.eventLogCache.getLogs(accountId)

        if (pendingLogs != null && pendingLogs.isNotEmpty()) {
            val pendingLogsList = ArrayList<JSONObject>()
            for (string in pendingLogs) {
                pendingLogsList.add(JSONObject(string))
            }

            sendLogs(accountId, token, pendingLogsList, headers)
        } else {
            Logger.info(TAG, "sendLogsToEventManager: No logs found in cache.")
        }
    }

    private fun sendLogs(accountId: String, token: String, logEvent: List<JSONObject>, headers: List<NameValueBuilder>?) {
        try {
            if (this.token.isEmpty()) {
                Logger.error(TAG, ErrorCode.ERR_0000015B, "sendLogsToEventManager: Failed to send logs to Event Manager. Missing Token")
                return
            }

            // The domain is resolved lazily from the app-level preference and kept in the field,
            // so the preference is read only until a non-empty value is found.
            if (domain.isNullOrEmpty()) {
                domain = PreferenceManager2.getInstance()
                    .getString("site_settings_event_manager_domain_preference_key", "appLevelPreferences", null)

                if (domain == null || domain!!.isEmpty()) {
                    Logger.error(TAG, ErrorCode.ERR_0000015B, "sendLogsToEventManager: Failed to send logs to Event Manager. Missing domain")
                    return
                }
            }

            Logger.debug(TAG, "sendLogsToEventManager: Sending logs to event manager....")
            // On error the entries stay cached for a later flush, and on success all cached
            // entries for accountId are cleared.
            EventManagerRequest(domain, accountId, token, logEvent, headers, object : ICallback<String, Exception> {
                override fun onError(t: Exception?) {
                    onFailure(t as Exception)
                }

                override fun onSuccess(result: String?) {
                    onLogsSent(result as String)
                }

                fun onFailure(exception: Exception) {
                    Logger.error(TAG, ErrorCode.ERR_0000015B, "sendLogsToEventManager: Failed to send logs to event manager. {$exception}")
                }

                fun onLogsSent(response: String) {
                    Logger.info(TAG, "sendLogsToEventManager: Successfully $response events by event manager. Clear events from cache")
                    eventLogCache.clearLogs(accountId)
                }
            }).execute()
        } catch (e: Exception) {
            Logger.error(TAG, ErrorCode.ERR_0000015B, "sendLogsToEventManager: Failed to send logs to event manager. {$e}")
        }
    }

    fun withConversationId(conversationId: String?): EventManagerService {
        this.conversationId = conversationId
        return this
    }

    fun setDomain(domain: String?) {
        // The domain is updated when none is set or the value differs. For example, "a" followed
        // by "a" is a no-op, while "a" followed by "b" stores "b" and flushes the init brandId if
        // a token is known.
        if (this.domain.isNullOrEmpty() || this.domain != domain) {
            this.domain = domain
            if (this.token.isNotEmpty()) {
                if (this.brandId.isNotEmpty()) {
                    sendCachedLogs(this.brandId, this.token, this.pendingLogs)
                }
            }
        }
    }

    fun registerAuthListener(consumerManager: ConsumerManager) {
        consumerManager.addAuthStateSubscription(object : AuthStateSubscription {
            override fun onAuthStateChanged(
                oldState: ConsumerManager.AuthState,
                newState: ConsumerManager.AuthState,
                oldData: AuthSuccess?,
                newData: AuthSuccess?,
            ) {
                // Any other state transition leaves the stored token and headers unchanged.
                if (newState === ConsumerManager.AuthState.AUTHENTICATED) {
                    if (newData?.brandId != null && newData.token != null) {
                        token = newData.token
                        pendingLogs = newData.authParams?.getCustomHeaders()
                        // Flushes for the brandId in the auth data, which can differ from the one
                        // passed to init.
                        sendCachedLogs(newData.brandId, token, pendingLogs)
                    }
                }
            }
        })
    }
}
