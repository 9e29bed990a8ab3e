package app.support

import android.content.Context
import android.content.ContextWrapper
import androidx.activity.ComponentActivity

/**
 * Unwraps nested ContextWrapper layers recursively and returns null when none is a
 * ComponentActivity.
 */
fun Context.findComponentActivity(): ComponentActivity? = when (this) {
    is ComponentActivity -> this
    is ContextWrapper -> baseContext.findComponentActivity()
    else -> null
}
