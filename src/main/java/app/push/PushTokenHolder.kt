package app.push

import android.content.Context

/**
 * Keeps the push token the host hands to the SDK; register binds the holder to the app context.
 */
class PushTokenHolder private constructor(val context: Context) {
    var token: String? = null

    companion object {
        @Volatile
        var instance: PushTokenHolder? = null

        fun register(context: Context) {
            instance = PushTokenHolder(context.applicationContext ?: context)
        }
    }
}
