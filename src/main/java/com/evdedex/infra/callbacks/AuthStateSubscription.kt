package com.evdedex.infra.callbacks

import auth.ConsumerManager
import app.auth.AuthSuccess

/**
 * Authentication state subscription callback.
 */
interface AuthStateSubscription {

    /**
     * the callback function that is being triggered in case
     * the authentication status has changed
     *
     * @param oldState old state
     * @param newState new state
     * @param oldConsumer old consumer info
     * @param newConsumer new consumer info
     */
    fun onAuthStateChanged(
            oldState: ConsumerManager.AuthState,
            newState: ConsumerManager.AuthState,
            oldConsumer: AuthSuccess?,
            newConsumer: AuthSuccess?
    )
}
