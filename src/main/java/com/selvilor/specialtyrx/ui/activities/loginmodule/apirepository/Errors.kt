/*
 * Holds one error entry: type, title and a nullable field.
 */
package com.selvilor.specialtyrx.ui.activities.loginmodule.apirepository

data class Errors(
    val type: String,
    val title: String,
    val field: String?
)
