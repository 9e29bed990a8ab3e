/*
 * Wraps a block as a ListenableFuture that runs it on the given executor and completes with its
 * value or its thrown error. A shared flag, set by a cancellation listener, lets a cancelled
 * future skip the block if the block has not started yet.
 */
package work

import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.work.DirectExecutor
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

object ListenableFutures {

    fun <T> launchFuture(executor: Executor, block: () -> T): ListenableFuture<T> {
        return createFuture(executor, block)
    }

    fun <T> createFuture(executor: Executor, block: () -> T): ListenableFuture<T> {
        return CallbackToFutureAdapter.getFuture { completer ->
            runAndComplete(executor,block,completer)
        }
    }

    private fun <T> runAndComplete(executor: Executor, block: () -> T, completer: CallbackToFutureAdapter.Completer<T>) {
        val ab = AtomicBoolean(false)
        // The listener runs on a direct executor, so the flag is set within the cancel call
        // itself, before any queued task checks it.
        completer.addCancellationListener(
            { cancelTask(ab) }, DirectExecutor.INSTANCE
        )
        executor.execute {
            runTask(ab, completer, block)
        }
    }

    private fun cancelTask(ab: AtomicBoolean) {
        ab.set(true)
    }

    // Skips the block when the future was cancelled before the task started.
    private fun <T> runTask(ab: AtomicBoolean, completer: CallbackToFutureAdapter.Completer<T>, block: () -> T) {
        if (ab.get()) {
            return
        }
        try {
            completer.set(block.invoke())
        } catch (t: Throwable) {
            completer.setException(t)
        }
    }
}
