/*
 * Describes an error response: type, title, further info and its Errors.
 */
package com.selvilor.specialtyrx.api.repository.login

data class ErrorFault(
    val type: String,
    val title: String,
    val moreInfo: String,
    val errors: List<Errors>
)
