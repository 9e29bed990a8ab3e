/*
 * Provider that never supplies a merger, so lookups use the reflective fallback.
 */
package work

import androidx.work.InputMerger

object NoOpInputMergerProvider : InputMergerProvider() {
    override fun createInputMerger(className: String): InputMerger? {
        return null
    }
}
