package app.connection.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.connection.ConnectionError;
import app.controller.AccountsController;
import app.controller.ErrorListener;
import app.model.AuthFailureReason;

import com.evdedex.messaging.IMessaging;
import com.evdedex.messaging.commands.tasks.BaseTask;
import com.evdedex.messaging.controller.connection.IConnectionListener;
import com.evdedex.messaging.controller.connection.InternetInformationProvider;
import com.evdedex.messaging.controller.connection.MessagingStateMachineInterface;

import data.ConsumerStore;
import data.ConversationStore;
import data.ConversationUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectionStateMachineTest {

    final List<String> calls = new ArrayList<>();
    boolean foreground = true;
    ConnectionStateMachine machine;

    /** A task that reports the given outcome as soon as it runs. */
    class Task extends BaseTask {
        final String name;
        final AuthFailureReason failure;
        final app.connection.ConnectionState stage;

        Task(String name, app.connection.ConnectionState stage, AuthFailureReason failure) {
            this.name = name;
            this.stage = stage;
            this.failure = failure;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public void execute() {
            calls.add("run " + name);
            if (stage == null) {
                callback.onTaskSuccess();
            } else {
                callback.onTaskFailure(stage, ConnectionError.UNKNOWN, failure, new Exception(name));
            }
        }
    }

    @Before
    public void setUp() {
        // the messaging SDK's init hands the infra layer its context (the test application clears it)
        sdk.core.InfraManager.instance.setContext(androidx.test.core.app.ApplicationProvider.getApplicationContext());
        IConnectionListener listener = new IConnectionListener() {
            public void onConnected() { calls.add("connected"); }
            public void onReconnecting() { calls.add("reconnecting"); }
            public void onDisconnected() { calls.add("disconnected"); }
            public void onConnecting() { calls.add("connecting"); }
            public void onError(ConnectionError error, String msg) { calls.add("error"); }
            public void onTimeout() { calls.add("token expired"); }
            public void onClosed() { calls.add("closing"); }
            public void onStateChanged(app.connection.ConnectionState state, ConnectionError error, String msg) { calls.add("failed at " + state); }
        };
        InternetInformationProvider internet = new InternetInformationProvider() {
            public boolean isInternetAvailable() { return true; }
            public void startMonitoring() { }
            public void stopMonitoring() { }
        };
        final AccountsController accounts = new AccountsController();
        MessagingStateMachineInterface messaging = new MessagingStateMachineInterface() {
            public ConversationStore getConnectionState() {
                return new ConversationStore() {
                    public void clearSession(String brandId, boolean force) { calls.add("clear session"); }
                    public boolean hasOpenConversation(String conversationId) { return false; }
                    public data.ConversationInfo getConversation(String conversationId) { return null; }
                };
            }
            public ConsumerStore getConnectionInfo() { return brandId -> calls.add("clear consumer"); }
            public IMessaging getMessaging() {
                return new IMessaging() {
                    public sdk.ServiceFault sendMessage(String conversationId, String text, app.model.ActivityState state) { calls.add("state " + state); return null; }
                    public boolean isConversationOpen(String id) { return false; }
                };
            }
            public AccountsController getRepository() { return accounts; }
            public ConversationUtils getNotifier() { return null; }
            public ErrorListener getExecutor() { return null; }
        };
        machine = new ConnectionStateMachine(messaging, internet, brandId -> foreground, "brand", listener);
    }

    @After
    public void tearDown() {
        machine.terminate();
    }

    void idle() {
        shadowOf(machine.getLooper()).idle();
    }

    @Test
    public void connectRunsTheFullFlowThenBackgroundTimeoutDisconnects() {
        machine.flowFactory.addTask(machine.flowFactory.fullFlowTasks, new Task("csds", null, null));
        machine.flowFactory.addTask(machine.flowFactory.fullFlowTasks, new Task("idp", null, null));

        machine.onConnectRequested(false);
        idle();

        assertSame(machine.connectedForegroundState, machine.getCurrentState());
        assertTrue(machine.isConnectedState());
        assertEquals(List.of("disconnected", "connecting", "run csds", "run idp", "connected"), calls);

        calls.clear();
        machine.onBackground(1000);
        idle();
        assertSame(machine.connectedBackgroundState, machine.getCurrentState());
        assertEquals(List.of("state BACKGROUND"), calls);

        shadowOf(machine.getLooper()).idleFor(Duration.ofMillis(1001));
        assertSame(machine.disconnectedState, machine.getCurrentState());
        assertEquals(List.of("state BACKGROUND", "closing", "disconnected"), calls);
    }

    @Test
    public void aBackgroundBrandIgnoresConnectUnlessForced() {
        // a flow that finishes at once (the real CSDS task would wait on the network)
        machine.flowFactory.addTask(machine.flowFactory.fullFlowTasks, new Task("csds", null, null));
        foreground = false;
        machine.onConnectRequested(false);
        idle();
        assertSame(machine.disconnectedState, machine.getCurrentState());

        // forced, but with no foreground the finished flow disconnects again
        machine.onConnectRequested(true);
        idle();
        assertSame(machine.disconnectedState, machine.getCurrentState());
        assertTrue(calls.contains("connecting"));
        assertTrue(calls.contains("closing"));
    }

    @Test
    public void failedTasksEndTheFlowByTheirReason() {
        machine.flowFactory.addTask(machine.flowFactory.fullFlowTasks, new Task("idp", app.connection.ConnectionState.IDP, AuthFailureReason.TOKEN_EXPIRED));
        machine.onConnectRequested(false);
        idle();
        assertSame(machine.disconnectedState, machine.getCurrentState());
        assertTrue(calls.contains("clear consumer"));
        assertTrue(calls.contains("token expired"));

        calls.clear();
        machine.flowFactory.fullFlowTasks.clear();
        machine.flowFactory.addTask(machine.flowFactory.fullFlowTasks, new Task("csds", app.connection.ConnectionState.CSDS, null));
        machine.onConnectRequested(false);
        idle();
        // one attempt only: the failure is reported and the machine goes back to disconnected
        assertSame(machine.disconnectedState, machine.getCurrentState());
        assertTrue(calls.toString(), calls.contains("failed at CSDS"));
        assertEquals(1, calls.stream().filter("run csds"::equals).count());
    }

    @Test
    public void shutDownWhileDisconnectedCompletes() throws InterruptedException {
        final boolean[] done = new boolean[1];
        // the machine's thread ends once the shutdown completes, and its looper is then gone
        Thread thread = machine.getLooper().getThread();
        machine.f0(new com.evdedex.infra.sdkstatemachine.shutdown.ShutDownCompletionListener() {
            public void a() { }
            public void b() { done[0] = true; }
        });
        thread.join(5000);
        assertTrue(done[0]);
    }
}
