/*
 * Creates an input merger reflectively from a class name through its no-argument constructor.
 */
package work

import androidx.work.InputMerger
import androidx.work.Logger

object InputMergers {

    val TAG: String = Logger.tagWithPrefix("InputMerger")

    fun createInputMerger(className: String): InputMerger? {
        return try {
            val cls = Class.forName(className).getDeclaredConstructor()
            val newInstance: Any = cls.newInstance()
            newInstance as InputMerger
        } catch (e: java.lang.Exception) {
            // Any failure, including a missing class or a type that is not a merger, is logged at
            // debug level and yields null.
            Logger.get().debug(TAG, "Trouble instantiating $className", e)
            null
        }
    }


}
