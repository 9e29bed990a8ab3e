/*
 * Defines a one-time work request whose builder checks its settings before passing the id, work
 * spec and tags to WorkRequest.
 */
package work

import androidx.work.ListenableWorker
import androidx.work.WorkRequest

class OneTimeWorkRequest(builder: Builder) :
    WorkRequest(builder.id, builder.workSpec, builder.tags) {

    companion object{
        @JvmStatic
        fun create(workerClass: Class<out ListenableWorker>): OneTimeWorkRequest {
            return Builder(workerClass).build()
        }
    }

    class Builder(workerClass: Class<out ListenableWorker>) :
        WorkRequest.Builder<Builder, OneTimeWorkRequest>(workerClass) {
        public override val thisObject: Builder
            get() = this

        public override fun buildInternal(): OneTimeWorkRequest {
            // Backoff criteria cannot be combined with a device-idle constraint; building such a
            // request throws IllegalArgumentException.
            require(!(backoffCriteriaSet && workSpec.constraints.requiresDeviceIdle())) {
                "Cannot set backoff criteria on an idle mode job"
            }
            return OneTimeWorkRequest(this)
        }
    }
}
