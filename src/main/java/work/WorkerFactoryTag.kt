/*
 * Holds the prefixed log tag for worker factory messages.
 */
package work

import androidx.work.Logger

object WorkerFactoryTag {
    val TAG: String = Logger.tagWithPrefix("WorkerFactory")
}
