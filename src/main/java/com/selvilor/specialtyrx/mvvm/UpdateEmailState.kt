/*
 * Sealed marker type for email-update states, with no members of its own.
 */
package com.selvilor.specialtyrx.mvvm

sealed interface UpdateEmailState
