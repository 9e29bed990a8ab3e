package coroutine.bridge

import android.os.CancellationSignal
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object CancellableJobs {

    /**
     * Inline entry point that forwards to launchWithCancellation.
     */
    inline fun launch(
        coroutineScope: CoroutineScope,
        signal: CancellationSignal,
        noinline block: suspend CoroutineScope.() -> Unit
    ): Job {
        return launchWithCancellation(coroutineScope, signal, block)
    }

    /**
     * Launches [block] in [coroutineScope] and ties the job to [signal]:
     * a job that completes with an error cancels the signal, and cancelling
     * the signal cancels the job.
     */
    fun launchWithCancellation(
        coroutineScope: CoroutineScope,
        signal: CancellationSignal,
        block: suspend CoroutineScope.() -> Unit
    ): Job {
        val job: Job = coroutineScope.launch(block = block)
        // Any non-null cause, including cancellation, cancels the signal; normal completion leaves
        // it alone. Cancelling a signal that is already cancelled has no further effect.
        job.invokeOnCompletion {
            if (it != null) {
                signal.cancel()
            }
        }
        // If the signal is already cancelled, Android invokes this listener immediately, so the
        // job is cancelled at once.
        signal.setOnCancelListener { cancelJob(job) }
        return job
    }

    fun cancelJob(job: Job) {
        job.cancel()
    }
}
