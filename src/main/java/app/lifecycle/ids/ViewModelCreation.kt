package app.lifecycle.ids

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass

/**
 * Tries the KClass overload first, then the Class overload with extras, then the no-extras
 * overload. Each later step runs only when the earlier one threw AbstractMethodError.
 */
fun createViewModel(
    factory: ViewModelProvider.Factory,
    modelClass: KClass<out ViewModel>,
    extras: CreationExtras
): ViewModel =
    safeAbstractMethodError {
        factory.create(modelClass, extras)
    } ?: safeAbstractMethodError {
        factory.create(modelClass.java, extras)
    } ?: factory.create(modelClass.java)

/**
 * Runs [fn] and returns null if it fails with [AbstractMethodError], so the caller can fall back
 * to an older factory method. Any other error is rethrown.
 */
private inline fun safeAbstractMethodError(fn: () -> ViewModel) =
    runCatching(fn)
        .getOrElse { throwable ->
            if (throwable is AbstractMethodError) {
                null
            } else throw throwable
        }
