package command;

import common.BackgroundExecutor;

import com.evdedex.infra.Command;
import com.evdedex.infra.ICallback;
import com.evdedex.messaging.commands.tasks.AccDnConnectorsTask;
import com.evdedex.messaging.commands.tasks.BaseAmsAccountConnectionCallback;
import com.evdedex.messaging.commands.tasks.BaseTask;
import com.evdedex.messaging.commands.tasks.CsdsTask;
import com.evdedex.messaging.commands.tasks.IdpTask;
import com.evdedex.messaging.commands.tasks.OpenSocketTask;

import java.util.LinkedList;

import app.connection.ConnectionError;
import app.connection.ConnectionState;
import app.logging.Logger;

import sdk.core.InfraManager;
import sdk.core.InternetConnectionMonitor;

import sdk.SdkContext;

/**
 * Commands that creates an AMS session with the AMS socket.
 * Each ams session is comprised from different tasks that should be running in an order.
 * This class runs these tasks and when all of them finished calls back the passing callback.
 */
public class InitAmsSessionCommand implements Command {

    /**
     * The tasks run in insertion order. Each task is removed before it runs, so a command instance
     * sets up a session only once.
     */
    public LinkedList tasks = new LinkedList<>();

    public ICallback callback;
    public String brandId;
    public final SdkContext appState;


    public InitAmsSessionCommand(SdkContext appState, String brandId, ICallback cb){
        this.appState = appState ;
        this.brandId = brandId;
        this.callback = cb;
        createTasks();
    }

    /**
     * Create the tasks to run: the brand's service domains, the consumer's authentication, the
     * step-up connectors and the socket (the connection flow's session tasks).
     */
    public void createTasks(){
        tasks.add(new CsdsTask(InfraManager.instance.getAppContext(), appState.accounts, brandId));
        tasks.add(new IdpTask(appState.accounts));
        tasks.add(new AccDnConnectorsTask(appState.accounts));
        tasks.add(new OpenSocketTask(appState.accounts));
    }
    /**
     * Run the next task; when it succeeds, execution continues with the remaining tasks
     *
     */
    public final void runNextTask() {
        BaseTask nextTask = (BaseTask) tasks.removeFirst();

        nextTask.setAccountId(brandId);

        nextTask.setCallback(new BaseAmsAccountConnectionCallback() {
            @Override
            public void onTaskSuccess() {
                // When a task succeeds, execute runs again, which starts the next task or reports
                // success once the list is empty.
                InitAmsSessionCommand.this.execute();
            }

            @Override
            public void onTaskError(ConnectionState type, ConnectionError error, Exception exception) {
                Logger.instance.debug("InitAmsSessionCommand", type.name()+" failed");
                // The first failure stops the chain; the remaining tasks are never run.
                callback.onError(exception);
            }
        });

        nextTask.execute();
    }

    @Override
    public void execute() {
        if(tasks.size() != 0){

            // Without a network the call returns without invoking the callback, so the chain
            // stalls until execute is called again.
            if (InternetConnectionMonitor.isNetworkAvailable()){
                // Run in the back ground thread
                BackgroundExecutor.execute(this::runNextTask);
            }
        }
        else{
            callback.onSuccess(null);
        }
    }
}
