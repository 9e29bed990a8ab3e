package com.evdedex.messaging.commands.tasks;

import app.connection.ConnectionError;
import app.connection.ConnectionState;

import com.evdedex.infra.model.types.FailureReason;

/**
 * Told how a connection task ended: success, an error at a stage, or a failure with its reason.
 */
public abstract class BaseAmsAccountConnectionCallback {
    public abstract void onTaskSuccess();

    public abstract void onTaskError(ConnectionState connectionState, ConnectionError connectionError, Exception exception);

    public void onTaskFailure(ConnectionState connectionState, ConnectionError connectionError, FailureReason failureReason, Exception exception) {
        onTaskError(connectionState, connectionError, exception);
    }

    public void onAuthStateChanged(boolean fromAuth) {
    }
}
