/*
 * Wraps a single mutable SpecialtyUser in a data class.
 */
package com.selvilor.specialtyrx.ui.activities.loginmodule.models

data class Patientdetails(var specialtyUser: SpecialtyUser)
