/*
 * Drives one socket connection through two dispatch queues. requestQueue carries connect,
 * disconnect, sends and the closing timeout, while callbackQueue parses incoming messages and
 * finishes closing. Socket callbacks update a StateMachine, and outgoing messages are sent only in
 * state OPEN and otherwise parked in pendingMessages. Incoming JSON is routed by its reqId to a
 * ResponseHandler from ResponseMap, whose result goes to the request's callbacks. initialize must
 * run before connect, send2 or dispose because it creates the queues, state machine and wrapper,
 * and releaseResources sets those to null again.
 */
package app.socket;

import android.text.TextUtils;

import app.errors.ErrorCode;
import app.logging.Logger;

import com.evdedex.infra.IDisposable;
import com.evdedex.infra.utils.DispatchQueue;
import com.evdedex.infra.network.socket.ISocketCallbacks;
import com.evdedex.infra.network.socket.ISocketWrapper;

import app.connection.ConnectionParams;

import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketHandler implements ISocketCallbacks, IDisposable {
    public StateMachine stateMachine;
    public DispatchQueue requestQueue;
    public ISocketWrapper socketWrapper;
    public ResponseMap responseMap;
    public SocketWrapperFactory socketFactory;
    public StateMachineFactory stateMachineFactory;
    public QueueFactory queueFactory;


    /**
     * The factories are fields so they can be set before initialize; createFactories fills in only
     * those left null.
     */
    public static class QueueFactory {
        public DispatchQueue createQueue(String name) {
            // The name is "SocketHandler" plus the suffix, e.g. "SocketHandler_Requests".
            return new DispatchQueue("SocketHandler" + name);
        }
    }

    public static class StateMachineFactory {
        public StateMachine createStateMachine() {
            return new StateMachine();
        }
    }

    public static class SocketWrapperFactory {
        public SocketWrapper createSocketWrapper(ISocketCallbacks callbacks) {
            return new SocketWrapper(callbacks);
        }
    }

    /**
     * Runs on requestQueue and checks the state when it runs, not when posted, so a message posted
     * before the socket opens is parked rather than sent.
     */
    public class SendTask implements Runnable {
        public final String message;

        public SendTask(String message) {
            this.message = message;
        }

        @Override
        public void run() {
            if (stateMachineOf(SocketHandler.this).getState() == SocketState.OPEN) {
                Logger.instance.debug("SocketHandler", "Sending data: " + Logger.instance.maskValue(message));
                socketWrapperOf(SocketHandler.this).send(message);
                return;
            }
            Logger.instance.warning("SocketHandler", "Ignoring message(" + stateMachineOf(SocketHandler.this).getState() + ") " + Logger.instance.maskValue(message));
            // The parked message waits in pendingMessages until sendPendingMessages posts it
            // again.
            SocketHandler.queuePendingMessage(SocketHandler.this, this.message);
        }
    }

    /**
     * Timeout task posted when entering CLOSING and kept so that reaching CLOSED can cancel it.
     */
    public Runnable scheduledClose = null;
    /**
     * FIFO of messages that arrived while the socket was not OPEN, filled by SendTask and drained
     * by sendPendingMessages.
     */
    public Queue pendingMessages;

    public DispatchQueue callbackQueue;


    /**
     * These static accessors let the inner runnables reach the outer instance's fields.
     */
    public static ResponseMap responseMapOf(SocketHandler handler) {
        return handler.responseMap;
    }

    public static void deliverTo(SocketHandler handler, ResponseHandler responseHandler, Object response) {
        handler.deliverResponse(responseHandler, response);
    }

    /**
     * Tears down only when both the wrapper and the state machine exist, so a second call finds
     * them null and does nothing. Afterwards, callbacks that check for a null state machine or
     * queue return early.
     */
    public final void releaseResources() {
        Logger.instance.info("SocketHandler", "dispose SocketHandler");

        if (socketWrapper != null && stateMachine !=null) {
            socketWrapper.disconnect();
            stateMachine.dispose();

            requestQueue.quit();
            callbackQueue.quit();
            requestQueue = null;
            callbackQueue = null;
            stateMachine = null;
            socketWrapper = null;
        }
    }

    public final void onClosingTimeout() {
        closeIfTimedOut();
    }

    /**
     * Creates a new wrapper on every connect, replacing the one from createComponents; an
     * IllegalArgumentException from connect is only logged.
     */
    public final void openConnection(ConnectionParams parameters) {
        Logger.instance.debug("SocketHandler", "openConnection");
        socketWrapper = socketFactory.createSocketWrapper(this);
        try {
            socketWrapper.connect(parameters);
        } catch (IllegalArgumentException e) {
            Logger.instance.debugWithThrowable("SocketHandler", "Error: ", e);
        }
    }

    public void send2(String message) {
        requestQueue.post(new SendTask(message));
    }

    /**
     * Posts every parked message to requestQueue in FIFO order; each SendTask checks the state
     * again, so a message parks itself again if the socket is still not OPEN.
     */
    public void sendPendingMessages() {
        Queue queue;
        Logger.instance.debug("SocketHandler", "sendPendingMessages # msg: " + ((pendingMessages == null) ? -1 : pendingMessages.size()));
        while (pendingMessages != null) {
            queue = pendingMessages;
            if (queue.isEmpty()) {
                return;
            }

            requestQueue.post(new SendTask((String)pendingMessages.poll()));

        }
    }

    /**
     * Forces CLOSED only if the socket is still CLOSING when the timer fires; a close that already
     * finished leaves nothing to do.
     */
    public final void closeIfTimedOut() {
        if (stateMachine.getState() == SocketState.CLOSING) {
            Logger.instance.debug("SocketHandler", "onStateChanged timeout expired on state CLOSING. force closing socket. ");
            finalizeClosing();
        }
    }

    public static StateMachine stateMachineOf(SocketHandler socketHandler) {
        return socketHandler.stateMachine;
    }

    public static ISocketWrapper socketWrapperOf(SocketHandler socketHandler) {
        return socketHandler.socketWrapper;
    }

    public static void queuePendingMessage(SocketHandler socketHandler, String message) {
        socketHandler.addPendingMessage(message);
    }


    @Override
    public void onSocketEvent(String path, int reqId) {
        stateMachine.onSocketEvent(path, reqId);
    }

    /**
     * Records the new state, then reacts. CLOSED cancels any pending closing timeout and finishes
     * closing on callbackQueue. CLOSING arms a timeout on requestQueue that forces the close if
     * CLOSED never arrives. Other states only update the state machine.
     */
    @Override
    public void onStateChanged(SocketState newState) {
        if (stateMachine == null) {
            Logger.instance.debug("SocketHandler", "Can't change socket state. Connection is closed.");
            return;
        }
        Logger.instance.debug("SocketHandler", "onStateChanged newState " + newState.name());
        stateMachine.setState(newState);
        switch (newState) {
            case CLOSED:
                if (scheduledClose != null) {
                    // Cancelling keeps an old timer from firing during a later CLOSING period and
                    // cutting that one short.
                    requestQueue.remove(scheduledClose);
                    scheduledClose = null;
                }
                // Posted on callbackQueue, the queue that also processes incoming messages, so
                // closing is ordered with the responses queued there.
                callbackQueue.post(new Runnable() {
                    public void run() {
                        finalizeClosing();
                    }
                });
                return;
            case CLOSING:
                scheduledClose = new Runnable() {
                    public void run() {
                        onClosingTimeout();
                    }
                };
                // 5000 ms grace period before closeIfTimedOut forces CLOSED.
                requestQueue.postDelayed(scheduledClose, 5000);
                return;
            default:
                return;
        }
    }

    /**
     * Only stores the map and creates the pending queue; the queues, state machine and wrapper
     * come from initialize.
     */
    public SocketHandler(ResponseMap responseMap) {
        this.responseMap = responseMap;
        this.pendingMessages = new LinkedList();
    }

    /**
     * Moves parsing and delivery onto callbackQueue; once releaseResources has set that queue to
     * null, incoming messages are dropped with a log line.
     */
    @Override
    public void onMessage(final String text) {
        Logger.instance.debug("SocketHandler", "---------------------onMessage---------------------");
        Logger.instance.debug("SocketHandler", "text " + text);
        DispatchQueue queue = callbackQueue;
        if (queue == null) {
            Logger.instance.debug("SocketHandler", "Can't handle message. Connection is closed.");
            return;
        }
        queue.post(new Runnable() {
            private String expectedTypeOf(ResponseHandler handler) {
                if (handler == null) {
                    return null;
                }

                String expectedType = handler.getType();

                return expectedType;
            }
            private void processResponse() {
                Object response = null;

                JSONObject jsonObj = null;
                try {
                    jsonObj = new JSONObject(text);
                } catch (JSONException e1) {
                    Logger.instance.errorWithThrowable("SocketHandler", ErrorCode.ERR_00000045, "Error converting response to json object! should never happened!", e1);
                }
                if (jsonObj == null) {
                    return;
                }


                // Missing fields take defaults: type becomes "AbstractResponse" and reqId becomes
                // -1, which normally matches no registered key and so falls back to the factory's
                // general handler.
                String messageType = jsonObj.optString("type", "AbstractResponse");
                long reqId = jsonObj.optLong("reqId", -1);

                ResponseHandler handler = responseMapOf(SocketHandler.this).getHandler(messageType, reqId);

                String expectedType = expectedTypeOf(handler);

                Logger.instance.debug("FLOW_RESPONSES_", "extractExpectedParsingType expectedType = " + expectedType + " received messageType = " + messageType);

                // When the received type differs from the handler's type, or that type is null,
                // withExpectedType may return another handler; the base implementation returns the
                // same one.
                if (handler != null && !TextUtils.equals(messageType, expectedType)) {
                    handler = handler.withExpectedType(messageType);
                }

                if (handler != null) {
                    try {
                        Logger.instance.info("SocketHandler", "Got response = " + messageType + (handler.getRequest() != null ? " for request " + handler.getRequest().getDescription() : ""));
                        response = handler.parse(jsonObj);
                    } catch (Exception e) {
                        Logger.instance.errorWithThrowable("SocketHandler", ErrorCode.ERR_00000046, "Error parsing response!", e);
                    }

                    // A null result, whether parse returned null or threw, counts as failure and
                    // triggers the request's failure callbacks instead of delivery.
                    if (response != null) {
                        SocketHandler.deliverTo(SocketHandler.this, handler, response);
                    } else {
                        Request2 request = handler.getRequest();
                        if (request != null) {
                            request.notifyFailure();
                        }
                    }

                } else {
                    Logger.instance.debug("SocketHandler", "Lost response:" + messageType + "(" + reqId + ")");
                    Logger.instance.info("SocketHandler", "Got response = " + messageType + ", no response handler");
                }
            }

            public void run() {
                processResponse();
            }
        });
    }

    public final void addPendingMessage(String message) {
        pendingMessages.add(message);
        Logger.instance.debug("SocketHandler", "addPendingMessage to list: " + Logger.instance.maskValue(message));
    }

    /**
     * Posting to requestQueue serializes connecting with sends and disconnects.
     */
    public void connect(final ConnectionParams parameters) {
        SocketHandler.this.requestQueue.post(new Runnable() {
            public void run() {
                connectInternal(parameters);
            }
        });
    }

    public void disconnect() {
        Logger.instance.debug("SocketHandler", "disconnect");
        requestQueue.post(new Runnable() {
            public void run() {
                disconnectInternal();
            }
        });
    }

    /**
     * Clears both queues first and only then posts releaseResources, so the clear cannot remove
     * the teardown task; parked messages are discarded as well.
     */
    public void dispose() {
        requestQueue.clear();
        callbackQueue.clear();
        requestQueue.post(new Runnable() {
            public void run() {
                releaseResources();
            }
        });
        pendingMessages.clear();
    }

    /**
     * Sets CLOSED directly and lets ResponseMap notify and drop every waiting handler; this runs
     * both from the CLOSED callback and from the closing timeout.
     */
    public final void finalizeClosing() {
        if (stateMachine == null) {
            Logger.instance.debug("SocketHandler", "Can't finalizeClosing. Connection is closed.");
            return;
        }
        stateMachine.setState(SocketState.CLOSED);
        responseMap.onSocketClosed();
    }

    public StateMachine getStateMachine() {
        return this.stateMachine;
    }

    /**
     * Callbacks get the response first; only when the handler reports the request complete is its
     * entry removed, keyed by the request's creation time. A handler without a request is still
     * asked isRequestComplete but removes nothing.
     */
    public final void deliverResponse(ResponseHandler handler, Object response) {
        Request2 request = handler.getRequest();

        if (request != null) {
            request.notifySuccess(response);
        }

        boolean isRequestComplete = handler.isRequestComplete(response);

        if (request != null && isRequestComplete) {
            responseMap.onRequestHandled(request.getCreationTime());
        }
    }

    /**
     * INIT, ERROR and CLOSED open a new connection, OPEN posts a disconnect, and any other state,
     * such as CLOSING, is ignored.
     */
    public final void handleConnect(ConnectionParams parameters) {
        if (stateMachine == null) {
            Logger.instance.debug("SocketHandler", "Can't handleConnect. Connection is closed.");
            return;
        }
        SocketState state = stateMachine.getState();
        Logger.instance.debug("SocketHandler", "handleConnect with state " + state + ". ");
        switch (state) {
            case INIT:
            case ERROR:
            case CLOSED:
                openConnection(parameters);
                return;
            case OPEN:
                disconnect();
                return;
            default:
                return;
        }
    }

    public void initialize() {
        createFactories();
        createComponents();
    }

    public final void createFactories() {
        if (queueFactory == null) {
            queueFactory = new QueueFactory();
        }
        if (stateMachineFactory == null) {
            stateMachineFactory = new StateMachineFactory();
        }
        if (socketFactory == null) {
            socketFactory = new SocketWrapperFactory();
        }
    }

    public final void createComponents() {
        requestQueue = queueFactory.createQueue("_Requests");
        callbackQueue = queueFactory.createQueue("_Requests");
        stateMachine = stateMachineFactory.createStateMachine();
        // openConnection replaces this wrapper on each connect.
        socketWrapper = socketFactory.createSocketWrapper(this);
    }

    public final void connectInternal(ConnectionParams parameters) {
        handleConnect(parameters);
    }

    public final void disconnectInternal() {
        socketWrapper.disconnect();
    }
}
