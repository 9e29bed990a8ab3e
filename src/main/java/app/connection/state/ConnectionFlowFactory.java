package app.connection.state;

import android.content.Context;

import app.connection.ConnectionError;
import app.connection.ConnectionState;
import app.controller.AccountsController;

import com.evdedex.infra.model.types.FailureReason;
import com.evdedex.messaging.commands.tasks.BaseAmsAccountConnectionCallback;
import com.evdedex.messaging.commands.tasks.BaseTask;
import com.evdedex.messaging.commands.tasks.CsdsTask;
import com.evdedex.messaging.commands.tasks.IdpTask;
import com.evdedex.messaging.commands.tasks.OpenSocketTask;
import com.evdedex.messaging.controller.connection.MessagingStateMachineInterface;

import events.TaskFailedEvent;
import events.TaskFinishedEvent;
import events.TaskSuccessEvent;

import java.util.ArrayList;
import java.util.List;

import sdk.core.InfraManager;

/**
 * Holds the task lists of a brand's connection flows (disconnect, full, short, secondary) and
 * wires each task's result back to the state machine as an event.
 */
public class ConnectionFlowFactory {
    public final ConnectionStateMachine machine;
    public final MessagingStateMachineInterface messaging;
    public final String brandId;
    public final List<BaseTask> initialTasks = new ArrayList<>();
    public final List<BaseTask> fullFlowTasks = new ArrayList<>();
    public final List<BaseTask> shortFlowTasks = new ArrayList<>();
    public final List<BaseTask> secondaryFlowTasks = new ArrayList<>();

    public ConnectionFlowFactory(ConnectionStateMachine machine, MessagingStateMachineInterface messaging, String brandId) {
        this.machine = machine;
        this.messaging = messaging;
        this.brandId = brandId;
    }

    public List<BaseTask> createInitialTasks() {
        return initialTasks;
    }

    /**
     * The full flow: the service domains, the consumer's authentication, the socket (built when
     * first asked for, once the SDK has its application context).
     */
    public List<BaseTask> getFullFlowTasks() {
        if (fullFlowTasks.isEmpty() && InfraManager.instance.getAppContext() != null) {
            Context context = InfraManager.instance.getAppContext();
            AccountsController accounts = messaging.getRepository();
            addTask(fullFlowTasks, new CsdsTask(context, accounts, brandId));
            addTask(fullFlowTasks, new IdpTask(accounts));
            addTask(fullFlowTasks, new OpenSocketTask(accounts));
        }
        return fullFlowTasks;
    }

    /** With the domains cached, the short flow leaves CSDS out. */
    public List<BaseTask> getShortFlowTasks() {
        if (shortFlowTasks.isEmpty()) {
            AccountsController accounts = messaging.getRepository();
            addTask(shortFlowTasks, new IdpTask(accounts));
            addTask(shortFlowTasks, new OpenSocketTask(accounts));
        }
        return shortFlowTasks;
    }

    public List<BaseTask> getSecondaryFlowTasks() {
        return secondaryFlowTasks;
    }

    /** Adds a task to a flow; its result reaches the machine as a task event. */
    public void addTask(List<BaseTask> flow, final BaseTask task) {
        final boolean secondary = flow == secondaryFlowTasks;
        task.setCallback(new BaseAmsAccountConnectionCallback() {
            @Override
            public void onTaskSuccess() {
                machine.postEvent(secondary ? new TaskSuccessEvent(task.getName()) : new TaskFinishedEvent(task.getName()));
            }

            @Override
            public void onTaskError(ConnectionState connectionState, ConnectionError connectionError, Exception exception) {
                machine.postEvent(new TaskFailedEvent(task.getName(), connectionState, connectionError, null, exception));
            }

            @Override
            public void onTaskFailure(ConnectionState connectionState, ConnectionError connectionError, FailureReason failureReason, Exception exception) {
                machine.postEvent(new TaskFailedEvent(task.getName(), connectionState, connectionError, failureReason, exception));
            }
        });
        flow.add(task);
    }
}
