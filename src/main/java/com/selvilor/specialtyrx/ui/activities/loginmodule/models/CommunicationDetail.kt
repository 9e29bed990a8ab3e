/*
 * Holds one mutable pair of key and value strings.
 */
package com.selvilor.specialtyrx.ui.activities.loginmodule.models

data class CommunicationDetail (
    var key:String,
    var value:String
)
