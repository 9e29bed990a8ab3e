/*
 * Shows the confirmation screen after a password reset, with a sign-in button that asks the host
 * to go to login. onAttach stores the host, which must implement ResetPasswordNavigationListener.
 * onCreateView then inflates the layout and wires the button, and a click calls navigateToLogin on
 * that stored host.
 */
package com.selvilor.specialtyrx.mvvm

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.selvilor.specialtyrx.R
import com.selvilor.specialtyrx.ui.navigation.ResetPasswordNavigationListener
import com.google.android.material.button.MaterialButton

class ResetPasswordSuccessFragment : Fragment() {
    private var signInButton: MaterialButton? = null
    private var listener: ResetPasswordNavigationListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView: View =
            inflater.inflate(R.layout.fragment_reset_password_success, container, false)
        bindSignInButton(rootView)

        return rootView
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Any other host makes attachment fail with a RuntimeException carrying the context's
        // string form.
        if (context is ResetPasswordNavigationListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString())
        }
    }

    private fun bindSignInButton(rootView: View) {
        signInButton = rootView.findViewById(R.id.btn_sign_in)
        signInButton?.setOnClickListener { v: View? ->
            listener?.navigateToLogin()
        }
    }

    companion object {
        /**
         * Takes no arguments; the fragment needs nothing beyond its host.
         */
        fun newInstance(): ResetPasswordSuccessFragment = ResetPasswordSuccessFragment()
    }
}
