/*
 * Pairs a first and last name in a mutable data class.
 */
package com.selvilor.specialtyrx.ui.activities.loginmodule.models

data class PatientProfile(var firstName: String,
                          var lastName: String)
