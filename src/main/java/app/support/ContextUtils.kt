/*
 * Finds the hosting ComponentActivity for a context by unwrapping wrapper contexts.
 */
package app.support

import android.content.Context
import android.content.ContextWrapper
import androidx.activity.ComponentActivity

object ContextUtils {
    /**
     * Checked before ContextWrapper, which a ComponentActivity also is.
     */
    fun findComponentActivity(context: Context): ComponentActivity? = when (context) {
        is ComponentActivity -> context
        is ContextWrapper -> findComponentActivity(context.baseContext)
        else -> null
    }
}
