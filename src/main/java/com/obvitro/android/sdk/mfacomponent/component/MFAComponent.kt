/*
 * Keeps one shared MFAComponent and starts MFAComponentActivity through a result launcher the
 * caller registers, passing the user and two flags as intent extras. Tokens saved here live only
 * in memory on that shared instance. addMFAResultLauncher must run before showMFAComponent.
 */
package com.obvitro.android.sdk.mfacomponent.component

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import com.obvitro.android.sdk.mfacomponent.model.MFAUser
import com.obvitro.android.sdk.mfacomponent.ui.MFAComponentActivity

class MFAComponent {
    private var activityResultLauncher: ActivityResultLauncher<Intent>? = null
    private var mfaToken = ""
    private var mfaByPassToken = ""

    companion object {
        private var INSTANCE: MFAComponent? = null
        /**
         * Creates the instance on the first call and returns that same instance on every later
         * call.
         */
        fun initialize(): MFAComponent {
            if (INSTANCE == null) {
                INSTANCE = MFAComponent()
            }
            return INSTANCE!!
        }
    }

    fun addMFAResultLauncher(launcher: ActivityResultLauncher<Intent>) {
        this.activityResultLauncher = launcher
    }

    fun showMFAComponent(
        activity: Activity,
        mfaUser: MFAUser,
        isFromCaremark: Boolean,
        isFromLogin: Boolean
    ) {
        // With no launcher registered, nothing is launched and the call returns without error.
        activityResultLauncher?.run {
            val mfaIntent = Intent(activity, MFAComponentActivity::class.java).apply {
                // MFAUser is Parcelable, which lets it be carried in the intent as an extra.
                putExtra("EXTRA_ARG_MFA_USER", mfaUser)
                putExtra("IS_FROM_CARE_MARK", isFromCaremark)
                putExtra("IS_FROM_LOGIN", isFromLogin)
            }
            launch(mfaIntent)
        }
    }

    fun getMFAToken() = mfaToken

    fun saveMFAToken(token: String) {
        mfaToken = token
    }

    fun saveMFAByPassToken(token: String) {
        mfaByPassToken = token
    }
}
