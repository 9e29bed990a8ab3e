/*
 * Wraps a single PatientIdentifierEnc in a mutable data class.
 */
package com.selvilor.specialtyrx.ui.activities.loginmodule.models

data class SpecialtyUserEnc(
    var patientIdentifierEnc: PatientIdentifierEnc
)
