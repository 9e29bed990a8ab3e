/*
 * Kept error response model whose fault carries a list of errors; the companion names error type
 * strings for edit-password failures.
 */
package com.selvilor.specialtyrx.api.repository

import androidx.annotation.Keep

@Keep
data class I90ErrorResponse(
    val source: String?,
    val statusCode: String?,
    val statusDescription: String?,
    val fault: Fault?
) {

    fun getErrorType(): String? {
        // Returns null when fault or its errors list is missing or the list is empty; errors [A,
        // B] yields A.type.
        return fault?.errors?.firstOrNull()?.type
    }

    companion object {
        const val EDIT_PASSWORD_INVALID_PASSWORD = "specialty.errortypes.PASSWORD_SECURITY_FAIURE"
        const val EDIT_PASSWORD_REUSED_PASSWORD =
            "specialty.resetpasswordservice.LDAP_PASSWORD_IN_HISTORY"
        const val EDIT_PASSWORD_WEAK_PASSWORD = "DATA_ERROR"
        const val EDIT_PASSWORD_WRONG_PASSWORD = "INVALID_LDAP_CRED"
    }
}
