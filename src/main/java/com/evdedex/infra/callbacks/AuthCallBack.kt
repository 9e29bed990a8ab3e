package com.evdedex.infra.callbacks

import app.auth.AuthSuccess
import result.FailedResult

/**
 * Authentication callback. Implement this interface to get authentication success/failure results.
 * In case of error - [onError] callback is invoked with the error.
 * In case of a consumer authenticated successfully - [onConsumerReady] callback is invoked.
 * In case of a different consumer authenticated successfully as a replacement of a previously
 * authenticated consumer - [onConsumerChanged] callback is invoked with the old and the new consumer.
 */
interface AuthCallBack {

    /**
     * Callback for authentication error
     */
    fun onError(error: FailedResult)

    /**
     * Callback for successful authentication
     */
    fun onConsumerReady(consumer: AuthSuccess)

    /**
     * Callback for a change of the authenticated consumer
     */
    fun onConsumerChanged(oldConsumer: AuthSuccess, newConsumer: AuthSuccess)
}
