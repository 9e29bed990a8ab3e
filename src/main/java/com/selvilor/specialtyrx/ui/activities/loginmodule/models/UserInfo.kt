/*
 * Pairs an email address with a last-login timestamp, both plain strings.
 */
package com.selvilor.specialtyrx.ui.activities.loginmodule.models

data class UserInfo(
    var emailAddress: String,
    var lastLoginTimestamp: String
)
