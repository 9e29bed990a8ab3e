package com.obvitro.android.sdk.mfacomponent.themes

import androidx.compose.ui.graphics.Color

val Purple200 = Color(0xFFBB86FC)
val Purple500 = Color(0xFF6200EE)
val Purple700 = Color(0xFF3700B3)
val Teal200 = Color(0xFF03DAC5)

/** Background of the MFA buttons and toolbar. */
val Main_bg = Color(0xFFCC0000)
val WhiteBackground = Color.White
