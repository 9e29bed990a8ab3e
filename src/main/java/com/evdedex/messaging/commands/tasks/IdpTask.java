package com.evdedex.messaging.commands.tasks;

import app.auth.AuthSuccess;
import app.connection.ConnectionError;
import app.connection.ConnectionState;
import app.controller.AccountsController;
import app.logging.Logger;
import auth.ConsumerManager;

import com.evdedex.infra.callbacks.AuthCallBack;
import com.evdedex.messaging.controller.connection.IConnectionParamsCache;

import result.FailedResult;
import sdk.core.InfraManager;
import sdk.messaging.SdkRegistry;

/**
 * Authenticates the brand's consumer at the IDP (the domain CSDS gave for "idp") with the host's
 * authentication params; the consumer's token then opens the socket.
 */
public class IdpTask extends BaseTask {
    public final AccountsController accountsController;

    public IdpTask(AccountsController accountsController) {
        this.accountsController = accountsController;
    }

    @Override
    public String getName() {
        return "IdpTask";
    }

    @Override
    public void execute() {
        ConsumerManager consumer = accountsController.getConsumerManager(accountId);
        IConnectionParamsCache params = accountsController.getConnectionParamsCache(accountId);
        Logger.instance.debug("IdpTask", "Running IDP task...");
        consumer.authenticate(accountsController.getAuthParams(accountId), null, params.getServiceUrl("idp"), null, null,
                InfraManager.instance.getSdkVersion(), false, new AuthCallBack() {
                    @Override
                    public void onConsumerReady(AuthSuccess authResult) {
                        SdkRegistry.getInstance().getSdkContext().brandRegistry.setToken(accountId, authResult.getToken());
                        accountsController.brandConfigs.put(accountId, new app.model.BrandConfig(authResult.getToken(), false));
                        SdkRegistry.getInstance().getSdkContext().brandRegistry.setUserName(accountId, authResult.getConsumerId());
                        callback.onTaskSuccess();
                    }

                    @Override
                    public void onConsumerChanged(AuthSuccess oldConsumer, AuthSuccess newConsumer) {
                        SdkRegistry.getInstance().getSdkContext().brandRegistry.setOldUserName(accountId, oldConsumer.getConsumerId());
                        onConsumerReady(newConsumer);
                    }

                    @Override
                    public void onError(FailedResult error) {
                        Exception cause = error.exception != null ? error.exception : new Exception("authentication failed");
                        callback.onTaskFailure(ConnectionState.IDP, ConnectionError.UNKNOWN, error.failureReason, cause);
                    }
                });
    }
}
