/*
 * Describes one error by field, title and type, all mutable strings.
 */
package com.selvilor.specialtyrx.ui.activities.loginmodule.models

data class Error (
    var field:String,
    var title:String,
    var type:String
)
