/*
 * Password update states: Idle, Success, or Error with a type string.
 */
package com.selvilor.specialtyrx.mvvm

sealed class UpdatePasswordState {
    data class Error(val errorType: String = "") : UpdatePasswordState()

    object Success : UpdatePasswordState()

    object Idle : UpdatePasswordState()
}
