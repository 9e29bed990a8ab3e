/*
 * Holds one brand's current consumer and its authentication state, keeps the consumer in
 * AppPreferences and tells listeners about changes. authenticate() cancels any pending
 * AuthRequest, marks the state AUTH_IN_PROGRESS and builds a request whose callback routes each
 * result to onAuthSucceeded, swapConsumer or onAuthFailed. Those methods update the state and
 * consumer under the instance lock, save or clear the stored consumer, notify the state
 * subscriptions and then drain the one-shot auth callbacks. The refreshing flag makes
 * onTokenExpired run its refresh action only once until some auth result resets it.
 */
package auth

import android.content.Context
import authentication.AuthType
import com.evdedex.infra.auth.LPAuthenticationParams
import com.evdedex.infra.callbacks.AuthCallBack
import com.evdedex.infra.callbacks.AuthStateSubscription
import app.logging.Logger
import app.model.AuthFailureReason
import app.preferences.AppPreferences
import app.request2.AuthRequest
import app.request2.NameValueBuilder
import result.FailedResult
import app.auth.AuthSuccess
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * This class holds the current consumer and its authentication state.
 *
 */

open class ConsumerManager(
    private val appContext: Context,
    private val brandId: String
) {
    private val storage = AppPreferences.getInstance(appContext)
    /**
     * Guarded by the instance lock, and restored from storage in init when brandId is not empty.
     */
    private var consumer: AuthSuccess? = null
    /**
     * At most one request is held; authenticate() cancels and replaces it.
     */
    private var loginRequest: AuthRequest? = null
    /**
     * One-shot listeners, cleared after every success, failure, swap or expiry, so each one hears
     * a single outcome.
     */
    private val authCallbacks: MutableSet<AuthCallBack> = Collections.newSetFromMap(ConcurrentHashMap<AuthCallBack, Boolean>())
    /**
     * Long-lived listeners that are removed only through removeAuthStateSubscription.
     */
    private val stateSubscriptions = Collections.newSetFromMap(ConcurrentHashMap<AuthStateSubscription, Boolean>())
    /**
     * Set by the first onTokenExpired and cleared by each auth result.
     */
    private val refreshing = AtomicBoolean(false)

    companion object {


        // Yields null unless the consumer and its authParams exist and getAuthType() equals AuthType.AUTH.
        @JvmStatic
        fun getAuthKey(consumer: AuthSuccess?) = (consumer?.authParams?.takeIf { it.getAuthType() == AuthType.AUTH }
            ?.getJwt())
    }

    /**
     * Starts as NOT_AUTHENTICATED even when init restores a consumer, so isAuthenticated() stays
     * false until a login or setAuthenticated().
     */
    private var state = AuthState.NOT_AUTHENTICATED
    private var lastError: FailedResult? = null

    open val currentConsumer: AuthSuccess?
        get() {
            synchronized(this) {
                return consumer
            }
        }


    init {
        if (brandId.isNotEmpty()) {
            consumer = storage.readConsumer(brandId)
        }
    }

    /**
     * Reads the stored auth state for the brandId passed in, which need not be this manager's own
     * brand.
     */
    fun getBrandConfig(brandId: String) = storage.readAuthState(brandId)

    fun onAuthFailed(exception: FailedResult, params: LPAuthenticationParams?) {
        Logger.instance.warning(
            "ConsumerManager",
            "Auth failed. Reason: $exception"
        )
        // The flag is reset before taking the lock, so a later expiry can start a new refresh.
        refreshing.set(false)
        synchronized(this) {
            val oldState = state
            val oldConsumer = consumer
            // True only when params exist, getAuthKey() is non-null and not blank, getAuthType() is AuthType.AUTH and
            // the status code is 401.
            val isReauth = params?.let {
                it.getAuthKey()
                    ?.let { consumerId ->
                        it.getAuthType() == AuthType.AUTH && consumerId.isNotBlank() && exception.statusCode == 401
                    }
            } ?: false
            state = AuthState.AUTH_FAILED
            // For example, a 401 for AUTH params that carry a JWT keeps the old consumer in
            // memory, while every other failure drops it; in both cases storage is cleared just
            // below.
            consumer = if (isReauth && oldConsumer != null) {
                oldConsumer
            } else {
                null
            }
            lastError = exception
            storage.saveConsumer(
                brandId,
                null
            )
            // Subscribers always receive null as the new consumer on failure.
            stateSubscriptions.forEach { sub ->
                sub.onAuthStateChanged(
                    oldState,
                    state,
                    oldConsumer,
                    null
                )
            }
            authCallbacks.forEach { it.onError(exception) }
            authCallbacks.clear()
        }
    }

    fun onAuthSucceeded(authResult: AuthSuccess) {
        val logger = Logger.instance
        logger.info(
            "ConsumerManager",
            "Successfully logged in ${logger.maskValue(authResult)}"
        )
        refreshing.set(false)
        synchronized(this) {
            val oldState = state
            val oldConsumer = consumer
            state = AuthState.AUTHENTICATED
            consumer = authResult
            lastError = null
            storage.saveConsumer(brandId, authResult)
            stateSubscriptions.forEach { sub ->
                sub.onAuthStateChanged(
                    oldState,
                    state,
                    oldConsumer,
                    authResult
                )
            }
            authCallbacks.forEach { it.onConsumerReady(authResult) }
            authCallbacks.clear()
        }
    }

    fun swapConsumer(authResult: AuthSuccess) {
        val logger = Logger.instance
        logger.info(
            "ConsumerManager",
            "Encountered unexpected consumerId; performing consumer swap from " +
                    "${logger.maskValue(consumer)} to ${logger.maskValue(authResult)}."
        )
        refreshing.set(false)
        synchronized(this) {
            val oldConsumer = consumer
            // Subscribers see AUTHENTICATED to AUTHENTICATED, so only the consumer identity
            // changes for them.
            state = AuthState.AUTHENTICATED
            consumer = authResult
            lastError = null
            storage.saveConsumer(brandId, authResult)
            stateSubscriptions.forEach { sub ->
                sub.onAuthStateChanged(
                    AuthState.AUTHENTICATED,
                    AuthState.AUTHENTICATED,
                    oldConsumer,
                    authResult
                )
            }
            // Pending callbacks get onConsumerChanged instead of onConsumerReady.
            authCallbacks.forEach { callback ->
                callback.onConsumerChanged(oldConsumer!!, authResult)
            }
            authCallbacks.clear()
        }
    }

    fun onTokenExpired(exception: Exception, doOnComplete: () -> Unit) {
        // If two expiries arrive before any auth result, doOnComplete runs only for the first; the
        // second only sends the notifications below.
        if (refreshing.compareAndSet(false, true)) {
            doOnComplete()
        }
        // The stored state is not changed: subscribers are told EXPIRED, and pending callbacks
        // fail with TOKEN_EXPIRED and status 401.
        synchronized(this) {
            val oldState = state
            val oldConsumer = consumer
            stateSubscriptions.forEach { sub ->
                sub.onAuthStateChanged(
                    oldState,
                    AuthState.EXPIRED,
                    oldConsumer,
                    null
                )
            }
            authCallbacks.forEach {
                it.onError(
                    FailedResult(
                        AuthFailureReason.TOKEN_EXPIRED,
                        exception,
                        401
                    )
                )
            }
            authCallbacks.clear()
        }
    }

    open fun hasConsumer() = synchronized(this) { consumer != null }

    fun isAuthenticated() = synchronized(this) {
        // A restored consumer is not enough; the state must also be AUTHENTICATED.
        state == AuthState.AUTHENTICATED && consumer != null
    }

    fun authenticate(
            params: LPAuthenticationParams?,
            appId: String?,
            domain: String?,
            customHeaders: List<NameValueBuilder>?,
            connectorId: String?,
            sdkVersion: String?,
            useLpJwt: Boolean,
            callback: AuthCallBack?) {
        synchronized(this) {
            // Any earlier request is cancelled and dropped before the new one is built.
            loginRequest?.run {
                cancel()
                loginRequest = null
            }

            val oldState = state
            state = AuthState.AUTH_IN_PROGRESS
            // A null callback is allowed, and callbacks still pending from earlier calls stay
            // registered and get this request's result.
            callback?.let {
                authCallbacks.add(it)
            }
            loginRequest = AuthRequest(
                appContext,
                brandId,
                domain,
                params,
                sdkVersion,
                customHeaders,
                connectorId,
                appId,
                useLpJwt,
                object : AuthCallBack {
                    override fun onConsumerChanged(
                        oldConsumer: AuthSuccess,
                        newConsumer: AuthSuccess
                    ) {
                        // Consumer swaps are detected in b()
                    }

                    override fun onConsumerReady(authResult: AuthSuccess) {
                        // This lock is the anonymous callback object, not the manager; the methods
                        // called below take the manager's lock themselves.
                        synchronized(this) {
                            val currentConsumer = consumer
                            // A swap happens only when a consumer with a non-empty consumerId
                            // already exists and that consumerId differs from the result's. A first login
                            // goes to onAuthSucceeded.
                            if (currentConsumer
                                    ?.consumerId
                                    ?.let { oldConsumerId ->
                                        oldConsumerId.isNotEmpty() && oldConsumerId != authResult.consumerId
                                    } == true)
                            {
                                swapConsumer(authResult)
                            } else {
                                onAuthSucceeded(authResult)
                            }
                        }
                    }

                    override fun onError(error: FailedResult) {
                        onAuthFailed(error, params)
                    }
                }
                                    )
            // The request starts while the lock is held, and subscribers then get the same
            // consumer as both old and new, because only the state has changed.
            loginRequest?.authenticate()
            stateSubscriptions.forEach { sub ->
                sub.onAuthStateChanged(
                    oldState,
                    state,
                    consumer,
                    consumer
                )
            }
        }
    }

    /**
     * Changes only the state: no subscribers are notified, and the consumer and storage stay as
     * they are.
     */
    fun resetAuthState() {
        synchronized(this) {
            state = AuthState.NOT_AUTHENTICATED
        }
    }

    /**
     * Like resetAuthState, this only sets the state and sends no notifications.
     */
    fun setAuthenticated() {
        synchronized(this) {
            state = AuthState.AUTHENTICATED
        }
    }

    open fun addAuthStateSubscription(sub: AuthStateSubscription) {
        synchronized(this) {
            stateSubscriptions.add(sub)
        }
    }

    /**
     * Returns whether the subscription was present.
     */
    fun removeAuthStateSubscription(sub: AuthStateSubscription) = synchronized(this) {
        stateSubscriptions.remove(sub)
    }

    enum class AuthState {
        NOT_AUTHENTICATED,
        AUTH_IN_PROGRESS,
        AUTHENTICATED,
        AUTH_FAILED,
        EXPIRED
    }
}
