/*
 * One error entry; field is nullable, so it may name none.
 */
package com.selvilor.specialtyrx.api.repository.login

data class Errors(
    val type: String,
    val title: String,
    val field: String?
)
