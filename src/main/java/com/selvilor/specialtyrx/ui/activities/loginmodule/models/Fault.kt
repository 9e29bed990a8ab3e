/*
 * Groups a title and type with an optional error list and further information.
 */
package com.selvilor.specialtyrx.ui.activities.loginmodule.models

data class Fault (
    var errors: List<Error>?,
    var moreInfo:String?,
    var title:String,
    var type:String
)
