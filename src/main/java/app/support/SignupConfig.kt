/*
 * Exposes a boolean resource flag that decides whether native signup is enabled.
 */
package app.support

import android.content.Context
import com.selvilor.specialtyrx.R

object SignupConfig {
    /** Reads the `native_signup_enable` boolean resource. */
    fun isNativeSignupEnabled(context: Context): Boolean =
        context.resources.getBoolean(R.bool.native_signup_enable)
}
