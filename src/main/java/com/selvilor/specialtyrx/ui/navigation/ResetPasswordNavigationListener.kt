package com.selvilor.specialtyrx.ui.navigation

/**
 * Implemented by the host of the reset-password fragments: the input fragment reports progress
 * and a changed password, the success fragment's Sign in leads back to the login screen.
 */
interface ResetPasswordNavigationListener {
    fun navigateToLogin()

    fun onPasswordChanged()

    fun showProgress(state: Boolean)
}
