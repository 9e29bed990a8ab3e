/*
 * Drives a messaging connection for one brandId through disconnected, connecting, connected and
 * disconnecting states, with the connected states split by foreground or background and by whether
 * a service runs. The public on* methods and f0 only post events; the current state's visit
 * overrides react to them by calling transitionTo, scheduleEvent or queueEvent. ConnectingState
 * works through a task list from flowFactory and retries failures through retryPolicy,
 * ForegroundParentState runs a secondary task list after a short connect, and DisconnectingState
 * works through initialTasks with a timeout per task. retryIndex, retryPolicy and the background
 * timeout fields are shared by all states, so each flow resets them when it starts, and
 * connectionListener is told on entering the main states.
 */
package app.connection.state;

import command.ClearSessionCommand;
import com.evdedex.infra.ForegroundServiceInterface;
import com.evdedex.infra.sdkstatemachine.shutdown.ShutDownAsync;
import com.evdedex.infra.sdkstatemachine.shutdown.ShutDownCompletionListener;
import com.evdedex.messaging.commands.tasks.BaseTask;
import com.evdedex.messaging.controller.connection.IConnectionListener;
import com.evdedex.messaging.controller.connection.IConnectionParamsCache;
import com.evdedex.messaging.controller.connection.InternetInformationProvider;
import com.evdedex.messaging.controller.connection.MessagingStateMachineInterface;
import app.connection.ConnectionError;
import app.errors.ErrorCode;
import events.BackgroundEvent;
import events.BackgroundTimeoutEvent;
import events.ConnectEvent;
import events.ConnectionRestoredEvent;
import events.DisconnectEvent;
import events.ForegroundEvent;
import events.NetworkAvailableEvent;
import events.NetworkLostEvent;
import events.RunTaskEvent;
import events.SendStateEvent;
import events.ServiceStartedEvent;
import events.ServiceStoppedEvent;
import events.ShutDownEvent;
import events.StartSecondaryFlowEvent;
import events.TaskFailedEvent;
import events.TaskFinishedEvent;
import events.TaskSuccessEvent;
import events.TaskTimeoutEvent;
import app.logging.FlowTag;
import app.logging.Logger;
import app.model.ActivityState;
import app.model.AuthFailureReason;
import retry.RetryPolicy;
import statemachine.StateMachine;

import java.util.ArrayList;
import java.util.List;

/**
 * Each state is an inner class that reads and writes the machine's public fields directly, so
 * retryIndex, retryPolicy and the background timeout values belong to whichever state is current.
 * The state objects are built once in initStates and reused on every transition, which is why each
 * state resets its own flags in onEntry or onExit.
 */
public class ConnectionStateMachine extends StateMachine implements ShutDownAsync {


    public final MessagingStateMachineInterface messagingStateMachine;
    public final InternetInformationProvider internetInformationProvider;
    /**
     * foregroundService.a(brandId) is the gate checked before connecting, before running tasks
     * that need foreground, when a connect flow ends, and when choosing network monitoring.
     */
    public final ForegroundServiceInterface foregroundService;
    public final IConnectionListener connectionListener;
    /**
     * ConnectingState and ForegroundParentState treat getNextDelay() == -1 as the end of retries;
     * each flow start and each finished task calls reset() so the next task begins with a fresh
     * count.
     */
    public final RetryPolicy retryPolicy;

    public ConnectedBackgroundServiceState connectedBackgroundServiceState;
    public ConnectedBackgroundState connectedBackgroundState;
    public ConnectedForegroundServiceState connectedForegroundServiceState;
    public ConnectedForegroundState connectedForegroundState;
    public DisconnectingState disconnectingState;
    public ConnectingState connectingState;
    public DisconnectedState disconnectedState;
    public ConnectionFlowFactory flowFactory;
    /**
     * Built once from flowFactory in the constructor; DisconnectingState steps through it on every
     * disconnect.
     */
    public List<BaseTask> initialTasks;
    /**
     * Replaced on each ConnectingState entry with the full or the short flow list.
     */
    public List<BaseTask> connectionTasks;

    /**
     * Index of the task the active flow is on: connectionTasks in ConnectingState, initialTasks in
     * DisconnectingState, or taskList in ForegroundParentState. Each flow sets it to 0 when it
     * starts, and a retry reuses the same index instead of advancing it.
     */
    public int retryIndex;
    public String brandId;

    /**
     * Absolute wall-clock time in milliseconds at which the current background timeout fires,
     * written by scheduleBackgroundTimeout and compared in BackgroundParentState's BackgroundEvent
     * handler.
     */
    public long backgroundTimeoutExpiry;
    /**
     * Relative delay from the latest onBackground call; it stays 0 until onBackground is first
     * called.
     */
    public long backgroundTimeoutMillis;

    /**
     * The order matters: flowFactory needs brandId and this machine before initialTasks can be
     * built, and initStates must run before setInitialState because disconnectedState is null
     * until then.
     */
    public ConnectionStateMachine(MessagingStateMachineInterface messagingStateMachine, InternetInformationProvider provider, ForegroundServiceInterface foregroundService, String brandId, IConnectionListener connectionListener) {
        super("ConnectionStateMachine");

        this.messagingStateMachine = messagingStateMachine;
        this.brandId = brandId;
        flowFactory = new ConnectionFlowFactory(this, messagingStateMachine, brandId);

        initialTasks = flowFactory.createInitialTasks();

        initStates(getName());
        setInitialState(disconnectedState);

        internetInformationProvider = provider;
        this.foregroundService = foregroundService;

        this.connectionListener = connectionListener;

        // One maximum attempt, a 40000 ms initial delay multiplied by 2.0 and capped at 300000 ms;
        // how these turn into getNextDelay() and when it returns -1 is decided inside RetryPolicy.
        this.retryPolicy = new RetryPolicy.Builder()
                .setMaxAttempts(1)
                .setMaxDelay(300000)
                .setInitialDelay(40000)
                .setMultiplier(2.0d)
                .build();
    }

    /**
     * ConnectingState, DisconnectingState and DisconnectedState get no parent object, while the
     * two foreground connected states share one ForegroundParentState and the two background ones
     * share one BackgroundParentState. The second argument is the tag with the state name
     * appended, so tag "ConnectionStateMachine" gives "ConnectionStateMachine_ConnectingState". No
     * field keeps the parents; they are reachable only through their children.
     */
    public final void initStates(String tag) {
        final ForegroundParentState foregroundParentState = new ForegroundParentState("ForegroundParentState", tag + "_ForegroundParentState");
        final BackgroundParentState backgroundParentState = new BackgroundParentState("BackgroundParentState", tag + "_BackgroundParentState");

        connectingState = new ConnectingState("ConnectingState", tag + "_ConnectingState");
        disconnectingState = new DisconnectingState("DisconnectingState", tag + "_DisconnectingState");

        connectedForegroundState = new ConnectedForegroundState(foregroundParentState, "ConnectedForegroundState", tag + "_ConnectedForegroundState");
        connectedForegroundServiceState = new ConnectedForegroundServiceState(foregroundParentState, "ConnectedForegroundServiceState", tag + "_ConnectedForegroundServiceState");

        connectedBackgroundState = new ConnectedBackgroundState(backgroundParentState, "ConnectedBackgroundState", tag + "_ConnectedBackgroundState");
        connectedBackgroundServiceState = new ConnectedBackgroundServiceState(backgroundParentState, "ConnectedBackgroundServiceState", tag + "_ConnectedBackgroundServiceState");

        disconnectedState = new DisconnectedState("DisconnectedState", tag + "_DisconnectedState");
    }

    /**
     * The cast holds because every state built in initStates extends ConnectionState; only
     * ConnectedParentState subclasses override isConnected to return true.
     */
    public boolean isConnectedState() {
        return (((ConnectionState) getCurrentState()).isConnected());
    }

    /**
     * ConnectingState overrides this to return true, so the machine counts as background while
     * connecting.
     */
    public boolean isBackgroundState() {
        return (((ConnectionState) getCurrentState()).isBackground());
    }


    /* CONNECTION EVENTS */

    public void onConnectRequested(boolean shouldForceRetry) {
        // DisconnectedState's ConnectEvent handler also accepts the event when its isForced() is
        // true, even if foregroundService.a(brandId) is false.
        postEvent(new ConnectEvent(shouldForceRetry));
    }

    public void onDisconnectRequested() {
        postEvent(new DisconnectEvent());
    }

    public void onForegroundEvent() {
        postEvent(new ForegroundEvent());
    }

    public void onBackground(long timeoutMillis) {
        // Save the backgroundTimeoutMillis - this is needed to schedule timeout depending on the current state
        backgroundTimeoutMillis = timeoutMillis;
        postEvent(new BackgroundEvent());
    }

    /**
     * Posts a ServiceStoppedEvent: ConnectedForegroundServiceState returns to
     * ConnectedForegroundState, and ConnectedBackgroundServiceState goes to
     * ConnectedBackgroundState or DisconnectingState depending on whether the background timeout
     * is still pending.
     */
    public void onTaskSucceeded() {
        postEvent(new ServiceStoppedEvent());
    }

    public void onNetworkAvailable() {
        postEvent(new NetworkAvailableEvent());
    }

    public void onNetworkLost() {
        postEvent(new NetworkLostEvent());
    }

    public void onConnectionRestored() {
        postEvent(new ConnectionRestoredEvent());
    }

    public void onServiceStarted() {
        postEvent(new ServiceStartedEvent());
    }

    /**
     * Shutdown completes only when a state passes this event to completeShutDown:
     * DisconnectedState does so at once, DisconnectingState after its last task, connected states
     * carry it into DisconnectingState, and ConnectingState holds it in pendingDisconnect until
     * handlePendingDisconnect runs.
     */
    @Override
    public void f0(ShutDownCompletionListener listener) {
        postEvent(new ShutDownEvent(listener));
    }

    public void onConnectionError(ConnectionError connectionStateError, Throwable error) {
        // Only the throwable's message is forwarded, so error must be non-null.
        notifyConnectionFailed(connectionStateError, error.getMessage());
    }

    /* CONNECTION HANDLING METHODS */

    public final void notifyConnectionFailed(final ConnectionError connectionStateError, final String reason) {
        if (connectionListener != null) {
            connectionListener.onError(connectionStateError, reason);
        }
    }

    public final void notifyConnectionFailedWithCause(final app.connection.ConnectionState connectionState, final ConnectionError connectionStateError, final String reason) {
        if (connectionListener != null) {
            connectionListener.onStateChanged(connectionState, connectionStateError, reason);
        }
    }

    /**
     * Restarts the connection from a connected foreground state: with internet it goes through
     * DisconnectingState along with a ConnectEvent, whose handler there sets connectPending so the
     * disconnect flow hands over to ConnectingState; with no provider or no internet it stops in
     * DisconnectedState.
     */
    public final void connectOrDisconnect() {
        if (internetInformationProvider != null && internetInformationProvider.isInternetAvailable()) {
            transitionTo(disconnectingState, new ConnectEvent());
        } else {
            transitionTo(disconnectedState);
        }
    }

    /**
     * The flag is stored through setDebugMode, and ConnectingState.onEntry reads isDebugMode() to
     * pick the full flow, so true forces the next connect onto the full task list and a completed
     * full flow passes false to clear it. A missing cache only logs.
     */
    public final void updateConnectionParams(String brandId, boolean isFullConnectionFlowRequired) {
        IConnectionParamsCache connectionParamsCache = messagingStateMachine.getRepository().getConnectionParamsCache(brandId);
        if (connectionParamsCache != null) {
            connectionParamsCache.setDebugMode(isFullConnectionFlowRequired);
        } else {
            String params = "Failed to get connection params cache"
                    + " - brandId = " + brandId
                    + " - isFullConnectionFlowRequired = " + isFullConnectionFlowRequired;
            Logger.INSTANCE.info("ConnectionStateMachine", params);
        }

    }

    public final void clearUserSessionInternal() {
        // Force-clears the session and then calls clearConsumer(brandId) before notifying the listener. Unlike
        // notifyConnectionFailed, connectionListener is used here without a null check.
        ClearSessionCommand clearSessionCommand = new ClearSessionCommand(messagingStateMachine.getConnectionState(), brandId, null);
        clearSessionCommand.setForceClear(true);
        clearSessionCommand.execute();

        messagingStateMachine.getConnectionInfo().clearConsumer(brandId);
        connectionListener.onReconnecting();
    }

    /**
     * The listener's b() is called before terminate(), while the machine has not yet been
     * terminated.
     */
    public final void completeShutDown(final ShutDownEvent shutDownEvent) {
        shutDownEvent.getListener().b();

        Logger.INSTANCE.info("ConnectionStateMachine", "ShutDown completed!");

        super.terminate();
    }


    /* STATES */

    public class ConnectingState extends ConnectionState {
        /**
         * ConnectingState runs connectionTasks one at a time: RunTaskEvent starts the task at
         * retryIndex, TaskFinishedEvent advances, TaskFailedEvent retries the same index or ends
         * the flow. Stop requests arriving mid-task are stored in flags and honoured at the next
         * task boundary by handlePendingDisconnect. This flag is true while a DisconnectEvent
         * waits to be acted on; a later ConnectEvent clears it.
         */
        public boolean connectRequested = false;
        public boolean backgroundPending = false;
        /**
         * Handle of the scheduled retry RunTaskEvent; non-null only between scheduling a retry and
         * that event arriving, which tells the stop handlers no task is running.
         */
        public Runnable pendingRetry = null;
        /**
         * A ShutDownEvent received mid-flow, handed to DisconnectingState so that state can finish
         * the shutdown.
         */
        public ShutDownEvent pendingDisconnect = null;
        /**
         * Remembers which list onEntry picked, because the short flow ends by starting the
         * secondary flow instead of clearing the full-flow flag.
         */
        public boolean usingShortFlow = false;

        public ConnectingState(String tag, String parentTag) {
            super(tag, parentTag);
        }

        @Override
        public void onExit() {
            super.onExit();

            if (pendingRetry != null) {
                // In some cases we get a disconnect/background request while a task retry is pending. In that case
                // we should skip it so we won't be queueing the next curConnectionTask.
                Logger.INSTANCE.info(tag, "Clearing waiting delayed tasks.");
                cancelScheduled(pendingRetry);
                pendingRetry = null;
            }
        }

        @Override
        public void onEntry() {
            super.onEntry();

            connectionListener.onConnecting();

            IConnectionParamsCache connectionParamsCache = messagingStateMachine.getRepository().getConnectionParamsCache(brandId);
            // The full flow is chosen when the cache reports isFirstLaunch() or isDebugMode(), or when isCsdsDataMissing(brandId) is
            // true. Both flags are read only if the cache exists.
            boolean cacheExists = (connectionParamsCache != null && (connectionParamsCache.isFirstLaunch() || connectionParamsCache.isDebugMode()));

            // Example: with no cache and isCsdsDataMissing(brandId) false, cacheExists is false
            // and the short flow runs; a cache whose isDebugMode() is true selects the full flow
            // even though the data is present.
            if (messagingStateMachine.getRepository().isCsdsDataMissing(brandId) || cacheExists) {
                Logger.INSTANCE.info(tag, FlowTag.LOGIN,
                        "ConnectingState actionOnEntry: CSDS data is missing from persistence OR version " +
                                "wasn't compatible on last connection or full flow required.");

                connectionTasks = flowFactory.getFullFlowTasks();
                usingShortFlow = false;
            } else {
                Logger.INSTANCE.info(tag, FlowTag.LOGIN,
                        "ConnectingState actionOnEntry: Persistence has CSDS data. Start short connection process");

                connectionTasks = flowFactory.getShortFlowTasks();
                usingShortFlow = true;
            }

            // Every entry starts the chosen list at its first task with a fresh retry count and no
            // leftover stop requests, since this state object is reused across connects.
            retryIndex = 0;
            retryPolicy.reset();
            connectRequested = false;
            backgroundPending = false;
            pendingDisconnect = null;

            // The first task starts through the same RunTaskEvent handler as every later one.
            queueEvent(new RunTaskEvent());
        }

        @Override
        public boolean isBackground() {
            return true;
        }

        // EVENTS
        @Override
        public void visit(BackgroundEvent backgroundEvent) {
            super.visit(backgroundEvent);
            Logger.INSTANCE.info(tag, "Got BackgroundEvent. Disconnecting...");
            // If only a retry is waiting, no task result will arrive to reach
            // handlePendingDisconnect, so the transition happens now and onExit cancels the retry.
            backgroundPending = true;
            if (pendingRetry != null) {
                transitionTo(disconnectingState);
            }
        }

        @Override
        public void visit(ConnectEvent connectEvent) {
            super.visit(connectEvent);
            Logger.INSTANCE.info(tag, "Already Connecting");
            connectRequested = false;
        }

        @Override
        public void visit(DisconnectEvent disconnectEvent) {
            super.visit(disconnectEvent);
            Logger.INSTANCE.info(tag, "Got DisconnectEvent...");
            // resetAuthState() is called on getConsumerManager(brandId) without a null check here,
            // unlike the failure branch below.
            messagingStateMachine.getRepository().getConsumerManager(brandId).resetAuthState();
            // Same rule as backgroundPending: deferred to the next task boundary unless only a
            // retry is waiting.
            connectRequested = true;
            if (pendingRetry != null) {
                transitionTo(disconnectingState);
            }
        }

        @Override
        public void visit(ForegroundEvent foregroundEvent) {
            super.visit(foregroundEvent);
            Logger.INSTANCE.info(tag, "Cancel any background waiting event");
            // A background request received while connecting no longer cuts the flow short.
            backgroundPending = false;
        }

        @Override
        public void visit(RunTaskEvent runTaskEvent) {
            // This event is the scheduled retry or a fresh step, so the handle no longer refers to
            // anything pending.
            pendingRetry = null;
            if (handlePendingDisconnect()) {
                return;
            }
            // Read once per event; it decides both which tasks run and where a finished flow goes.
            final boolean shouldOpenSocket = foregroundService.a(brandId);
            if (retryIndex < connectionTasks.size()) {
                BaseTask task = connectionTasks.get(retryIndex);

                // A task whose needsForeground() is true is skipped, without running, unless
                // foregroundService.a(brandId) is true. Other tasks always run.
                if (!task.needsForeground() || shouldOpenSocket) {
                    task.setAccountId(brandId);
                    task.setSecondaryFlow(false);
                    Logger.INSTANCE.info(tag, "Running task: " + task.getClass().getSimpleName() + " Retry #" + retryPolicy.getRetryNumber() + ", After delay: " + retryPolicy.getNextDelay());
                    // The flow advances only when a TaskFinishedEvent or TaskFailedEvent is
                    // handled below.
                    task.execute();
                } else {
                    // Example: with tasks [A, B, C] where only B needs foreground and
                    // foregroundService.a(brandId) is false, A runs, its TaskFinishedEvent moves
                    // to index 1, B is skipped here by re-queuing the event at index 2, and C
                    // runs.
                    retryIndex++;
                    queueEvent(runTaskEvent); // continue to next task
                }

            } else {
                Logger.INSTANCE.info(tag, "Connected flow finished successfully! :)");
                // The short flow hands over to ForegroundParentState's secondary flow through
                // StartSecondaryFlowEvent; when foregroundService.a(brandId) is false neither flow
                // stays connected and both go to DisconnectingState.
                if (usingShortFlow) {
                    Logger.INSTANCE.info(tag, "RunTaskEvent: initiate the secondary connection flow");
                    if (shouldOpenSocket) {
                        transitionTo(connectedForegroundState, new StartSecondaryFlowEvent());
                    } else {
                        transitionTo(disconnectingState);
                    }
                } else {
                    // A completed full flow clears the flag that forced it, so the next connect
                    // can take the short flow.
                    updateConnectionParams(brandId, false);
                    if (shouldOpenSocket) {
                        transitionTo(connectedForegroundState);
                    } else {
                        transitionTo(disconnectingState);
                    }
                }
            }
        }

        @Override
        public void visit(TaskSuccessEvent event) {
            // TaskSuccessEvent belongs to the secondary flow run by ForegroundParentState; here it
            // is logged and dropped.
            Logger.INSTANCE.info(tag, "Ignoring SecondaryTaskSuccessEvent: " + event);
        }

        @Override
        public void visit(ShutDownEvent shutDownEvent) {
            Logger.INSTANCE.info(tag, "Got ShutDownEvent");
            // Unlike BackgroundEvent and DisconnectEvent, a shutdown never transitions from here;
            // it is acted on only through handlePendingDisconnect.
            pendingDisconnect = shutDownEvent;
        }

        @Override
        public void visit(TaskFailedEvent failedConnectionTaskEvent) {
            super.visit(failedConnectionTaskEvent);
            // A null cause is described as "--no exception--" so listeners always get a string.
            String exceptionDescription = (failedConnectionTaskEvent.getCause() == null) ? "--no exception--" : failedConnectionTaskEvent.getCause().getMessage();
            Logger.INSTANCE.errorWithThrowable(tag, ErrorCode.ERR_000000A4, "Connection task " + failedConnectionTaskEvent.getConnectionState() + " failed.", failedConnectionTaskEvent.getCause());

            // Three IDP reasons get special handling; every other failure, including other IDP
            // reasons, advances the retry count.
            if (failedConnectionTaskEvent.getConnectionState() == app.connection.ConnectionState.IDP &&
                    failedConnectionTaskEvent.getReason() == AuthFailureReason.USER_EXPIRED) {
                Logger.INSTANCE.error(tag, ErrorCode.ERR_000000A5, "User expired! reconnecting with new User");
                // The session is cleared and the count reset, but this event still reaches the IDP
                // check below, which ends the flow in DisconnectedState.
                clearUserSessionInternal();
                retryPolicy.reset();

            } else if (failedConnectionTaskEvent.getConnectionState() == app.connection.ConnectionState.IDP &&
                    failedConnectionTaskEvent.getReason() == AuthFailureReason.TOKEN_EXPIRED) {
                // The consumer is cleared and onTimeout reported; the IDP check below then runs
                // its end-of-flow branch too.
                messagingStateMachine.getConnectionInfo().clearConsumer(brandId);
                connectionListener.onTimeout();
                transitionTo(disconnectedState);
                retryPolicy.reset();

            } else if (failedConnectionTaskEvent.getConnectionState() == app.connection.ConnectionState.IDP &&
                    failedConnectionTaskEvent.getReason() == AuthFailureReason.INVALID_CERTIFICATE) {

                // Reported as a certificate failure; the generic failure notice below follows as
                // well, since the state is IDP.
                notifyConnectionFailedWithCause(app.connection.ConnectionState.INVALID_CERTIFICATE, ConnectionError.INVALID_CERTIFICATE, exceptionDescription);
            } else {
              retryPolicy.increment();
            }

            // Only non-IDP failures are retried, and only while getNextDelay() is not -1. The
            // retry re-runs the same retryIndex after the policy's delay, and its handle goes into
            // pendingRetry so onExit and the stop handlers can cancel it.
            if ((failedConnectionTaskEvent.getConnectionState() != app.connection.ConnectionState.IDP) && retryPolicy.getNextDelay() != -1L) {
              if (!handlePendingDisconnect()) {
                Logger.INSTANCE.info(tag, "Scheduling Task " + failedConnectionTaskEvent.getTaskName() + " in " + retryPolicy.getNextDelay() + " millis. retry number = " + retryPolicy.getRetryNumber());
                pendingRetry = scheduleEvent(new RunTaskEvent(retryIndex, retryPolicy.getRetryNumber()), retryPolicy.getNextDelay());
              }
            } else {
              Logger.INSTANCE.warning(tag, "Connection task " + failedConnectionTaskEvent.getConnectionState() + " failed. Finishing connecting flow.");

              // The failure is reported with the failing task's state and error, then the next
              // connect is forced onto the full flow and the auth state is reset when a consumer
              // manager exists.
              notifyConnectionFailedWithCause(failedConnectionTaskEvent.getConnectionState(), failedConnectionTaskEvent.getError(), exceptionDescription);

              transitionTo(disconnectedState);
              updateConnectionParams(brandId, true);

              if (messagingStateMachine.getRepository().getConsumerManager(brandId)!= null) {
                messagingStateMachine.getRepository().getConsumerManager(brandId).resetAuthState();
              }
            }
        }

        @Override
        public void visit(TaskFinishedEvent taskFinished) {
            super.visit(taskFinished);
            Logger.INSTANCE.info(tag, "Task " + taskFinished.getTaskName() + " finished successfully");
            // Pending stop requests are honoured before moving on, so no further task starts after
            // one. The next step is scheduled from a freshly reset policy and is not kept in
            // pendingRetry, so stop requests in that gap wait for its RunTaskEvent.
            if (handlePendingDisconnect()) {
                return;
            }

            retryIndex++;
            retryPolicy.reset();
            Logger.INSTANCE.info(tag, "Running next task...");
            scheduleEvent(new RunTaskEvent(retryIndex, retryPolicy.getRetryNumber()), retryPolicy.getNextDelay());
        }

        /**
         * A waiting shutdown takes priority and travels with the transition so DisconnectingState
         * can complete it; a waiting disconnect or background request moves to DisconnectingState
         * without it. Returns true when it transitioned, and callers then stop handling the event.
         */
        public final boolean handlePendingDisconnect() {

            if (pendingDisconnect != null) {
                Logger.INSTANCE.info(tag, "Disconnected event is waiting. running disconnect flow");
                transitionTo(disconnectingState, pendingDisconnect);
                return true;
            } else if (connectRequested || backgroundPending) {
                Logger.INSTANCE.info(tag, "ShutDown-Disconnect event is waiting. running disconnect flow with ShutDown flow");
                transitionTo(disconnectingState);
                return true;
            }

            return false;
        }
    }

    /**
     * Runs initialTasks in order, each with a 2000 ms timeout, and moves on after both success and
     * failure; a pending connect with foregroundService.a(brandId) true redirects it to
     * ConnectingState.
     */
    public class DisconnectingState extends ConnectionState {

        /**
         * Set by ConnectEvent, ForegroundEvent and NetworkAvailableEvent, cleared by
         * DisconnectEvent, NetworkLostEvent and onExit.
         */
        public boolean connectPending = false;
        public Runnable taskTimeout = null;
        /**
         * ShutDownEvent to complete once the last task has run.
         */
        public ShutDownEvent shutDownListener = null;

        public DisconnectingState(String tag, String parentTag) {
            super(tag, parentTag);
        }

        /**
         * Cancels the outstanding task timeout so it cannot fire in the next state, and drops the
         * pending connect so a later entry starts clean.
         */
        @Override
        public void onExit() {
            cancelScheduled(taskTimeout);
            taskTimeout = null;
            connectPending = false;
            retryPolicy.reset();
        }

        @Override
        public void onEntry() {
            super.onEntry();
            connectionListener.onClosed();

            // Each disconnect starts from the first initial task, with no shutdown remembered from
            // before.
            retryIndex = 0;
            retryPolicy.reset();
            shutDownListener = null;
            taskTimeout = null;
            queueEvent(new RunTaskEvent());
        }

        @Override
        // EVENTS
        public void visit(ConnectEvent connectEvent) {
            Logger.INSTANCE.info(tag, "Got ConnectEvent...");
            connectPending = true;
        }

        @Override
        public void visit(DisconnectEvent disconnectEvent) {
            Logger.INSTANCE.info(tag, "Already Disconnecting");
            connectPending = false;
        }

        @Override
        public void visit(ForegroundEvent foregroundEvent) {
            Logger.INSTANCE.info(tag, "Got ForegroundEvent...");
            connectPending = true;
        }

        @Override
        public void visit(NetworkAvailableEvent networkAvailableEvent) {
            Logger.INSTANCE.info(tag, "NetworkAvailableEvent. Currently disconnecting, set pending connection");
            connectPending = true;
        }

        @Override
        public void visit(NetworkLostEvent networkLostEvent) {
            Logger.INSTANCE.info(tag, "Network lost. Remove the pending connection");
            connectPending = false;
        }

        @Override
        public void visit(RunTaskEvent runTaskEvent) {
            // Checked before each task so a connect request cuts the remaining disconnect tasks
            // short.
            if (connectPending && foregroundService.a(brandId)) {
                Logger.INSTANCE.info(tag, "RunTaskEvent: Connected event is waiting and we're in foreground. " +
                        "Running connect flow...");
                transitionTo(connectingState);
            } else {
                if (retryIndex < initialTasks.size()) {
                    BaseTask task = initialTasks.get(retryIndex);
                    task.setAccountId(brandId);
                    Logger.INSTANCE.info(tag, "Running task: " + task.getClass().getSimpleName() + " Retry #" + retryPolicy.getRetryNumber() + ", After delay: " + retryPolicy.getNextDelay());
                    task.execute();
                    // Armed right after execute; TaskFinishedEvent or TaskFailedEvent cancels it.
                    scheduleTaskTimeout(task);
                } else {
                    Logger.INSTANCE.info(tag, "Disconnected flow finished successfully! :)");
                    // The transition comes first, then the shutdown is completed.
                    transitionTo(disconnectedState);
                    if (shutDownListener != null) {
                        completeShutDown(shutDownListener);
                    }
                }
            }
        }

        @Override
        public void visit(ShutDownEvent shutDownEvent) {
            Logger.INSTANCE.info(tag, "Got ShutDownEvent, Disconnecting...");
            shutDownListener = shutDownEvent;
        }

        @Override
        public void visit(TaskTimeoutEvent taskTimeoutEvent) {
            Logger.INSTANCE.error(tag, ErrorCode.ERR_00000147, "Timeout expired for task " + taskTimeoutEvent.getTaskName() + ". failing this task."); // Log the fail
            // Failing the task is left to the timed-out event's fail().
            taskTimeoutEvent.fail();
        }

        @Override
        public void visit(TaskFinishedEvent taskFinishedEvent) {
            Logger.INSTANCE.info(tag, "Task " + taskFinishedEvent.getTaskName() + " finished successfully");
            // The timeout is cancelled so that it cannot fail this task later.
            cancelScheduled(taskTimeout);
            retryPolicy.reset();
            runNextTask();
        }

        @Override
        public void visit(TaskFailedEvent taskFailedEvent) {
            Logger.INSTANCE.error(tag, ErrorCode.ERR_00000146, "Task " + taskFailedEvent.getTaskName() + " failed");
            cancelScheduled(taskTimeout);
            // A failed disconnect task is not retried; the flow goes on to the next one as after
            // success.
            runNextTask();
        }

        // HELPER METHODS
        public final void runNextTask() {
            // Either hands over to ConnectingState for a waiting connect, or advances retryIndex
            // and schedules the next RunTaskEvent after the policy's current delay.
            if (connectPending && foregroundService.a(brandId)) {
                Logger.INSTANCE.info(tag, "runNextTask: Connected event is waiting and we're in foreground. Running connect flow...");
                transitionTo(connectingState);
            } else {
                retryIndex++;
                Logger.INSTANCE.info(tag, "Running Next Task......");
                scheduleEvent(new RunTaskEvent(retryIndex, retryPolicy.getRetryNumber()), retryPolicy.getNextDelay());
            }
        }

        // Creates a TaskTimeoutEvent and schedules it for execution
        public final void scheduleTaskTimeout(BaseTask task) {
            // CLOSING_SOCKET is the connection state attached to the timeout; the handle replaces
            // the previous task's, which TaskFinishedEvent or TaskFailedEvent has already
            // cancelled.
            TaskTimeoutEvent taskTimeoutEvent = new TaskTimeoutEvent(task, app.connection.ConnectionState.CLOSING_SOCKET);
            taskTimeout = scheduleEvent(taskTimeoutEvent, 2000);
            Logger.INSTANCE.info(tag, "scheduling TimeOut for currentTask = [" + task.getName() + "]");
        }
    }

    /**
     * Entered when a connect flow completes in foreground; only this connected state reports
     * onConnected on entry. Going to background moves to ConnectedBackgroundState, and
     * ConnectionRestoredEvent moves to the service variant.
     */
    public class ConnectedForegroundState extends ConnectedParentState {

        public ConnectedForegroundState(ConnectionState parentState, String tag, String parentTag) {
            super(parentState, tag, parentTag);
        }

        @Override
        public void onEntry() {
            super.onEntry();
            connectionListener.onConnected();
        }

        @Override
        public void visit(BackgroundEvent backgroundEvent) {
            super.visit(backgroundEvent);
            // The SendStateEvent sent along is handled in BackgroundParentState, which sends the
            // BACKGROUND activity state.
            transitionTo(connectedBackgroundState, new SendStateEvent());
        }

        @Override
        public void visit(SendStateEvent sendStateEvent) {
            super.visit(sendStateEvent);
        }

        @Override
        public void visit(ConnectionRestoredEvent connectionRestoredEvent) {
            super.visit(connectionRestoredEvent);
            transitionTo(connectedForegroundServiceState);
        }
    }

    /**
     * Background goes to ConnectedBackgroundServiceState and ServiceStoppedEvent returns to
     * ConnectedForegroundState.
     */
    public class ConnectedForegroundServiceState extends ConnectedParentState {

        public ConnectedForegroundServiceState(ConnectionState parentState, String tag, String parentTag) {
            super(parentState, tag, parentTag);
        }

        @Override
        public void visit(BackgroundEvent backgroundEvent) {
            super.visit(backgroundEvent);
            transitionTo(connectedBackgroundServiceState, new SendStateEvent());
        }

        @Override
        public void visit(SendStateEvent sendStateEvent) {
            super.visit(sendStateEvent);
        }

        @Override
        public void visit(ServiceStoppedEvent serviceStoppedEvent) {
            super.visit(serviceStoppedEvent);
            transitionTo(connectedForegroundState);
        }
    }

    /**
     * Leaves through BackgroundTimeoutEvent to DisconnectingState, ForegroundEvent to
     * ConnectedForegroundState, or ConnectionRestoredEvent to the service variant.
     */
    public class ConnectedBackgroundState extends ConnectedParentState {

        public ConnectedBackgroundState(ConnectionState parentState, String tag, String parentTag) {
            super(parentState, tag, parentTag);
        }

        @Override
        public void visit(BackgroundEvent backgroundEvent) {
            super.visit(backgroundEvent);
        }

        @Override
        public void visit(BackgroundTimeoutEvent backgroundTimeoutEvent) {
            super.visit(backgroundTimeoutEvent);
            Logger.INSTANCE.info(tag, "BackgroundTimeoutEvent. We're in background without service. Disconnecting...");

            // Without a service, the expired background timeout ends the connection.
            transitionTo(disconnectingState);
        }

        @Override
        public void visit(ForegroundEvent foregroundEvent) {
            super.visit(foregroundEvent);
            transitionTo(connectedForegroundState, new SendStateEvent());
        }

        @Override
        public void visit(SendStateEvent sendStateEvent) {
            super.visit(sendStateEvent);
        }

        @Override
        public void visit(ConnectionRestoredEvent connectionRestoredEvent) {
            super.visit(connectionRestoredEvent);
            transitionTo(connectedBackgroundServiceState);
        }
    }

    /**
     * Here the background timeout does not disconnect; whether it has expired is read from the
     * parent's pendingTimeout when the service stops.
     */
    public class ConnectedBackgroundServiceState extends ConnectedParentState {

        public ConnectedBackgroundServiceState(DelayedState parentState, String tag, String parentTag) {
            super(parentState, tag, parentTag);
        }

        @Override
        public void visit(BackgroundEvent backgroundEvent) {
            super.visit(backgroundEvent);
        }

        @Override
        public void visit(ForegroundEvent foregroundEvent) {
            super.visit(foregroundEvent);
            transitionTo(connectedForegroundServiceState, new SendStateEvent());
        }

        @Override
        public void visit(SendStateEvent sendStateEvent) {
            super.visit(sendStateEvent);
        }

        @Override
        public void visit(ServiceStoppedEvent serviceStoppedEvent) {
            // parent is the BackgroundParentState passed in initStates, whose pendingTimeout is
            // cleared when it handles BackgroundTimeoutEvent or exits. So a service stopping
            // before the timeout fires returns to ConnectedBackgroundState, while one stopping
            // after it fired disconnects at once.
            DelayedState backgroundParentState = (DelayedState) parent;
            if (backgroundParentState.getPendingTimeout() != null) {
                transitionTo(connectedBackgroundState);
            } else {
                transitionTo(disconnectingState);
            }
        }
    }

    /**
     * Shared exits of the connected states: a disconnect request, a shutdown or a lost network all
     * move to DisconnectingState, and the shutdown event travels with the transition so it can be
     * completed there.
     */
    public abstract class ConnectedParentState extends ConnectionState {

        public ConnectedParentState(ConnectionState parentState, String tag, String parentTag) {
            super(parentState, tag, parentTag);
        }

        @Override
        public boolean isConnected() {
            return true;
        }

        @Override
        public void visit(DisconnectEvent disconnectEvent) {
            super.visit(disconnectEvent);
            transitionTo(disconnectingState);
        }

        @Override
        public void visit(ShutDownEvent shutDownEvent) {
            super.visit(shutDownEvent);
            transitionTo(disconnectingState, shutDownEvent);
        }

        @Override
        public void visit(NetworkLostEvent networkLostEvent) {
            super.visit(networkLostEvent);
            transitionTo(disconnectingState);
        }
    }

    public abstract class DelayedState extends ConnectionState {

        /**
         * Handle of the scheduled BackgroundTimeoutEvent, or null when none is waiting.
         */
        public Runnable pendingTimeout = null;

        public DelayedState(String tag, String parentTag) {
            super(tag, parentTag);
        }

        public Runnable getPendingTimeout() {
            return pendingTimeout;
        }
    }

    /**
     * Parent of the foreground connected states and runner of the secondary flow started by
     * StartSecondaryFlowEvent. It advances on TaskSuccessEvent, and ConnectEvent,
     * NetworkAvailableEvent and ServiceStartedEvent all restart the connection through
     * connectOrDisconnect.
     */
    public class ForegroundParentState extends ConnectionState {

        /**
         * Empty until StartSecondaryFlowEvent fills it, so a RunTaskEvent before that only logs
         * the flow as finished.
         */
        public List<BaseTask> taskList = new ArrayList<>(4);

        public ForegroundParentState(String tag, String parentTag) {
            super(tag, parentTag);
        }

        @Override
        // EVENTS
        public void visit(ConnectEvent connectEvent) {
            super.visit(connectEvent);
            connectOrDisconnect();
        }

        @Override
        public void visit(NetworkAvailableEvent networkAvailableEvent) {
            super.visit(networkAvailableEvent);
            Logger.INSTANCE.info(tag, "visit: We're in the foreground and got NetworkAvailable. Connect...");
            connectOrDisconnect();
        }

        @Override
        public void visit(StartSecondaryFlowEvent startSecondaryFlowEvent) {
            super.visit(startSecondaryFlowEvent);

            // retryIndex is shared with the other flows, so it is reset here before the first
            // secondary task.
            taskList = flowFactory.getSecondaryFlowTasks();
            retryIndex = 0;

            retryPolicy.reset();
            queueEvent(new RunTaskEvent());
        }

        @Override
        public void visit(ServiceStartedEvent serviceStartedEvent) {
            super.visit(serviceStartedEvent);
            connectOrDisconnect();
        }

        @Override
        public void visit(TaskSuccessEvent secondaryTaskSuccessEvent) {
            Logger.INSTANCE.info(tag, "Task " + secondaryTaskSuccessEvent.getTaskName() + " finished successfully");
            retryIndex++;
            retryPolicy.reset();
            Logger.INSTANCE.info(tag, "Running next task...");
            // The next secondary task is scheduled after the reset policy's delay.
            scheduleEvent(new RunTaskEvent(retryIndex, retryPolicy.getRetryNumber()), retryPolicy.getNextDelay());
        }

        @Override
        public void visit(RunTaskEvent runTaskEvent) {
            if (retryIndex < taskList.size()) {
                BaseTask task = taskList.get(retryIndex);
                task.setAccountId(brandId);
                // Tasks run here are marked as secondary, while ConnectingState marks its tasks
                // false.
                task.setSecondaryFlow(true);
                Logger.INSTANCE.info(tag, "Running task: " + task.getClass().getSimpleName() + " Retry #" + retryPolicy.getRetryNumber() + ", After delay: " + retryPolicy.getNextDelay());
                task.execute();
            } else {
                Logger.INSTANCE.info(tag, "Secondary connection flow finished successfully! :)");
            }
        }

        @Override
        public void visit(TaskFailedEvent taskFailedEvent) {
            super.visit(taskFailedEvent);
            Logger.INSTANCE.errorWithThrowable(tag, ErrorCode.ERR_000000A6, "Secondary Connection task " + taskFailedEvent.getConnectionState() + " failed.", taskFailedEvent.getCause());

            // VERSION failures disconnect; CSDS failures force the full flow and restart through
            // connectOrDisconnect; other failures only advance the retry count, and no
            // RunTaskEvent is scheduled from here.
            if (taskFailedEvent.getConnectionState() == app.connection.ConnectionState.VERSION) {
                transitionTo(disconnectingState);
            } else if (taskFailedEvent.getConnectionState() == app.connection.ConnectionState.CSDS) {
                updateConnectionParams(brandId, true);
                connectOrDisconnect();
            } else {
                retryPolicy.increment();
                // Once getNextDelay() is -1, the next connect is forced onto the full flow.
                if (retryPolicy.getNextDelay() == -1L) {
                    Logger.INSTANCE.warning(tag, "Connection task " + taskFailedEvent.getConnectionState() + " failed. max retries achieved. Finishing connecting flow.");
                    updateConnectionParams(brandId, true);
                }
            }
        }

        @Override
        public void visit(SendStateEvent sendStateEvent) {
            super.visit(sendStateEvent);
            Logger.INSTANCE.info(tag, "ForegroundParentState: SendStateEvent: Sending ACTIVE state (if conversation active)");

            // Sends ACTIVE through the messaging layer with brandId in both positions.
            messagingStateMachine.getMessaging().sendMessage(brandId, brandId, ActivityState.ACTIVE);
        }
    }

    /**
     * Arms a BackgroundTimeoutEvent on entry and cancels it on exit, and moves to
     * DisconnectingState on any network change or ServiceStartedEvent.
     */
    public class BackgroundParentState extends DelayedState {

        public BackgroundParentState(String tag, String parentTag) {
            super(tag, parentTag);
        }

        @Override
        public void onExit() {
            super.onExit();

            Logger.INSTANCE.info(tag, "actionOnExit: Canceling backgroundTimeoutEvent");
            cancelScheduled(pendingTimeout);
            pendingTimeout = null;
        }

        @Override
        public void onEntry() {
            super.onEntry();
            scheduleBackgroundTimeout();
        }

        @Override
        public void visit(BackgroundEvent backgroundEvent) {
            super.visit(backgroundEvent);
            Logger.INSTANCE.info(tag, "BackgroundTimeoutEvent: Got a new background event");

            // A repeated background request can only extend the deadline. Example: expiry 100000,
            // now 50000 and a 60000 timeout give 110000, which is later, so the old timeout is
            // cancelled and a new one scheduled; a 30000 timeout gives 80000 and is ignored.
            long currentBackgroundExpiryTime = System.currentTimeMillis() + backgroundTimeoutMillis;
            if (currentBackgroundExpiryTime > backgroundTimeoutExpiry) {
                Logger.INSTANCE.info(tag, "BackgroundTimeoutEvent: new time for background is greater than the current (" + currentBackgroundExpiryTime + " > " + backgroundTimeoutExpiry + "). Cancel old and set new timeout");
                cancelScheduled(pendingTimeout);
                scheduleBackgroundTimeout();
            } else {
                Logger.INSTANCE.info(tag, "BackgroundTimeoutEvent: new time for background is smaller than the current (" + currentBackgroundExpiryTime + " < " + backgroundTimeoutExpiry + "). Do nothing");
            }
        }

        @Override
        public void visit(NetworkAvailableEvent networkRestoredEvent) {
            super.visit(networkRestoredEvent);
            transitionTo(disconnectingState);
        }

        @Override
        public void visit(NetworkLostEvent networkLostEvent) {
            super.visit(networkLostEvent);
            transitionTo(disconnectingState);
        }

        @Override
        public void visit(BackgroundTimeoutEvent backgroundTimeoutEvent) {
            super.visit(backgroundTimeoutEvent);
            Logger.INSTANCE.info(tag, "BackgroundTimeoutEvent: Timeout expired. Setting mBackgroundConnectionTimeoutEvent to null");

            // Cleared rather than cancelled because it has just fired;
            // ConnectedBackgroundServiceState reads null as an expired timeout.
            pendingTimeout = null;
        }

        @Override
        public void visit(SendStateEvent sendStateEvent) {
            super.visit(sendStateEvent);
            Logger.INSTANCE.info(tag, "BackgroundParentState: actionOnEntry: Sending BACKGROUND state (if conversation active)");

            messagingStateMachine.getMessaging().sendMessage(brandId, brandId, ActivityState.BACKGROUND);
        }

        @Override
        public void visit(ServiceStartedEvent serviceStartedEvent) {
            super.visit(serviceStartedEvent);
            transitionTo(disconnectingState);
        }

        /**
         * Records the absolute expiry for later comparison and schedules the event
         * backgroundTimeoutMillis from now, keeping the handle in pendingTimeout so onExit or a
         * later extension can cancel it.
         */
        public final void scheduleBackgroundTimeout() {
            if (backgroundTimeoutMillis < 0) {
                backgroundTimeoutExpiry = 0;
            }
            // Update backgroundTimeoutExpiry to be the absolute expiry time
            backgroundTimeoutExpiry = System.currentTimeMillis() + backgroundTimeoutMillis;

            // Schedule a BackgroundTimeoutEvent
            Logger.INSTANCE.info(tag, "scheduleBackgroundConnectionTimeout: Setting background connection timeout for: " + backgroundTimeoutMillis);
            BackgroundTimeoutEvent backgroundTimeoutEvent = new BackgroundTimeoutEvent();
            pendingTimeout = scheduleEvent(backgroundTimeoutEvent, backgroundTimeoutMillis);
        }
    }

    /**
     * ConnectEvent, ForegroundEvent and NetworkAvailableEvent can start ConnectingState from here,
     * a ShutDownEvent completes at once, and network monitoring follows
     * foregroundService.a(brandId).
     */
    public class DisconnectedState extends ConnectionState {

        public DisconnectedState(String tag, String parentTag) {
            super(tag, parentTag);
        }

        @Override
        public void onExit() {
            super.onExit();
            // Monitoring starts on every exit, whatever updateNetworkMonitoring chose while
            // disconnected.
            internetInformationProvider.startMonitoring();
        }

        @Override
        public void onEntry() {
            super.onEntry();
            connectionListener.onDisconnected();
            updateNetworkMonitoring();
        }

        // EVENTS
        @Override
        public void visit(BackgroundEvent backgroundEvent) {
            updateNetworkMonitoring();
        }

        @Override
        public void visit(ConnectEvent connectEvent) {
            // A connect needs a provider reporting internet, no open conversation for brandId, and
            // either foregroundService.a(brandId) or isForced() on the event.
            if (internetInformationProvider != null && internetInformationProvider.isInternetAvailable() &&
                    !messagingStateMachine.getMessaging().isConversationOpen(brandId) &&
                    (foregroundService.a(brandId) || connectEvent.isForced())) {

                transitionTo(connectingState);
            } else {
                Logger.INSTANCE.info(tag, "ignoring ConnectEvent (either no connection or already connected or in bg");
            }
        }

        @Override
        public void visit(DisconnectEvent disconnectEvent) {
            Logger.INSTANCE.info(tag, "ignoring DisconnectEvent (already connected");
        }

        @Override
        public void visit(ForegroundEvent foregroundEvent) {
            // Unlike ConnectEvent, this ignores foregroundService.a(brandId) and connects whenever
            // there is internet and no open conversation.
            updateNetworkMonitoring();
            boolean isSocketOpen = messagingStateMachine.getMessaging().isConversationOpen(brandId);
            boolean hasConnection = (internetInformationProvider != null && internetInformationProvider.isInternetAvailable());
            if (hasConnection && !isSocketOpen) {
                transitionTo(connectingState);
            } else {
                Logger.INSTANCE.info(tag, "ignoring ForegroundEvent (either no connection or already connected) network: " + hasConnection + "is socket open = " + isSocketOpen);
            }
        }

        @Override
        public void visit(NetworkAvailableEvent networkAvailableEvent) {
            // Network arriving reconnects only when foregroundService.a(brandId) is true.
            if (foregroundService.a(brandId)) {
                transitionTo(connectingState);
            } else {
                Logger.INSTANCE.info(tag, "ignoring NetworkAvailableEvent (conversation is not in the foreground)");
            }
        }

        @Override
        public void visit(ShutDownEvent shutDownEvent) {
            completeShutDown(shutDownEvent);
        }

        // HELPER METHODS
        public final void updateNetworkMonitoring() {
            // When foregroundService.a(brandId) is true and internet is missing, monitoring starts
            // so a NetworkAvailableEvent can reconnect; when it is false monitoring stops; when
            // true with internet nothing changes.
            if (foregroundService.a(brandId)) {
                if (!internetInformationProvider.isInternetAvailable()) {
                    Logger.INSTANCE.info(tag, "Register to network changes");
                    internetInformationProvider.startMonitoring();
                }
            } else {
                Logger.INSTANCE.info(tag, "Unregister to network changes");
                internetInformationProvider.stopMonitoring();
            }
        }
    }
}
