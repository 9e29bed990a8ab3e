package com.evdedex.messaging.commands.tasks;

import app.connection.ConnectionError;
import app.connection.ConnectionParams;
import app.connection.ConnectionState;
import app.controller.AccountsController;
import app.logging.Logger;
import app.socket.EventBus;
import app.socket.NotificationHandlerFactory;
import app.socket.ResponseMap;
import app.socket.SocketHandler;
import app.socket.SocketManager;
import app.socket.SocketState;
import app.socket.StateMachine;

import com.evdedex.messaging.controller.MessagingController;
import com.evdedex.messaging.controller.connection.IConnectionParamsCache;

import java.util.Collections;

import sdk.messaging.SdkRegistry;

/**
 * Opens the brand's socket on the messaging domain CSDS gave ("asyncMessagingEnt") with the
 * consumer's token. Once it is open, requests named by its URL go out on it (the socket bus) and
 * the task succeeds; a socket that closes before it opened fails the task.
 */
public class OpenSocketTask extends BaseTask {
    public final AccountsController accountsController;

    public OpenSocketTask(AccountsController accountsController) {
        this.accountsController = accountsController;
    }

    @Override
    public String getName() {
        return "OpenSocketTask";
    }

    @Override
    public boolean needsForeground() {
        return true;
    }

    @Override
    public void execute() {
        final String brandId = accountId;
        IConnectionParamsCache params = accountsController.getConnectionParamsCache(brandId);
        final String url = String.format("%s://%s/ws/account/%s/consumer", params.isSecureConnection() ? "wss" : "ws",
                params.getServiceUrl("asyncMessagingEnt"), brandId);
        String token = SdkRegistry.getInstance().getSdkContext().brandRegistry.getToken(brandId);
        ResponseMap responses = new ResponseMap();
        responses.setFactory(new NotificationHandlerFactory(SdkRegistry.getInstance().getSdkContext()));
        final SocketHandler socket = new SocketHandler(responses);
        socket.stateMachineFactory = new SocketHandler.StateMachineFactory() {
            @Override
            public StateMachine createStateMachine() {
                return new StateMachine() {
                    boolean opened;

                    @Override
                    public void setState(SocketState newState) {
                        // finalizeClosing tells CLOSED a second time: the socket is let go once
                        boolean wasClosed = getState() == SocketState.CLOSED;
                        super.setState(newState);
                        SocketManager.getInstance().setState(url, newState);
                        if (newState == SocketState.OPEN && !opened) {
                            opened = true;
                            SdkRegistry.getInstance().getSdkContext().brandRegistry.setUrl(brandId, url);
                            EventBus.getInstance().register(url, socket);
                            MessagingController.getInstance().setSocket(brandId, socket);
                            socket.sendPendingMessages();
                            callback.onTaskSuccess();
                        } else if (newState == SocketState.CLOSED && !wasClosed) {
                            // A socket that closes after the next one opened leaves the next one in place.
                            EventBus.getInstance().sockets.remove(url, socket);
                            MessagingController.getInstance().sockets.remove(brandId, socket);
                            if (!opened) {
                                callback.onTaskError(ConnectionState.OPEN_SOCKET, ConnectionError.UNKNOWN,
                                        new Exception("The socket closed before it opened"));
                            }
                            opened = false;
                        }
                    }
                };
            }
        };
        Logger.instance.debug("OpenSocketTask", "Opening socket " + url);
        socket.initialize();
        socket.connect(new ConnectionParams(url, Collections.singletonMap("Authorization", "Bearer " + token), 30000));
    }
}
