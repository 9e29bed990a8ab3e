package com.evdedex.messaging.controller;

import android.content.Context;

import app.connection.ConnectionError;
import app.connection.UpdateStep;
import app.connection.state.ConnectionStateMachine;
import app.controller.AccountsController;
import app.controller.ErrorListener;
import app.logging.Logger;
import app.messaging.IncaConversationsListCommand;
import app.messaging.QueryMessagesIncaCommand;
import app.model.ActivityState;
import app.socket.SocketHandler;
import auth.ConsumerManager;

import com.evdedex.api.EvdeDexIntents;
import com.evdedex.infra.ForegroundServiceInterface;
import com.evdedex.infra.ICallback;
import com.evdedex.infra.auth.LPAuthenticationParams;
import com.evdedex.messaging.IMessaging;
import com.evdedex.messaging.commands.tasks.BaseAmsSocketConnectionCallback;
import com.evdedex.messaging.commands.tasks.BaseUpdateTask;
import com.evdedex.messaging.commands.tasks.UpdateConversationFieldTask;
import com.evdedex.messaging.controller.connection.ConnectionParamsCache;
import com.evdedex.messaging.controller.connection.IConnectionListener;
import com.evdedex.messaging.controller.connection.InternetInformationProvider;
import com.evdedex.messaging.controller.connection.MessagingStateMachineInterface;

import command.DialogOpenCommand;
import command.QueryMessagesUmsCommand;

import data.ConsumerStore;
import data.ConversationStore;
import data.ConversationData;
import data.ConversationInfo;
import data.ConversationUtils;
import data.DialogData;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import sdk.ServiceFault;
import sdk.TaskType;
import sdk.core.ForegroundRegistry;
import sdk.core.InternetConnectionMonitor;
import sdk.SdkContext;
import sdk.messaging.SdkRegistry;

import types.ConversationState;
import types.DialogState;

/**
 * The messaging controller: for each brand the conversation screen shows, its connection state
 * machine (the flows of ConnectionFlowFactory), its account (connection params, consumer, auth
 * params) and its socket; it gives the machine the stores, the consumer, the foreground and the
 * network it asks for, and tells the host how the connection goes.
 */
public class MessagingController implements MessagingStateMachineInterface, IMessaging, ConsumerStore,
        ForegroundServiceInterface, InternetInformationProvider {

    public static volatile MessagingController instance;

    public final AccountsController accounts = SdkRegistry.getInstance().getSdkContext().accounts;
    public final Map<String, ConnectionStateMachine> machines = new ConcurrentHashMap<>();
    public final Map<String, SocketHandler> sockets = new ConcurrentHashMap<>();
    public volatile Context appContext;

    public static MessagingController getInstance() {
        if (instance == null) {
            synchronized (MessagingController.class) {
                if (instance == null) {
                    instance = new MessagingController();
                }
            }
        }
        return instance;
    }

    public SdkContext getSdkContext() {
        return SdkRegistry.getInstance().getSdkContext();
    }

    /** The conversation screen is shown: the brand's account is set up and its machine connects. */
    public void connect(Context context, final String brandId, LPAuthenticationParams authParams) {
        appContext = context.getApplicationContext();
        if (authParams != null) {
            accounts.authParams.put(brandId, authParams);
            getSdkContext().brandRegistry.setAuthParams(brandId, authParams);
        }
        if (accounts.getConnectionParamsCache(brandId) == null) {
            accounts.addAccount(brandId, new ConnectionParamsCache(), new ConsumerManager(appContext, brandId));
        }
        ForegroundRegistry.getInstance().registerBrand(brandId, brandId);
        ConnectionStateMachine machine = machines.get(brandId);
        if (machine == null) {
            machine = new ConnectionStateMachine(this, this, this, brandId, new Listener(brandId));
            machines.put(brandId, machine);
        }
        machine.onForegroundEvent();
    }

    /** The conversation screen went away: the brand is in the background. */
    public void moveToBackground(String brandId) {
        ForegroundRegistry.getInstance().unregisterBrand(brandId);
        ForegroundRegistry.getInstance().unregisterTarget(brandId);
        ConnectionStateMachine machine = machines.get(brandId);
        if (machine != null) {
            machine.onBackground(0);
        }
    }

    /** The brand's socket opened (or, with null, closed). */
    public void setSocket(String brandId, SocketHandler socket) {
        if (socket == null) {
            sockets.remove(brandId);
        } else {
            sockets.put(brandId, socket);
        }
    }

    // MessagingStateMachineInterface

    @Override
    public ConversationStore getConnectionState() {
        return getSdkContext().conversationStore;
    }

    @Override
    public ConsumerStore getConnectionInfo() {
        return this;
    }

    @Override
    public IMessaging getMessaging() {
        return this;
    }

    @Override
    public AccountsController getRepository() {
        return accounts;
    }

    @Override
    public ConversationUtils getNotifier() {
        return getSdkContext().dialogStore;
    }

    @Override
    public ErrorListener getExecutor() {
        return null;
    }

    // IMessaging: the brand's socket stands open; the activity state is not sent to this server

    @Override
    public ServiceFault sendMessage(String conversationId, String text, ActivityState activityState) {
        Logger.instance.debug("MessagingController", "activity state " + activityState + " for " + conversationId);
        // the command's request goes out on the brand's socket, named by the brand's URL
        new DialogOpenCommand(getSdkContext().dialogStore, getSdkContext().brandRegistry.getBrandName(conversationId), activityState).execute();
        return null;
    }

    @Override
    public boolean isConversationOpen(String brandId) {
        return sockets.containsKey(brandId);
    }

    // ConsumerStore

    @Override
    public void clearConsumer(String brandId) {
        ConsumerManager consumer = accounts.getConsumerManager(brandId);
        if (consumer != null) {
            consumer.resetAuthState();
        }
    }

    // ForegroundServiceInterface

    @Override
    public boolean a(String brandId) {
        return ForegroundRegistry.getInstance().a(brandId);
    }

    // InternetInformationProvider

    @Override
    public boolean isInternetAvailable() {
        return InternetConnectionMonitor.isNetworkAvailable();
    }

    @Override
    public void startMonitoring() {
    }

    @Override
    public void stopMonitoring() {
    }

    /**
     * The brand is connected: its closed conversations of the last months come from the message
     * history into the stores (closed, with their dialogs), each with its messages.
     */
    public void fetchHistory(String brandId) {
        SdkContext context = getSdkContext();
        new IncaConversationsListCommand(context, brandId, 0, System.currentTimeMillis(), 0, new ICallback<ArrayList<ConversationData>, Exception>() {
            @Override
            public void onSuccess(ArrayList<ConversationData> conversations) {
                for (ConversationData conversation : conversations) {
                    String id = conversation.conversationId;
                    context.conversationStore.saveConversation(new ConversationInfo(id, brandId, brandId, ConversationState.CLOSE));
                    context.dialogStore.saveDialog(new DialogData(id, id, brandId, brandId, DialogState.CLOSE));
                    new QueryMessagesIncaCommand(context, brandId, id, id, false).execute();
                }
            }

            @Override
            public void onError(Exception exception) {
                Logger.instance.debug("MessagingController", "no message history: " + exception);
            }
        }).execute();
    }

    /** The re-authentication that a file transfer asked for did not come in time: the host is told the token expired. */
    public void onAuthTimeout(String brandId) {
        new Listener(brandId).onTimeout();
    }

    /**
     * The brand's open dialog, kept from an earlier connection, gets from the socket the messages
     * that came while the brand was not connected (those after its last stored sequence).
     */
    public void queryOpenDialog(String brandId) {
        SdkContext context = getSdkContext();
        DialogData dialog = context.dialogStore.getActiveDialog();
        if (dialog == null || dialog.getState() != DialogState.OPEN || !brandId.equals(dialog.getBrandId())) {
            return;
        }
        QueryMessagesUmsCommand command = new QueryMessagesUmsCommand(context, brandId, dialog.getConversationId(), dialog.getDialogId(),
                context.messages.getLastServerSequence(dialog.getDialogId()), false);
        command.setCallback(new BaseAmsSocketConnectionCallback() {
            @Override
            public void onTaskSuccess() {
                Logger.instance.debug("MessagingController", "messages of the open dialog received");
            }

            @Override
            public void onTaskError(TaskType taskType, Throwable exception) {
                Logger.instance.debug("MessagingController", taskType + " failed: " + exception.getMessage());
            }
        });
        command.execute();
    }

    /**
     * The brand's authentication gave another consumer than before: the open conversation moves to
     * the new consumer (the step-up's update of the conversation's participants), once.
     */
    public void updateConsumer(String brandId) {
        SdkContext context = getSdkContext();
        if (context.brandRegistry.getOldUserName(brandId) == null) {
            return;
        }
        UpdateConversationFieldTask task = new UpdateConversationFieldTask(context);
        task.setAccountId(brandId);
        task.setCallback(new BaseUpdateTask.Callback() {
            @Override
            public void onStepSuccess() {
                context.brandRegistry.clearOldUserName(brandId);
            }

            @Override
            public void onStepFailure(UpdateStep step, Throwable error) {
                Logger.instance.debug("MessagingController", step + " failed: " + error);
                context.brandRegistry.clearOldUserName(brandId);
            }
        });
        task.execute();
    }

    /** Tells the host (the SDK's broadcasts) how the brand's connection goes. */
    public class Listener implements IConnectionListener {
        public final String brandId;

        public Listener(String brandId) {
            this.brandId = brandId;
        }

        @Override
        public void onConnected() {
            if (appContext != null) {
                EvdeDexIntents.sendConnectionChanged(appContext, true);
            }
            getSdkContext().subscriptionManager.clearSubscriptions();
            fetchHistory(brandId);
            queryOpenDialog(brandId);
            updateConsumer(brandId);
        }

        @Override
        public void onReconnecting() {
        }

        @Override
        public void onDisconnected() {
            if (appContext != null) {
                EvdeDexIntents.sendConnectionChanged(appContext, false);
            }
        }

        @Override
        public void onConnecting() {
        }

        @Override
        public void onError(ConnectionError connectionError, String msg) {
            if (appContext != null) {
                EvdeDexIntents.sendErrorType(appContext, connectionError, String.valueOf(msg));
            }
        }

        @Override
        public void onTimeout() {
            if (appContext != null) {
                EvdeDexIntents.sendTokenExpired(appContext);
            }
        }

        /** The disconnect flow: the brand's socket closes, so that a later foreground connects again. */
        @Override
        public void onClosed() {
            SocketHandler socket = sockets.remove(brandId);
            if (socket != null) {
                socket.disconnect();
            }
        }

        @Override
        public void onStateChanged(app.connection.ConnectionState connectionState, ConnectionError error, String msg) {
            onError(error != null ? error : ConnectionError.UNKNOWN, connectionState + ": " + msg);
        }
    }
}
