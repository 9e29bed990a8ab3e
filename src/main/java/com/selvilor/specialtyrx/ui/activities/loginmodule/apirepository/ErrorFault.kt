package com.selvilor.specialtyrx.ui.activities.loginmodule.apirepository

/**
 * Data class to hold fault details information
 *
 */
data class ErrorFault(
    val type: String,
    val title: String,
    val moreInfo: String,
    val errors: List<Errors>
)
