/*
 * Bundles three status strings with a PatientProfile and UserInfo into one mutable data holder.
 */
package com.selvilor.specialtyrx.ui.activities.loginmodule.models

data class SpecialtyUser(
    var ISPStatus: String,
    var catsPatientOnly: String,
    var dualHBSIndicator: String,
    var patientProfile: PatientProfile,
    var userInfo: UserInfo
)
