package app.connection.state;

import app.logging.Logger;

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

import statemachine.State;

/**
 * A state of the connection state machine. An event the state does not handle goes to its parent
 * state; with no parent it is logged and dropped.
 */
public abstract class ConnectionState extends State {

    public ConnectionState(String name, String tag) {
        super(null, name, tag);
    }

    public ConnectionState(ConnectionState parent, String name, String tag) {
        super(parent, name, tag);
    }

    public boolean isConnected() {
        return false;
    }

    public boolean isBackground() {
        return false;
    }

    public final ConnectionState parentState() {
        return (ConnectionState) parent;
    }

    public final void unhandled(Object event) {
        Logger.instance.debug(tag, "Event not handled in " + name + ": " + event);
    }

    public void visit(BackgroundEvent backgroundEvent) {
        if (parent != null) {
            parentState().visit(backgroundEvent);
        } else {
            unhandled(backgroundEvent);
        }
    }

    public void visit(BackgroundTimeoutEvent backgroundTimeoutEvent) {
        if (parent != null) {
            parentState().visit(backgroundTimeoutEvent);
        } else {
            unhandled(backgroundTimeoutEvent);
        }
    }

    public void visit(ConnectEvent connectEvent) {
        if (parent != null) {
            parentState().visit(connectEvent);
        } else {
            unhandled(connectEvent);
        }
    }

    public void visit(ConnectionRestoredEvent connectionRestoredEvent) {
        if (parent != null) {
            parentState().visit(connectionRestoredEvent);
        } else {
            unhandled(connectionRestoredEvent);
        }
    }

    public void visit(DisconnectEvent disconnectEvent) {
        if (parent != null) {
            parentState().visit(disconnectEvent);
        } else {
            unhandled(disconnectEvent);
        }
    }

    public void visit(ForegroundEvent foregroundEvent) {
        if (parent != null) {
            parentState().visit(foregroundEvent);
        } else {
            unhandled(foregroundEvent);
        }
    }

    public void visit(NetworkAvailableEvent networkAvailableEvent) {
        if (parent != null) {
            parentState().visit(networkAvailableEvent);
        } else {
            unhandled(networkAvailableEvent);
        }
    }

    public void visit(NetworkLostEvent networkLostEvent) {
        if (parent != null) {
            parentState().visit(networkLostEvent);
        } else {
            unhandled(networkLostEvent);
        }
    }

    public void visit(RunTaskEvent runTaskEvent) {
        if (parent != null) {
            parentState().visit(runTaskEvent);
        } else {
            unhandled(runTaskEvent);
        }
    }

    public void visit(SendStateEvent sendStateEvent) {
        if (parent != null) {
            parentState().visit(sendStateEvent);
        } else {
            unhandled(sendStateEvent);
        }
    }

    public void visit(ServiceStartedEvent serviceStartedEvent) {
        if (parent != null) {
            parentState().visit(serviceStartedEvent);
        } else {
            unhandled(serviceStartedEvent);
        }
    }

    public void visit(ServiceStoppedEvent serviceStoppedEvent) {
        if (parent != null) {
            parentState().visit(serviceStoppedEvent);
        } else {
            unhandled(serviceStoppedEvent);
        }
    }

    public void visit(ShutDownEvent shutDownEvent) {
        if (parent != null) {
            parentState().visit(shutDownEvent);
        } else {
            unhandled(shutDownEvent);
        }
    }

    public void visit(StartSecondaryFlowEvent startSecondaryFlowEvent) {
        if (parent != null) {
            parentState().visit(startSecondaryFlowEvent);
        } else {
            unhandled(startSecondaryFlowEvent);
        }
    }

    public void visit(TaskFailedEvent taskFailedEvent) {
        if (parent != null) {
            parentState().visit(taskFailedEvent);
        } else {
            unhandled(taskFailedEvent);
        }
    }

    public void visit(TaskFinishedEvent taskFinishedEvent) {
        if (parent != null) {
            parentState().visit(taskFinishedEvent);
        } else {
            unhandled(taskFinishedEvent);
        }
    }

    public void visit(TaskSuccessEvent taskSuccessEvent) {
        if (parent != null) {
            parentState().visit(taskSuccessEvent);
        } else {
            unhandled(taskSuccessEvent);
        }
    }

    public void visit(TaskTimeoutEvent taskTimeoutEvent) {
        if (parent != null) {
            parentState().visit(taskTimeoutEvent);
        } else {
            unhandled(taskTimeoutEvent);
        }
    }
}
