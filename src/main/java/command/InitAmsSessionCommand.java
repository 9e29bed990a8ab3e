package command;

import common.BackgroundExecutor;

import com.evdedex.infra.Command;
import com.evdedex.infra.ICallback;
import com.evdedex.messaging.commands.tasks.BaseAmsSocketConnectionCallback;
import com.evdedex.messaging.commands.tasks.l0_2;
import com.evdedex.messaging.commands.tasks.u_2;

import java.util.LinkedList;

import app.logging.Logger;

import sdk.core.InternetConnectionMonitor;

import sdk.SdkContext;
import sdk.TaskType;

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
     * Create the tasks to run
     */
    public void createTasks(){
        tasks.add(new u_2(appState));
        tasks.add(new l0_2(appState));
        tasks.add(new com.evdedex.messaging.commands.tasks.w_2(appState));
        tasks.add(new com.evdedex.messaging.commands.tasks.y_2(appState));
        tasks.add(new com.evdedex.messaging.commands.tasks.g0_2(appState));
        tasks.add(new com.evdedex.messaging.commands.tasks.j0_2(appState));
        tasks.add(new com.evdedex.messaging.commands.tasks.t_2(appState));
    }
    /**
     * Run the next task; when it succeeds, execution continues with the remaining tasks
     *
     */
    public final void runNextTask() {
        com.evdedex.messaging.commands.tasks.c_2 nextTask = (com.evdedex.messaging.commands.tasks.c_2) tasks.removeFirst();

        nextTask.b(brandId);

        nextTask.c(new BaseAmsSocketConnectionCallback() {
            @Override
            public void a() {
                // When a task succeeds, execute runs again, which starts the next task or reports
                // success once the list is empty.
                InitAmsSessionCommand.this.execute();
            }

            @Override
            public void b(TaskType type, Throwable exception) {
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
