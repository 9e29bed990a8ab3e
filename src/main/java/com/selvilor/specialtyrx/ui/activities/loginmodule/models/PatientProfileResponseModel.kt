/*
 * Groups a nested Details, a SpecialtyUserEnc and five strings into one mutable value with
 * generated equality and copy.
 */
package com.selvilor.specialtyrx.ui.activities.loginmodule.models

/**
 * All seven fields are non-null, so each must be supplied at construction.
 */
data class PatientProfileResponseModel(var details:Details,
                                       var exp: String,
                                       var specialtyUserEnc: SpecialtyUserEnc,
                                       var statusCode: String,
                                       var statusDesc: String,
                                       var token: String,
                                       var tokenID: String)
