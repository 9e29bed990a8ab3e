/*
 * Sets up a Hilt entry-point activity whose onCreate fills the window with a white Compose
 * surface. The surface's content calls OtpRequestView, which creates a navigation controller,
 * stores it, and passes it to OtpNavHost.
 */
package com.selvilor.specialtyrx.ui.activities.otpmodule

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import dagger.hilt.android.AndroidEntryPoint
import otp.OtpNavHost

@AndroidEntryPoint
class OtpActivity : Hilt_OtpActivity() {
    /**
     * Assigned only inside OtpRequestView, so reading it before setContent first composes throws
     * UninitializedPropertyAccessException.
     */
    lateinit var navController: NavHostController

    @Composable
    fun OtpRequestView() {
        // rememberNavController returns the same controller on recomposition, so repeated
        // assignment keeps one instance.
        navController = rememberNavController()
        OtpNavHost(navController = navController)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            Surface(
                modifier = Modifier.fillMaxHeight().fillMaxWidth(),
                color = Color.White
            ) {
                OtpRequestView()
            }
        }
    }

    companion object
}
