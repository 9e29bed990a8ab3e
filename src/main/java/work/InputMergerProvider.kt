/*
 * Lets subclasses build an input merger by class name, falling back to reflective creation when
 * the subclass returns null.
 */
package work

import androidx.work.InputMerger

abstract class InputMergerProvider() {
    abstract fun createInputMerger(className: String): InputMerger?
    fun createInputMergerWithDefaultFallback(className: String): InputMerger? {
        val inputMerger = createInputMerger(className)
        return if (inputMerger != null) inputMerger else InputMergers.createInputMerger(className)
    }
}
