/*
 * Pairs client characteristics with an MFA bypass token, which defaults to empty.
 */
package com.selvilor.specialtyrx.ui.activities.loginmodule.models

data class BrowserFingerPrintModel(
    val clientCharacteristics: ClientCharacteristics,
    val mfaBypassToken: String = ""
)
