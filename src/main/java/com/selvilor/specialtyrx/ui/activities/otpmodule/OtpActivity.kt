package com.selvilor.specialtyrx.ui.activities.otpmodule

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.q0_2
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import dagger.hilt.android.AndroidEntryPoint
import navigation.AppNavGraph

@AndroidEntryPoint
class OtpActivity : Hilt_OtpActivity() {
    /**
     * Assigned only inside composition, so reading it before setContent has composed throws
     * UninitializedPropertyAccessException.
     */
    lateinit var navController: NavHostController

    @Composable
    fun OtpRequestView() {
        // Runs again on each recomposition, so the property always holds the controller from the
        // latest composition.
        navController = rememberNavController()
        AppNavGraph(navController = navController)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // The modifier fills the whole window, so the navigation graph gets the full screen.
            Surface(
                modifier = q0_2.c(q0_2.e(Modifier, 0.0f, 1, null), 0.0f, 1, null),
                color = Color.a.g()
            ) {
                OtpRequestView()
            }
        }
    }

    companion object
}
