/*
 * Runs a group of child tasks side by side and reports one combined result to its own callback.
 * addTask wraps each child's callback and records the child as CREATED in concurrentTasks. execute
 * starts every child that is CREATED or FAILURE, so calling it again restarts only failed
 * children. Each wrapper records its child's outcome. Success is forwarded only once every child
 * is SUCCESS. A failure is forwarded only while no child is in FAILURE, unless it is an expiry or
 * certificate error.
 */
package com.evdedex.messaging.commands.tasks

import app.connection.ConnectionError
import app.connection.ConnectionState
import app.connection.TaskState
import app.data.TaskLifecycle
import app.logging.Logger
import app.model.AuthFailureReason
import com.evdedex.infra.model.types.FailureReason

class ConcurrentTasks : BaseTask() {

    override fun getName(): String {
        return "ConcurrentTasks"
    }

    /**
     * Children must be added before execute, since execute only starts the children registered in
     * concurrentTasks.
     */
    override fun addTask(task: BaseTask) {
        task.setCallback(createCallback(task))
        concurrentTasks[task] = TaskState.CREATED
    }

    override fun execute() {
        TaskLifecycle.onExecuteStart()

        // Children are started one by one, each marked STARTED before its execute runs. A child
        // that finishes synchronously inside execute overwrites STARTED with its result, and the
        // lock is reentrant, so that callback can take it on the same thread.
        for ((task, state) in concurrentTasks) {
            synchronized(this) {
                if (state == TaskState.CREATED || state == TaskState.FAILURE) {
                    // Each child takes the group's accountId when it starts, so accountId must be
                    // set on the group before execute.
                    task.accountId = accountId
                    Logger.instance.debug(
                        TAG,
                        "Executing task: " + task.name + " with state: " + state
                    )
                    concurrentTasks[task] = TaskState.STARTED
                    task.execute()
                }
            }
        }
    }

    private fun createCallback(task: BaseTask): BaseAmsAccountConnectionCallback {
        return object : BaseAmsAccountConnectionCallback() {
            override fun onTaskSuccess() {
                // Locks the enclosing group, the same lock that execute holds.
                synchronized(this@ConcurrentTasks) {
                    Logger.instance.debug(TAG, "Finished executing task: " + task.name)
                    concurrentTasks[task] = TaskState.SUCCESS
                    // Checked after this child is recorded, so with three children only the third
                    // success reaches onAllTasksSucceeded and the group callback.
                    if (allSucceeded()) {
                        TaskLifecycle.onAllTasksSucceeded()
                        if (callback != null) {
                            callback!!.onTaskSuccess()
                        }
                    }
                }
            }

            override fun onTaskError(
                connectionState: ConnectionState,
                connectionError: ConnectionError,
                exception: Exception
            ) {
                Logger.instance.warning(TAG, "Failed to execute task: " + task.name)

                // Checked before this child is marked FAILURE, so the first failing child is
                // reported and later ones are not, unless the error is INVALID_SDK_VERSION or
                // INVALID_CERTIFICATE. The failure reason is null here.
                val shouldReportFailure = shouldPropagate(connectionError, null)

                if (shouldReportFailure && callback != null) {
                    callback!!.onTaskError(connectionState, connectionError, exception)
                }
                // FAILURE makes the next execute restart this child.
                concurrentTasks[task] = TaskState.FAILURE
            }

            override fun onTaskFailure(
                connectionState: ConnectionState,
                connectionError: ConnectionError,
                failureReason: FailureReason,
                exception: Exception
            ) {
                Logger.instance.warning(TAG, "Failed to execute task: " + task.name)

                val shouldReportFailure = shouldPropagate(connectionError, failureReason)

                if (shouldReportFailure && callback != null) {
                    callback!!.onTaskFailure(connectionState, connectionError, failureReason, exception)
                }
                concurrentTasks[task] = TaskState.FAILURE
            }

            /**
             * Auth state changes from any child are forwarded directly, without looking at child
             * states.
             */
            override fun onAuthStateChanged(fromAuth: Boolean) {
                if (callback != null) {
                    callback!!.onAuthStateChanged(fromAuth)
                }
            }

            private fun shouldPropagate(
                connectionError: ConnectionError?,
                failureReason: FailureReason?
            ): Boolean {
                // Report failures and ignore success.
                // In case of auth failure, call the callback even if other task has also failed.

                // Otherwise report only if no task has failed yet
                return (failureReason === AuthFailureReason.USER_EXPIRED
                        || failureReason === AuthFailureReason.TOKEN_EXPIRED
                        || failureReason === AuthFailureReason.INVALID_CERTIFICATE
                        || connectionError === ConnectionError.INVALID_SDK_VERSION
                        || connectionError === ConnectionError.INVALID_CERTIFICATE
                        || !concurrentTasks.values.any{i -> i.compareTo(TaskState.FAILURE) == 0})
            }

            /**
             * True only when every recorded state is SUCCESS; STARTED, CREATED or FAILURE in any
             * child makes it false.
             */
            private fun allSucceeded(): Boolean {
                return !concurrentTasks.values.any{i -> i.compareTo(TaskState.SUCCESS) != 0}
            }
        }
    }


    companion object {

        private val TAG = ConcurrentTasks::class.java.simpleName
    }
}
