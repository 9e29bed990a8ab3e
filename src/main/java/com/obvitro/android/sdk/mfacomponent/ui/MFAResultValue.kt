package com.obvitro.android.sdk.mfacomponent.ui

import android.app.Activity

/**
 * Result codes MFAComponentActivity finishes with.
 */
enum class MFAResultValue(val value: Int) {
    RESULT_OK(Activity.RESULT_OK),
    RESULT_ERROR(Activity.RESULT_FIRST_USER),
    RESULT_GEN_ERROR(Activity.RESULT_FIRST_USER + 1),
    RESULT_SESSION_TIME_OUT(Activity.RESULT_FIRST_USER + 2)
}
