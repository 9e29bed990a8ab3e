/*
 * Carries an error's status code and text, an optional fault and optional content.
 */
package com.selvilor.specialtyrx.ui.activities.loginmodule.apirepository

data class ServiceErrorModel(
    val statusCode: String,
    val statusDescription: String,
    val fault: ErrorFault?,
    val content: String? = ""
)
