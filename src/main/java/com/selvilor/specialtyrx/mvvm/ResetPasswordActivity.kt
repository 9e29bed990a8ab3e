/*
 * Hosts the reset-password screens in R.id.container and acts as their navigation listener.
 * onCreate sets up the toolbar and adds the input fragment, giving it the launching intent's
 * extras as arguments. onPasswordChanged swaps in the success fragment and retitles the toolbar.
 * navigateToLogin opens the MFA login screen and closes this activity, and the toolbar's
 * navigation button also finishes it.
 */
package com.selvilor.specialtyrx.mvvm

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import app.support.RemoteConfigProvider
import analytics.PerformanceTracer
import com.selvilor.specialtyrx.R
import com.selvilor.specialtyrx.ui.activities.BaseActivity
import com.selvilor.specialtyrx.ui.activities.loginmodule.MFALoginActivity
import com.selvilor.specialtyrx.ui.navigation.ResetPasswordNavigationListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * [ResetPasswordActivity]: Manages the reset password flow including [ResetPasswordInputFragment],
 * [ResetPasswordSuccessFragment], and MFA navigation.
 */
class ResetPasswordActivity : BaseActivity(), ResetPasswordNavigationListener {

    private var toolbar: Toolbar? = null
    private var remoteConfigHelper: RemoteConfigProvider? = null
    private var remoteConfig: FirebaseRemoteConfig? = null
    private var mfaLoginEnabled: Boolean = true


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_password)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar?.setNavigationOnClickListener { onNavigationClick(it) }

        remoteConfigHelper = RemoteConfigProvider.getInstance(this)
        remoteConfig = remoteConfigHelper?.getRemoteConfig()
        // A missing remote config gives false; the field's initial true holds only until onCreate
        // reaches this line.
        mfaLoginEnabled = remoteConfig?.getBoolean("enable_mfa_login_flow") ?: false

        // Runs only on a fresh start. After recreation the fragment manager restores the existing
        // fragment, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            val fragment = ResetPasswordInputFragment.newInstance()
            fragment.arguments = intent.extras
            supportFragmentManager.beginTransaction()
                .add(R.id.container, fragment)
                .commit()
        }
    }

    override fun onPasswordChanged() {
        toolbar?.title = getString(R.string.title_password_changed)
        // replace removes the input fragment without a back stack entry, so Back does not return
        // to the input form.
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, ResetPasswordSuccessFragment.newInstance())
            .commit()
    }

    override fun navigateToLogin() {
            val intent = Intent(this, MFALoginActivity::class.java).apply {
                putExtra("RESET", true)
            }
            // The page-load trace starts before the launch, so the measured span includes the
            // login screen's startup.
            PerformanceTracer.getInstance().startTrace("android_spec_loginscreen_pageload")
            startActivity(intent)

            // Finishing here keeps Back on the login screen from returning to the success screen.
            finish()
    }

    private fun onNavigationClick(view: View) {
        finish()
    }
}
